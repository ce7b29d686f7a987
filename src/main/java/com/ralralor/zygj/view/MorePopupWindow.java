/*
 * Full-width filter popup that shows groups of Options in a pinned-section list through
 * MoreAdapter, together with a second list of current selections. The adapter gets both lists. The
 * clear button empties the entries of each selection group and refreshes the list; the sure button
 * only dismisses, so the selections stay in the public options field. showPopupWindow toggles
 * between showing below the anchor and dismissing.
 */
package com.ralralor.zygj.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralralor.zygj.R;
import com.ralralor.zygj.adpter.MoreAdapter;
import com.ralralor.zygj.model.Options;
import com.ralralor.zygj.view.sectionpin.SectionPinListView;

import java.util.LinkedList;
import java.util.List;

public class MorePopupWindow extends PopupWindow {

    private View conentView;
    private SectionPinListView mListPinSection;
    private MoreAdapter mAdapter;
    private Button sureButton;
    private Button clearButton;

    private List<Options> mData = new LinkedList<>();

    public List<Options> options = new LinkedList<>();

    public MorePopupWindow(final Activity context, List<Options> showDatas, List<Options> currentDatas) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popup_more, null);
        mListPinSection = (SectionPinListView) conentView.findViewById(R.id.list_section_pin);
        sureButton = (Button) conentView.findViewById(R.id.btn_sure);
        clearButton = (Button) conentView.findViewById(R.id.btn_clear);

        setContentView(conentView);

        WindowManager wm = context.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int width = point.x;
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set as well, so outside touches and the back key can dismiss
        // the focusable popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new PaintDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Copies the elements into new lists, so adding or removing here does not touch the
        // caller's list objects. The Options inside are shared, though, so clear also empties the
        // caller's groups.
        mData.addAll(showDatas);
        options.addAll(currentDatas);

        mAdapter = new MoreAdapter(context, mData, options);
        mListPinSection.setAdapter(mAdapter);
        mAdapter.setData(mData, options);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check skips the refresh when there are no groups. Each group stays in
                // options; only its entries are removed before the adapter redraws.
                if (options.size() > 0) {
                    for (Options op : options) {
                        op.list.clear();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        update();
        setAnimationStyle(R.style.AnimationPreview);
    }

    //刷新数据
    public void setData(List<Options> data, List<Options> currentDatas) {
        // Takes the given lists by reference, unlike the constructor's copies; from here on, the
        // clear button empties groups in these lists.
        mData = data;
        options = currentDatas;
        mAdapter.setData(mData, options);
    }

    //显示popupwindow
    public void showPopupWindow(View parent, Activity activity) {

        if (!this.isShowing()) {
            // On API 24 (N) and later, the popup is placed against the decor view at the anchor's
            // bottom edge in window coordinates: an anchor at y=200 with height 48 gives y=248.
            // Earlier versions use a plain drop-down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                parent.getLocationInWindow(location);
                showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + parent.getHeight());
            } else {
                showAsDropDown(parent);
            }
            int xPos = parent.getLayoutParams().width / 2;
            showAsDropDown(parent, xPos, 0);
        } else {
            this.dismiss();
        }
    }


}
