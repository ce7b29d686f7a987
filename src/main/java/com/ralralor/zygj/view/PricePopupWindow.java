/*
 * A full-width drop-down popup listing rent price bands by name. The owner constructs it with the
 * index currently chosen, fills it with setPrices, and opens or closes it with showPopupWindow
 * against an anchor view. A tap on a row records that row's position in currentIndex and dismisses
 * the popup. The owner learns the choice by reading currentIndex from its dismiss listener. The
 * adapter reads the prices field on every call, so a list handed over later is shown after the
 * notify.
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
import com.ralralor.zygj.model.Rent;

import java.util.LinkedList;
import java.util.List;

/**
 * Lists the price bands by name. A tap sets currentIndex and dismisses; the owner's dismiss
 * listener reads currentIndex.
 */
public class PricePopupWindow extends PopupWindow {
    /**
     * Position in prices of the chosen band; it is public so the owner can read it after
     * dismissal, and it keeps the constructor's value if the popup closes without a tap.
     */
    public int currentIndex;
    private List<Rent> prices = new LinkedList<>();
    private PriceAdapter priceAdapter;

    public PricePopupWindow(final Activity context, int currentIndex) {
        this.currentIndex = currentIndex;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup_area layout and its area_list are reused for prices; inflating with no parent
        // drops the root's layout params, which is why width and height are set below.
        View conentView = inflater.inflate(R.layout.popup_area, null);
        ListView priceListView = (ListView) conentView.findViewById(R.id.area_list);

        WindowManager wm = context.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        setContentView(conentView);
        // The popup spans the full display width, for example 1080 px on a 1080-pixel-wide screen.
        setWidth(point.x);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        priceAdapter = new PriceAdapter();
        priceListView.setAdapter(priceAdapter);
        priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before dismiss(), because dismissing calls the owner's listener, which must
                // already see the new index.
                PricePopupWindow.this.currentIndex = position;
                dismiss();
            }
        });

        // Applies the size and touch settings made above to the popup.
        update();
        setAnimationStyle(R.style.AnimationPreview);
    }

    /**
     * The caller's list is kept by reference, like AreaPopupWindow's.
     */
    public void setPrices(List<Rent> prices) {
        this.prices = prices;
        priceAdapter.notifyDataSetChanged();
    }

    public void showPopupWindow(View parent) {
        // Acts as a toggle: a second call while the popup is open closes it instead of opening it
        // again.
        if (!this.isShowing()) {
            showAsDropDown(parent);
        } else {
            this.dismiss();
        }
    }

    class PriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return prices.size();
        }

        @Override
        public Object getItem(int position) {
            return prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound rather than inflated again; only its price_text is set, to
            // the band's name.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, null);
            }
            ((TextView) convertView.findViewById(R.id.price_text)).setText(prices.get(position).name);
            return convertView;
        }
    }
}
