/*
 * Makes a GridView report the height of all its rows, so a scrolling parent can show every row
 * instead of one.
 */
package com.ralralor.zygj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so that it shows whole inside a scrolling parent.
 */
public class JGridView extends GridView {

    public JGridView(Context context) {
        super(context);
    }

    public JGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size that a MeasureSpec's 30 size bits can carry makes GridView
        // add up all rows rather than measure just one.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
