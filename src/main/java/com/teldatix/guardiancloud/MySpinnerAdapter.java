package com.teldatix.guardiancloud;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter over a list of strings: each item (and its drop-down row) is one centred text,
 * styled like LivingHabitsFragment's SpinnerAdapter (16sp, 5px vertical padding).
 */
public class MySpinnerAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mList;

    public MySpinnerAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        tv.setPadding(0, 5, 0, 5);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setText(mList.get(position));
        return tv;
    }
}
