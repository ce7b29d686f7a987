/*
 * Renders House listings as rows from adapter_hourse. Each row shows the name, a
 * type/area/orientation summary, the monthly price in yuan and a picture loaded through xUtils.
 * One ImageOptions instance is built in the constructor and shared by every row. setData swaps in
 * a new list and asks the attached view to redraw.
 */
package com.ralralor.zygj.adpter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralralor.zygj.R;
import com.ralralor.zygj.model.House;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HourseAdapter extends BaseAdapter {

    private List<House> mData = null;
    private Context mContext;
    private ImageOptions imageOptions;

    public HourseAdapter(Context context, List<House> data) {
        mContext = context;
        mData = data;

        // Needs mContext, which the line above already sets, to resolve the failure drawable. The
        // same img_default picture shows while an image loads and when it fails, and images fade
        // in once loaded.
        imageOptions = new ImageOptions.Builder().setFadeIn(true).setFailureDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_default)).setLoadingDrawableId(R.drawable.img_default).build();
    }

    @Override
    public int getCount() {
        // The list must not be null, since size is called on it directly.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContentHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hourse, parent, false);
            viewHolder = new ViewContentHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewContentHolder) convertView.getTag();
        }
        House house = mData.get(position);
        viewHolder.titleTextView.setText(house.name);
        // For example, houseType "A", square 80 and orientation "south" give "A/80m2/south".
        viewHolder.tagTextView.setText(house.houseType + "/" + house.square + "m2/" + house.orientation);
        // A price of 3000 shows as "3000元/月".
        viewHolder.priceTextView.setText(house.price + "元/月");
        x.image().bind(viewHolder.hourseImageView, house.picUrl, imageOptions);

        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it. notifyDataSetChanged makes the list
     * re-run getCount and getView.
     */
    public void setData(List<House> data){
        mData = data;
        notifyDataSetChanged();
    }

    private class ViewContentHolder {
        private TextView titleTextView;
        private TextView tagTextView;
        private TextView priceTextView;
        private ImageView hourseImageView;

        ViewContentHolder(View v) {
            titleTextView = (TextView) v.findViewById(R.id.title_text);
            tagTextView = (TextView) v.findViewById(R.id.tag_text);
            priceTextView = (TextView) v.findViewById(R.id.price_text);
            hourseImageView = (ImageView) v.findViewById(R.id.hourse_image);
        }
    }
}
