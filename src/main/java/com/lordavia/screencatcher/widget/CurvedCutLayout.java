/*
 * Draws the layout's children into an offscreen layer, then erases part of that layer by filling a
 * path with a DST_OUT paint. This leaves one side of the view transparent behind a half-circle
 * edge. The orientation chooses which side is erased, and offset sets how far the visible part
 * reaches. setOffset schedules a redraw for the next animation frame.
 */
package com.lordavia.screencatcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lordavia.screencatcher.util.DisplayUtils;

/**
 * 带有个小弯弯的切边的布局
 */

public class CurvedCutLayout extends RelativeLayout {
    private int cornerWidth = 8;
    private int cornerHeight = 8;

    /**
     * Only ORIENTATION_START and ORIENTATION_END produce a cut; with any other value draw leaves
     * the children unclipped.
     */
    private int orientation = ORIENTATION_START;
    public static int ORIENTATION_START = 0;
    public static int ORIENTATION_END = 1;
    private int offset = 0;
    private Paint clearPaint, layerPaint;
    private Path cutPath = new Path();

    public CurvedCutLayout(Context context) {
        super(context);
        initPaints(context, null);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private void initPaints(Context mContext, AttributeSet attrs) {
        cornerWidth = DisplayUtils.dpToPx(getContext(), cornerWidth);
        cornerHeight = DisplayUtils.dpToPx(getContext(), cornerHeight);

        // 在启用另一个图层之前初始效果画刷
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        // DST_OUT keeps the destination only where the source is transparent, so filling the path
        // with this paint clears the layer pixels it covers.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // 在开始其他的图层里保存数据
        layerPaint = new Paint();
        layerPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // 将画布分为多个层次，不用画到显示的canvas上，先画好到临时画布
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);

        // 通知超类画的东西到画布上
        super.draw(canvas);

        if (orientation == ORIENTATION_START) {
            drawStartCut(canvas);
        } else if (orientation == ORIENTATION_END) {
            drawEndCut(canvas);
        }
        // 删除图形层
        canvas.restore();
        // 到这里view呈现到画布上
    }

    public void setOffset(int off) {
        offset = off;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 从起始位置开始切
     *
     * @param canvas
     */
    private void drawStartCut(Canvas canvas) {
        // The view height is the half circle's diameter. Example: width 1000, height 100 and
        // offset 300 erase from the left edge to x 750 at the top and bottom and to x 700 at
        // mid-height, so the part left visible has a left edge that bulges outward; offset 0
        // clears the whole width.
        int w = getHeight();

        // 设置ClearPorterDuff画刷来清除背景
        cutPath.reset();
        cutPath.moveTo(0, getHeight());
        cutPath.lineTo(0, 0);

        cutPath.lineTo(getWidth() - w / 2 - offset, 0);

        // The oval is centred on x = width - offset + height/2; sweeping -180 degrees from its top
        // runs counterclockwise through its leftmost point to its bottom, and close returns along
        // the bottom edge.
        cutPath.arcTo(
                new RectF(
                        getWidth() - offset, 0, getWidth() - offset + w
                        , getHeight()
                ), -90
                , -180
        );

        cutPath.close();

        canvas.drawPath(cutPath, clearPaint);

    }

    /**
     * 从控件的尾部开始切,横向滑动，弯道在左侧
     *
     * @param canvas
     */
    private void drawEndCut(Canvas canvas) {
        int w = getHeight();

        // 设置ClearPorterDuff画刷来清除背景
        cutPath.reset();
        cutPath.moveTo(getWidth(), getHeight());
        cutPath.lineTo(getWidth(), 0);

        cutPath.lineTo(offset - w / 2, 0);

        // This mirrors the start cut: the arc's rightmost point is at x = offset, so the visible
        // left part ends there at mid-height and at offset - height/2 at the top and bottom.
        cutPath.arcTo(
                new RectF(
                        offset - w, 0, offset
                        , getHeight()
                ), -90
                , 180
        );

        cutPath.close();

        canvas.drawPath(cutPath, clearPaint);
    }


}
