package com.lordavia.screencatcher.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.geom.Path2D;

// Reads the erased shape from the drawn path: native graphics (pixels) has no Linux Arm library here.
@RunWith(RobolectricTestRunner.class)
public class CurvedCutLayoutTest {

    // Which of the top-left, middle and top-right points of a 200x50 panel, set up as FloatBall
    // does, the cut erases.
    private String erased(int orientation) {
        CurvedCutLayout panel = new CurvedCutLayout(RuntimeEnvironment.getApplication());
        panel.setOrientation(orientation);
        panel.setOffset(200);
        panel.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        panel.layout(0, 0, 200, 50);
        Path2D cut = new Path2D.Float();
        panel.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                float[] p = path.approximate(0.5f);
                cut.moveTo(p[1], p[2]);
                for (int i = 3; i < p.length; i += 3) {
                    cut.lineTo(p[i + 1], p[i + 2]);
                }
            }
        });
        return cut.contains(1, 1) + " " + cut.contains(100, 25) + " " + cut.contains(198, 1);
    }

    @Test
    public void cutsTheChosenEnd() {
        assertEquals("true false false", erased(CurvedCutLayout.ORIENTATION_START));
        assertEquals("false false true", erased(CurvedCutLayout.ORIENTATION_END));
    }
}
