/*
 * Drop-down popup that lists AreaOption names in a ListView. Tapping a row passes that option's
 * code and name to the registered AreaChoseInterface and then closes the popup. The constructor
 * keeps the caller's list object, so the adapter, the click handler and setDataList all read and
 * change that one list. showPopupWindow toggles: it opens below the anchor when hidden and
 * dismisses when shown.
 */
package com.ralralor.zygj.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralralor.zygj.R;
import com.ralralor.zygj.model.AreaOption;

import java.util.LinkedList;
import java.util.List;

public class AreaPopupWindow extends PopupWindow {
    private List<AreaOption> areaOptions = new LinkedList<>();
    private View conentView;
    private ListView areaListView;
    private AreaAdapter areaAdapter;
    private AreaChoseInterface choseInterface;

    public AreaPopupWindow(final Activity context, final List<AreaOption> areaOptions, float wid) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popup_area, null);
        areaListView = (ListView) conentView.findViewById(R.id.area_list);

        // Keeps the caller's list object rather than a copy, so additions made through setDataList
        // also change the caller's list.
        this.areaOptions = areaOptions;

        WindowManager wm = context.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int width = point.x;
        setContentView(conentView);
        // The width comes from wid in pixels, truncated to int, so 320.7 becomes 320.
        setWidth((int) wid);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        areaAdapter = new AreaAdapter();
        areaListView.setAdapter(areaAdapter);
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (choseInterface != null) {
                    // Indexes the list passed to the constructor. The field holds that same list,
                    // so the position matches the adapter's row.
                    AreaOption option = areaOptions.get(position);
                    choseInterface.onAreaChoose(option.code, option.name);
                }
                // Dismisses on every tap, whether or not a listener is set.
                dismiss();
            }
        });

        update();
        setAnimationStyle(R.style.AnimationPreview);
    }

    public void setChoseInterface(AreaChoseInterface choseInterface) {
        this.choseInterface = choseInterface;
    }

    public void setDataList(List<AreaOption> data) {
        // Appends to the same list that the adapter and the click handler index into.
        areaOptions.addAll(data);
        if (null != areaAdapter) {

        }
    }


    public void showPopupWindow(View parent) {

        if (!this.isShowing()) {
            // The horizontal offset is half the anchor's layout width, so a 400 px anchor gives
            // 200. For WRAP_CONTENT (-2) or MATCH_PARENT (-1), integer division gives -1 or 0.
            int xPos = parent.getLayoutParams().width / 2;
            showAsDropDown(parent, xPos, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Adapter over the outer areaOptions list; each row shows only the option's name.
     */
    class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areaOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return areaOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view, and caches the row's TextView in
            // the tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, null);
                TextView priceText = (TextView) convertView.findViewById(R.id.price_text);
                convertView.setTag(priceText);
            }

            TextView priceText = (TextView) convertView.getTag();
            AreaOption option = areaOptions.get(position);
            priceText.setText(option.name);

            return convertView;
        }
    }
}
