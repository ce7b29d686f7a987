/*
 * Stand-in for the XRefreshView library (com.huxq17.xrefreshview), which no registry here serves.
 * Only the members the app calls: a layout around a list that refreshes on startRefresh() or on a
 * pull down from the list's top, and asks for more when the list is scrolled to its end.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {
    private SimpleXRefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoRefresh = true;
    private boolean loadComplete;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public XRefreshView(Context context) {
        super(context);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = getChildAt(0);
        // Only a list of the AbsListView kind gets end-of-list loading here; the library's
        // XRefreshView also drives RecyclerView and other scrolling children.
        if (child instanceof AbsListView) {
            ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh) {
            startRefresh();
        }
    }

    /**
     * A drag of more than a fifth of this view's height down from the list's top refreshes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnable
                && event.getY() - downY > getHeight() / 5f
                && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1)) {
            // No header follows the finger here: the refresh only starts on release, while the
            // library shows a header that tracks the pull.
            startRefresh();
        }
        return super.dispatchTouchEvent(event);
    }

    private void loadMore() {
        if (pullLoadEnable && !loadComplete && !refreshing && !loadingMore && listener != null) {
            loadingMore = true;
            listener.onLoadMore(false);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        if (listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        // This stub only clears the flag; the library also hides its refresh header.
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    /**
     * true once the last page has come: the end of the list asks for no more until false again.
     */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
    }

    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }
}
