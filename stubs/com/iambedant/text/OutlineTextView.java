// Stand-in for the OutlineTextView library, which no registry reached here serves: a TextView that
// draws an outline of the colour given to setStrokeColor round its text (0 draws none).
package com.iambedant.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {

    private int strokeColor;
    private boolean drawingOutline;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        // switching the text colour to draw the outline must not ask for another draw
        if (!drawingOutline) super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeColor != 0) {
            ColorStateList fill = getTextColors();
            Paint paint = getPaint();
            drawingOutline = true;
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(fill);
            drawingOutline = false;
        }
        super.onDraw(canvas);
    }
}
