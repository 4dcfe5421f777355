/*
 * A LinearLayout that paints solid rectangles along any of its four edges, on top of its children.
 * The colour, width and on/off state of each side are read from XML attributes.
 */
package com.teldera.salescentre.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.teldera.salescentre.R;

public class BorderLinearLayout extends LinearLayout {
    int mBorderLeftColor;
    int mBorderTopColor;
    int mBorderRightColor;
    int mBorderBottomColor;
    int mBorderWidth;
    /**
     * The code-only constructor leaves these flags false and all widths at 0, so such an instance
     * draws no border.
     */
    boolean mBorderLeft;
    boolean mBorderTop;
    boolean mBorderRight;
    boolean mBorderBottom;
    int mBorderLeftWidth;
    int mBorderTopWidth;
    int mBorderRightWidth;
    int mBorderBottomWidth;
    int mBorderColor;

    public BorderLinearLayout(Context context) {
        super(context);
    }

    public BorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes come from the BorderTextView styleable. A per-side colour or width falls back
        // to the shared borderColor or borderWidth, whose defaults are transparent and 0, so
        // nothing visible is drawn unless a colour and a width are set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
        mBorderColor = a.getColor(R.styleable.BorderTextView_borderColor, 0x00000000);
        mBorderLeftColor = a.getColor(R.styleable.BorderTextView_borderLeftColor, mBorderColor);
        mBorderTopColor = a.getColor(R.styleable.BorderTextView_borderTopColor, mBorderColor);
        mBorderRightColor = a.getColor(R.styleable.BorderTextView_borderRightColor, mBorderColor);
        mBorderBottomColor = a.getColor(R.styleable.BorderTextView_borderBottomColor, mBorderColor);

        mBorderLeft = a.getBoolean(R.styleable.BorderTextView_borderLeft, true);
        mBorderTop = a.getBoolean(R.styleable.BorderTextView_borderTop, true);
        mBorderRight = a.getBoolean(R.styleable.BorderTextView_borderRight, true);
        mBorderBottom = a.getBoolean(R.styleable.BorderTextView_borderBottom, true);

        // getDimension returns pixels as a float, which the cast truncates: 2.75px becomes 2.
        mBorderWidth = (int) a.getDimension(R.styleable.BorderTextView_borderWidth, 0);
        mBorderLeftWidth = (int) a.getDimension(R.styleable.BorderTextView_borderLeftWidth, mBorderWidth);
        mBorderTopWidth = (int) a.getDimension(R.styleable.BorderTextView_borderTopWidth, mBorderWidth);
        mBorderRightWidth = (int) a.getDimension(R.styleable.BorderTextView_borderRightWidth, mBorderWidth);
        mBorderBottomWidth = (int) a.getDimension(R.styleable.BorderTextView_borderBottomWidth, mBorderWidth);
        // recycle returns the TypedArray to the system, so it must not be read afterwards.
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw places the borders over any child views that reach the
        // edges.
        super.dispatchDraw(canvas);
        Paint leftPaint = new Paint();
        leftPaint.setColor(mBorderLeftColor);
        Paint topPaint = new Paint();
        topPaint.setColor(mBorderTopColor);
        Paint rightPaint = new Paint();
        rightPaint.setColor(mBorderRightColor);
        Paint bottomPaint = new Paint();
        bottomPaint.setColor(mBorderBottomColor);

        if (mBorderLeft) {
            canvas.drawRect(0, 0, mBorderLeftWidth, getHeight(), leftPaint);
        }
        if (mBorderTop) {
            canvas.drawRect(0, 0, getWidth(), mBorderTopWidth, topPaint);
        }
        if (mBorderRight) {
            // The right and bottom strips are measured back from the current size: with a width of
            // 200 and a right border width of 4, the strip covers x from 196 to 200.
            canvas.drawRect(getWidth() - mBorderRightWidth, 0, getWidth(), getHeight(), rightPaint);
        }
        if (mBorderBottom) {
            canvas.drawRect(0, getHeight() - mBorderBottomWidth, getWidth(), getHeight(), bottomPaint);
        }
    }
}
