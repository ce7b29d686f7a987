/*
 * Lists stored search terms, newest first, for SearchActivity. The rows are queried when the
 * adapter is created, and the database is trimmed to the 50 newest entries at the same time. Each
 * row shows the stored term text.
 */
package com.ralralor.zygj.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralralor.zygj.R;
import com.ralralor.zygj.dbMode.History;
import com.ralralor.zygj.dbMode.JDb;

import java.util.List;

import org.xutils.ex.DbException;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Field initializers run before the constructor body, so this query happens first. A
     * DbException it throws leaves the object through the constructor's throws clause. The list
     * may be null, which getCount and the trim loop both guard against.
     */
    private List<History> histories = JDb.getInstance().db.selector(History.class).orderBy("time", true).findAll();
    private Context mContext;

    public HistoryAdapter(Context context) throws DbException {

        // With more than 50 stored rows, every row past the 50 newest is deleted from the database
        // and from the list shown.
        while (histories != null && histories.size() > 50) {
            // Removing index 50 shifts the next older row into that slot. For example, 53 rows
            // lead to three removals of index 50, leaving 50.
            JDb.getInstance().db.deleteById(History.class, histories.remove(50).getId());
        }


        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a row.
        return histories == null ? 0 : histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. Callers in this code look rows up by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewSectionHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_history, parent, false);
            viewHolder = new ViewSectionHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewSectionHolder) convertView.getTag();
        }
        viewHolder.mTextView.setText(((History) getItem(position)).getHistory());
        return convertView;
    }

    private class ViewSectionHolder {
        public TextView mTextView;

        ViewSectionHolder(View v) {
            mTextView = (TextView) v.findViewById(R.id.history);
        }
    }
}
