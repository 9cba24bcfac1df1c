/*
 * Foreground service that keeps a floating ball on screen and holds the screen-capture consent
 * used by CatcherService. Each start command reposts the ongoing notification, copies the result
 * code and data from the intent into static fields that CatcherService reads, and creates the ball
 * only once. Long-pressing the ball opens MainActivity when the preference allows it. Destroying
 * this service also stops a running CatcherService and removes the ball.
 */
package com.lordavia.screencatcher.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.util.AppUtils;
import com.lordavia.screencatcher.util.VibrateUtils;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.widget.FloatBall;
import com.lordavia.screencatcher.widget.FloatingBallPanel;

/**
 * 自定义悬浮球服务
 * 该类继承自 Service
 */
public class FloatBallService extends Service {

    /**
     * Last built foreground notification, held statically so other code can reach it; it is
     * rebuilt on each start command.
     */
    public static Notification notification;
    // 定义Intent服务 resultCode
    public static int resultCode = 0;
    // 定义Intent服务 projectionData
    public static Intent projectionData = null;
    private FloatBall floatBall;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws UnsupportedOperationException, so this service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // 如果Service被终止，系统会试图重建它，并且调用onCreate
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //StartForeground把一个服务放在前台，并且伴随通知，从而使得服务不那么容易被kill
        showForegroundNotification();

        // A sticky restart brings no intent, and so no consent: CatcherService then asks for it.
        if (intent != null) {
            //从intent中获取录屏授权的 resultCode
            resultCode = intent.getIntExtra("code", -1);
            //从intent中获取录屏授权的数据
            projectionData = intent.getParcelableExtra("data");
        }
        // Only the first start command builds and shows the ball; later ones keep it. onDestroy
        // dismisses it.
        if (floatBall == null) {
            showFloatBall();
        }
        // Sticky, so after the process is killed the system recreates the service and the ball is
        // shown again.
        return START_STICKY;
    }

    /**
     * 设置前台服务
     */
    private void showForegroundNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);

        //PendingIntent是把Intent包装了一下，点击通知时启动MainActivity
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with no flags, so repeated calls for an equal intent get back the same
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(AppUtils.getString(R.string.run_background)).setSmallIcon(R.mipmap.ic_launcher).setOngoing(true)
                .setContentIntent(contentIntent).setContentText(AppUtils.getString(R.string.click_into_setting));

        notification = builder.build();

        startForeground(1, notification); //启动前台服务. 参数——int: 驻留的Notification的id. 该值不能为0
        // 参数——Notification: 要在状态栏上显示的Notification对象
    }

    /**
     * 显示悬浮球，并绑定长按操作
     */
    private void showFloatBall() {

        // The panel is built from the application context, while the ball builder receives the
        // service itself.
        FloatingBallPanel panel = new FloatingBallPanel(this.getApplication());

        FloatBall.FloatBallStyle style = new FloatBall.FloatBallStyle(R.drawable.ic_floatball, 1, 1);
        FloatBall.FloatBallBuilder builder = new FloatBall.FloatBallBuilder(this);
        floatBall = builder.setPanel(panel).setStyle(style).build();
        //设置初始位置
        floatBall.setLayoutGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        floatBall.show();
        // 绑定这个长按的监听器
        floatBall.setOnClickLongListener(new FloatBall.OnClickLongListener() {
            @Override
            public void onClickLong() {
                // The preference is read on every long press, so toggling it takes effect at once;
                // a missing value counts as enabled.
                if (getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PrefKeys.KEY_LONG_CLICK_OPEN, true)) {
                    // A 100 ms vibration confirms that the long press was accepted before the
                    // activity opens.
                    VibrateUtils.vibrate(MyApplication.getAppContext(), 100L);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //这个标签可以将Intent传递给Activity执行为一个新的Task.
                    intent.setClass(MyApplication.getAppContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Stopping the ball also stops a running recording.
        if(AppUtils.isServiceRunning(CatcherService.class.getName())){
            // A stop is sent only when isServiceRunning reports CatcherService, which ends any
            // recording in progress.
            Intent intent = new Intent();
            intent.setClass(this, CatcherService.class);
            stopService(intent);
        }
        super.onDestroy();
        //移除悬浮球
        floatBall.dismiss();
    }

}
