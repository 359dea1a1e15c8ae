// Stand-in for the mall SDK core: a text between two dividing lines.
package com.youzan.sdk.component.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Centred text with a line on each side of it.
 */
public class DividingTextView extends TextView {

    private final Paint linePaint = new Paint();

    public DividingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setTextDesc(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = getPaint().measureText(String.valueOf(getText()));
        float gap = getResources().getDisplayMetrics().density * 8;
        float y = getHeight() / 2f;
        float left = (getWidth() - textWidth) / 2f - gap;
        float right = (getWidth() + textWidth) / 2f + gap;
        canvas.drawLine(getPaddingLeft(), y, left, y, linePaint);
        canvas.drawLine(right, y, getWidth() - getPaddingRight(), y, linePaint);
    }
}
