/*
 * Span that draws the covered text in a typeface loaded from the app's assets and in the
 * tab_selected colour, resolved once in the constructor.
 */
package cyralin.statusdownloader.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.core.content.ContextCompat;

import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * Gives a title the font from assets/fonts/ and the title colour.
 */
public class ColoredTitleSpan extends MetricAffectingSpan {
    private final Typeface typeface;
    private final int color;

    public ColoredTitleSpan(Context context, String font) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
        color = ContextCompat.getColor(context, R.color.tab_selected);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Setting the typeface while measuring as well as drawing keeps the laid-out width
        // matching the drawn glyphs; the colour matters only when drawing.
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setColor(color);
    }
}
