/*
 * Shows groups of selectable options in a list whose title rows can pin, as SectionPinAdapter
 * arranges. Each Options group takes two rows: a title row with its label, then a grid of
 * MoreItemView chips. Selection state lives in currentData, a list read at the same group indexes
 * as mData. Tapping a chip flips its look and adds or removes that Option in currentData. When a
 * grid redraws, ContentAdapter reads currentData to restore each chip's state.
 */
package com.ralralor.zygj.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralralor.zygj.R;
import com.ralralor.zygj.model.Option;
import com.ralralor.zygj.model.Options;
import com.ralralor.zygj.view.JGridView;
import com.ralralor.zygj.view.MoreItemView;
import com.ralralor.zygj.view.sectionpin.SectionPinAdapter;

import java.util.List;

public class MoreAdapter extends SectionPinAdapter {


    private static final int VIEW_TYPE_ITEM_TITLE = 0;
    private static final int VIEW_TYPE_ITEM_CONTENT = 1;
    private List<Options> mData = null;
    private List<Options> currentData = null;
    private Context mContext = null;

    public MoreAdapter(Context context, List<Options> data, List<Options> cData) {
        mContext = context;
        mData = data;
        currentData = cData;
    }

    @Override
    public int getCount() {
        // Two rows per group. For example, 3 groups give 6 rows, at positions 0 to 5.
        return mData == null ? 0 : mData.size() * 2;
    }

    @Override
    public Object getItem(int position) {
        // Both rows of a group map to the same Options. For example, positions 4 and 5 both give
        // group 2.
        return mData.get(position / 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are titles and odd positions are grids. isSection relies on this to
        // choose the rows that pin.
        return position % 2 == 0 ? VIEW_TYPE_ITEM_TITLE : VIEW_TYPE_ITEM_CONTENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (getItemViewType(position) == VIEW_TYPE_ITEM_TITLE) {
            ViewSectionHolder viewHolder = null;
            if (convertView == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.adapter_more_title, parent, false);
                viewHolder = new ViewSectionHolder(v);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewSectionHolder) v.getTag();
            }
            Options options = mData.get(position / 2);
            viewHolder.mViewSectionName.setText(options.label);
        } else if (getItemViewType(position) == VIEW_TYPE_ITEM_CONTENT) {
            ViewContentHolder viewHolder = null;
            if (convertView == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.adapter_more_content, parent, false);
                viewHolder = new ViewContentHolder(v);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewContentHolder) v.getTag();
            }

            final Options options = mData.get(position / 2);

            // A fresh grid adapter is made on every bind. A recycled grid therefore always shows
            // the group for its current position.
            ContentAdapter contentAdapter = new ContentAdapter(options, position / 2);


            viewHolder.jGridView.setAdapter(contentAdapter);

            // The group index is kept on the grid itself. The click handler reads it back from
            // there instead of from the row position.
            viewHolder.jGridView.setTag(position / 2);

            viewHolder.jGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The tag is an Integer set above. Turning it into a string and parsing gives
                    // back the same number, for example 2 to "2" to 2.
                    int index = Integer.parseInt("" + parent.getTag());


                    // Inside this handler, position is the chip's place within the group's list,
                    // not the list row. The Option is looked up in mData because
                    // ContentAdapter.getItem returns null.
                    Option option = mData.get(index).list.get(position);

                    MoreItemView moreItemView = (MoreItemView) view;
                    // Toggles the chip. The contains checks keep currentData free of duplicates
                    // and skip removing options that were never added, matching items by Option's
                    // equality.
                    if (moreItemView.getSelected()) {
                        moreItemView.setSelected(false);

                        if (currentData.get(index).list.contains(option)) {
                            currentData.get(index).list.remove(option);
                        }
                    } else {
                        moreItemView.setSelected(true);
                        if (!currentData.get(index).list.contains(option)) {
                            currentData.get(index).list.add(option);
                        }
                    }
                }
            });
        }
        return v;
    }


    /**
     * Title rows are the sections that SectionPinAdapter may pin at the top.
     */
    @Override
    public boolean isSection(int position) {
        return getItemViewType(position) == VIEW_TYPE_ITEM_TITLE;
    }

    /**
     * Both lists are replaced together, since chip state is read from currentData at the indexes
     * of mData.
     */
    public void setData(List<Options> data, List<Options> currentDatas) {
        mData = data;
        currentData = currentDatas;
        notifyDataSetChanged();
    }

    private class ViewSectionHolder {
        private TextView mViewSectionName;

        ViewSectionHolder(View v) {
            mViewSectionName = (TextView) v.findViewById(R.id.adapter_more_title);
        }
    }

    private class ViewContentHolder {
        private JGridView jGridView;

        ViewContentHolder(View v) {
            jGridView = (JGridView) v.findViewById(R.id.adapter_more_content);
        }
    }

    /**
     * Grid adapter for the chips of one group. It shares mContext and currentData with the outer
     * adapter and uses index to find that group's selection list.
     */
    private class ContentAdapter extends BaseAdapter {

        private Options options;
        private int index;

        public ContentAdapter(Options opt, int index) {
            options = opt;
            this.index = index;
        }

        @Override
        public int getCount() {
            return options.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // MoreItemView is created in code rather than inflated, and is reused as it comes
                // back.
                convertView = new MoreItemView(mContext);
            }
            Option option = options.list.get(position);
            ((MoreItemView) convertView).setText(option.name);
            // Sets the selected state both ways on every bind. A recycled chip therefore never
            // keeps the state of the option it showed before.
            if (currentData.get(index).list.contains(option)) {
                ((MoreItemView) convertView).setSelected(true);
            } else {
                ((MoreItemView) convertView).setSelected(false);
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Reports the grid as never empty, even when the group has no options.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false here while isEnabled returns true for each position still lets every
            // chip be clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }
}
