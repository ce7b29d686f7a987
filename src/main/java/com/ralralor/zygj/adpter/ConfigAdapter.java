/*
 * Binds a list of Elec items to rows built from adapter_config. Each row shows the item's text and
 * loads its picUrl into an image through the xUtils image loader. The adapter keeps the list
 * reference it was given, and getCount calls size on it directly, so that list must not be null.
 */
package com.ralralor.zygj.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralralor.zygj.R;
import com.ralralor.zygj.model.Elec;

import java.util.List;

import org.xutils.x;

public class ConfigAdapter extends BaseAdapter {

    private List<Elec> configDatas;

    private Context mContext;

    public ConfigAdapter(Context context, List<Elec> datas) {

        configDatas = datas;

        mContext = context;
    }

    @Override
    public int getCount() {
        return configDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return configDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when there is no recycled view to reuse. The holder is stored as the
     * view's tag, so later binds skip the findViewById lookups.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewSectionHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_config, parent, false);
            viewHolder = new ViewSectionHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewSectionHolder) convertView.getTag();
        }
        viewHolder.nameTextView.setText(configDatas.get(position).text);
        // Called with no ImageOptions, so the loader's defaults decide what shows while loading or
        // after a failure.
        x.image().bind(viewHolder.img,configDatas.get(position).picUrl);
        return convertView;
    }

    private class ViewSectionHolder {
        private TextView nameTextView;
        private ImageView img;


        ViewSectionHolder(View v) {
            nameTextView = (TextView) v.findViewById(R.id.name_text);
            img = (ImageView) v.findViewById(R.id.config_img);
        }
    }
}
