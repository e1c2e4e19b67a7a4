/*
 * Draws a full grey ring, then a green arc that starts at 12 o'clock and sweeps clockwise in
 * proportion to value. setValue stores the value and redraws. value starts at 100, so a view with
 * no value set shows a full green ring.
 */
package ObreDex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iot.demo.R;

/**
 * SOC 圆环：灰色底环上按 value（0~100）画绿色进度弧，从正上方顺时针。
 */
public class CircleProgress extends View {
    private float value = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke width is one twelfth of the smaller side. The arc bounds are inset by the
        // same amount so the thick ring stays inside the view.
        float strokeWidth = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(strokeWidth);
        rectF.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        paint.setColor(getResources().getColor(R.color.color_hui));
        canvas.drawArc(rectF, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.pc_default_green));
        // On Android, -90 degrees points straight up. value is clamped to 0–100: 25 sweeps 90
        // degrees, -5 draws nothing, and 130 draws the full ring.
        canvas.drawArc(rectF, -90, 360 * Math.max(0, Math.min(value, 100)) / 100f, false, paint);
    }
}
