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
    boolean mBorderLeft;
    boolean mBorderTop;
    boolean mBorderRight;
    boolean mBorderBottom;
    int mBorderLeftWidth;
    int mBorderTopWidth;
    int mBorderRightWidth;
    int mBorderBottomWidth;
    int mBorderColor;

    /**
     * Without attributes every side flag stays false, so no border is drawn.
     */
    public BorderLinearLayout(Context context) {
        super(context);
    }

    public BorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 属性下标对应 R.styleable.BorderTextView 中的顺序
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
        // The base colour defaults to fully transparent. Each side colour falls back to it, each
        // side width falls back to the common width, and every side is on unless set false.
        mBorderColor = a.getColor(3, 0x00000000);
        mBorderLeftColor = a.getColor(5, mBorderColor);
        mBorderTopColor = a.getColor(11, mBorderColor);
        mBorderRightColor = a.getColor(8, mBorderColor);
        mBorderBottomColor = a.getColor(1, mBorderColor);

        mBorderLeft = a.getBoolean(4, true);
        mBorderTop = a.getBoolean(10, true);
        mBorderRight = a.getBoolean(7, true);
        mBorderBottom = a.getBoolean(0, true);

        // Dimensions are truncated to whole pixels, so 1.5 becomes 1.
        mBorderWidth = (int) a.getDimension(13, 0);
        mBorderLeftWidth = (int) a.getDimension(6, mBorderWidth);
        mBorderTopWidth = (int) a.getDimension(12, mBorderWidth);
        mBorderRightWidth = (int) a.getDimension(9, mBorderWidth);
        mBorderBottomWidth = (int) a.getDimension(2, mBorderWidth);
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Borders are drawn after the children, so they cover child content at the edges.
        super.dispatchDraw(canvas);
        Paint p = new Paint();
        p.setColor(mBorderLeftColor);
        Paint p2 = new Paint();
        p2.setColor(mBorderTopColor);
        Paint p3 = new Paint();
        p3.setColor(mBorderRightColor);
        Paint p4 = new Paint();
        p4.setColor(mBorderBottomColor);

        if (mBorderLeft) {
            canvas.drawRect(0, 0, mBorderLeftWidth, getHeight(), p);
        }
        if (mBorderTop) {
            canvas.drawRect(0, 0, getWidth(), mBorderTopWidth, p2);
        }
        if (mBorderRight) {
            // Right and bottom strips are measured inward from the view size. For example, width
            // 300 with a right width of 2 fills x from 298 to 300.
            canvas.drawRect(getWidth() - mBorderRightWidth, 0, getWidth(), getHeight(), p3);
        }
        if (mBorderBottom) {
            canvas.drawRect(0, getHeight() - mBorderBottomWidth, getWidth(), getHeight(), p4);
        }
    }
}
