/*
 * Compound view that inflates a layout holding a text label and a clickable inner item, and keeps
 * its own selected flag. Each click on the inner item flips the flag, copies it to the inner
 * item's selected state, then calls the outer listener with this view. The label can come from the
 * moreItemText XML attribute or from setText.
 */
package com.ralralor.zygj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralralor.zygj.R;

public class MoreItemView extends LinearLayout {
    private LinearLayout itemView;
    private TextView itemTextView;

    /**
     * Kept in step with the inner item's selected state; both clicks and setSelected update the
     * two together.
     */
    private boolean isSelect = false;

    public MoreItemView(Context context) {
        super(context);
        init(context);
    }

    public MoreItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Must run before the attribute is read, because it creates itemTextView, which would
        // otherwise still be null.
        init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreItemView);
        itemTextView.setText(typedArray.getString(R.styleable.MoreItemView_moreItemText));
        typedArray.recycle();
    }

    /**
     * Like the two-argument constructor, this reads moreItemText. The platform's four-argument
     * LinearLayout constructor needs API 21 or later.
     */
    public MoreItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreItemView);
        String text = typedArray.getString(R.styleable.MoreItemView_moreItemText);
        itemTextView.setText(text);
        typedArray.recycle();
    }

    private void init(Context context) {
        // Inflating with a null parent drops the root's XML layout params; addView then gives the
        // view default ones.
        View viewGroup = LayoutInflater.from(context).inflate(R.layout.view_more, null);
        itemTextView = (TextView) viewGroup.findViewById(R.id.more_text);
        itemView = (LinearLayout) viewGroup.findViewById(R.id.more_item);
        addView(viewGroup);
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener l) {
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelect = !isSelect;
                itemView.setSelected(isSelect);
                if (l != null) {
                    l.onClick(MoreItemView.this);
                }
            }
        });
    }

    /**
     * setSelected below does not call the superclass, so read the selection here rather than
     * through isSelected.
     */
    public boolean getSelected() {
        return isSelect;
    }

    @Override
    public void setSelected(boolean isSelect) {
        this.isSelect = isSelect;
        itemView.setSelected(this.isSelect);
    }

    /**
     * Does nothing if the inflated layout had no more_text view.
     */
    public void setText(String str) {
        if (itemTextView != null) {
            itemTextView.setText(str);
        }
    }
}
