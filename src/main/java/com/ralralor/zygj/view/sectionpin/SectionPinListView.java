/*
 * Extends ListView's drawing only: after the rows are drawn, it finds the title row of the section
 * that holds the first visible row. It binds a private copy of that row through the adapter,
 * measures it to the list's inner width, and draws it over the top edge. Nothing happens unless
 * the adapter is a SectionPinAdapter. The copy is never a child view, so it receives no touches
 * and only shows.
 */
package com.ralralor.zygj.view.sectionpin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the title row of the section in view pinned at its top; the next title
 * pushes it up as it arrives.
 */
public class SectionPinListView extends ListView {
    private View pinnedView;

    public SectionPinListView(Context context) {
        super(context);
    }

    public SectionPinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first, so the pinned copy is painted over them.
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // An adapter of another type, or an empty list, leaves the plain ListView drawing.
        if (!(adapter instanceof SectionPinAdapter) || getChildCount() == 0) {
            return;
        }
        SectionPinAdapter sections = (SectionPinAdapter) adapter;
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks back from the first visible position to the nearest title. With titles at 0 and 5
        // and row 3 at the top, row 0 is pinned.
        while (section >= 0 && !sections.isSection(section)) {
            section--;
        }
        // When no title lies at or above the first visible row, nothing is pinned.
        if (section < 0) {
            return;
        }
        // Bound again on every draw, recycling the last title row, so it follows data changes.
        pinnedView = sections.getView(section, pinnedView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width is forced to the list's inner width; height is unconstrained, so the row takes its
        // own natural height.
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        // The next visible title row pushes the pinned one up as it reaches it.
        int offset = 0;
        // Child i is taken to be adapter position first + i; only the first title below the top
        // row matters, hence the break.
        for (int i = 1; i < getChildCount(); i++) {
            if (sections.isSection(first + i)) {
                int top = getChildAt(i).getTop();
                if (top < pinnedView.getMeasuredHeight()) {
                    // A pinned row 60 px tall with the next title's top at 40 gives an offset of
                    // -20, drawing it 20 px higher; at 60 or below it stays put.
                    offset = top - pinnedView.getMeasuredHeight();
                }
                break;
            }
        }
        // The translation is undone after drawing, so later drawing on this canvas is not shifted.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
