/*
 * Draws a single line of text centred in its bounds. Each setter changes the shared Paint or text
 * and calls invalidateSelf so the host redraws; draw uses whatever paint and text are current, and
 * the intrinsic size is measured with the same paint.
 */
package newdim.com.dwgview.untils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * 绘制一行文字的 Drawable
 */
public class TextDrawable extends Drawable {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextDrawable(Context context) {
        this.context = context;
        // CENTER alignment makes the x given to drawText the middle of the text, so draw can pass
        // the bounds' centre directly.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    /**
     * Size in sp.
     */
    public void setTextSize(float size) {
        // Converts sp to pixels with the current display metrics; at 2 pixels per sp, 14 becomes
        // 28 pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // ascent is negative and descent positive, so their half-sum is the offset from the
        // baseline to the text's middle; with ascent -20, descent 6 and centre y 50, the baseline
        // is 50 - (-7) = 57.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up, so text measuring 40.2 pixels reports 41 and is not clipped.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(paint.getFontSpacing());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Antialiased text leaves most pixels transparent, so the drawable reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
