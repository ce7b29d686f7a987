/*
 * Adds a single optional listener to ScrollView that receives every scroll change with the new and
 * old offsets.
 */
package com.ralralor.zygj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to its OnScrollChanged.
 */
public class JScrollView extends ScrollView {
    private OnScrollChanged onScrollChanged;

    public JScrollView(Context context) {
        super(context);
    }

    public JScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
        this.onScrollChanged = onScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so by the time the listener is called the view's scroll
        // position already holds the new values.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChanged != null) {
            onScrollChanged.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * l and t are the new horizontal and vertical scroll offsets in pixels; oldl and oldt are the
     * previous ones.
     */
    public interface OnScrollChanged {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
