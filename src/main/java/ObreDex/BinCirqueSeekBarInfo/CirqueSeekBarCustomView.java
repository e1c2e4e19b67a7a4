/*
 * Draws a circular progress ring: a full background circle, a progress arc over it, and the thumb
 * drawable centred on the arc's end. Colours are resolved once in the constructor. Both strokes
 * share one paint, and only its colour changes between them. setProgress stores the value and
 * calls invalidate, so the next onDraw recomputes the arc and the thumb position.
 */
package ObreDex.BinCirqueSeekBarInfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 圆环进度条：底环上画出进度弧，弧的末端画拖动块
 */
public class CirqueSeekBarCustomView extends View {
    private final Drawable thumb;
    private final int bgColor;
    private final int progressColor;
    private final int ringWidth;
    private final int maxProgress;
    private final int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CirqueSeekBarCustomView(Context context, Drawable thumb, int bgColorRes, int progressColorRes,
                                   int ringWidth, int maxProgress, int radius) {
        super(context);
        this.thumb = thumb;
        this.bgColor = context.getResources().getColor(bgColorRes);
        this.progressColor = context.getResources().getColor(progressColorRes);
        this.ringWidth = ringWidth;
        this.maxProgress = maxProgress;
        this.radius = radius;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the ring diameter plus the wider of the stroke and the thumb, so half of
        // either can stick out past the circle on each edge: radius 100, stroke 10 and thumb 40
        // give 240. The parent's measure specs are not consulted.
        int size = 2 * radius + Math.max(ringWidth, thumb.getIntrinsicWidth());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One centre is used for both axes, which holds because onMeasure always makes the view
        // square.
        float c = getWidth() / 2f;
        paint.setColor(bgColor);
        canvas.drawCircle(c, c, radius, paint);
        paint.setColor(progressColor);
        // Progress 25 of max 100 gives a 90 degree sweep; the start angle of -90 begins the arc at
        // the top and runs clockwise.
        float sweep = 360f * progress / maxProgress;
        canvas.drawArc(new RectF(c - radius, c - radius, c + radius, c + radius), -90, sweep, false, paint);
        // The same -90 offset places the thumb at the arc's end: sweep 90 gives angle 0, so the
        // thumb sits at (c + radius, c).
        double angle = Math.toRadians(sweep - 90);
        int x = (int) (c + radius * Math.cos(angle));
        int y = (int) (c + radius * Math.sin(angle));
        int half = thumb.getIntrinsicWidth() / 2;
        thumb.setBounds(x - half, y - half, x + half, y + half);
        thumb.draw(canvas);
    }
}
