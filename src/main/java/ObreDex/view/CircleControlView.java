/*
 * Draws 20 tick marks around a circle, one for every 5 progress units. Ticks below the progress
 * are blue and the rest are grey. setProgress stores the value and redraws.
 */
package ObreDex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iot.demo.R;

/**
 * 配网等待页中间的刻度圈：按进度（0-100）点亮刻度
 */
public class CircleControlView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CircleControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the stroke width of 6, so the rounded line ends are not clipped
        // at the edge.
        float r = Math.min(cx, cy) - 6;
        // Example: progress 42 turns ticks 0 through 40 blue, which is 9 ticks. Progress 100 or
        // more turns all 20 blue.
        for (int i = 0; i < 100; i += 5) {
            paint.setColor(getResources().getColor(i < progress ? R.color.pc_default_blue : R.color.color_hui));
            canvas.save();
            // 3.6 degrees per unit makes each 5-unit step 18 degrees. Each tick runs from the top
            // of the circle inward by one sixth of the radius.
            canvas.rotate(3.6f * i, cx, cy);
            canvas.drawLine(cx, cy - r, cx, cy - r + r / 6, paint);
            canvas.restore();
        }
    }
}
