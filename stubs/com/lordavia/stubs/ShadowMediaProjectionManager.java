package com.lordavia.stubs;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's screen capture, for the tests and the README's start only: Robolectric
 * has no MediaProjection service. Like the device, it hands out a projection only for a granted
 * consent (RESULT_OK with its data); the projection is a real MediaProjection over a local
 * IMediaProjection that allows video, so virtual displays can be made from it.
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("applyVirtualDisplayFlags")) {
                        return args[0];
                    }
                    if (type == boolean.class) {
                        return true;
                    }
                    return type == int.class ? 0 : null;
                });
        MediaProjection projection = new MediaProjection(RuntimeEnvironment.getApplication(), impl);
        // SDK 35 makes virtual displays only for a projection that has a callback.
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        return projection;
    }
}
