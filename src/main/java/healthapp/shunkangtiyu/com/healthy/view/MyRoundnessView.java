/*
 * Draws a grey full ring, then a blue arc over it in proportion to progress, then the percentage
 * as text in the centre; setProgress clamps the value and triggers a redraw.
 */
package healthapp.shunkangtiyu.com.healthy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the upload's progress, with the percentage in its middle.
 */
public class MyRoundnessView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public MyRoundnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 shows 100% and -5 shows 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke width follows the width only, and the ring shrinks by one stroke so its outer
        // edge fits: at 120×120 the stroke is 10, size is 110, and the oval spans 5 to 115.
        float stroke = getWidth() / 12f;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        oval.set(stroke / 2, stroke / 2, stroke / 2 + size, stroke / 2 + size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // Starts at the top (-90°) and sweeps 3.6° per percent, so 50 draws half the ring.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is moved down by size/12 to centre the text vertically.
        canvas.drawText(progress + "%", oval.centerX(), oval.centerY() + size / 12, paint);
    }
}
