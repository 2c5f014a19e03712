/*
 * Binds news entries to list rows, putting each entry's title and createDate into the
 * item_journalism layout. getView reuses recycled rows through a ViewHolder kept as the row's tag,
 * so the two findViewById lookups run only when a row is first inflated.
 */
package com.norvonix.iaishan.Journalism;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.iaishan.R;

import java.util.ArrayList;

/**
 * 新闻列表：每行标题和发布日期。持有 JournalismListActivity 的同一个列表，数据变化后 notifyDataSetChanged 即可
 */
public class JournalismAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<JournalismEntity> list;

    public JournalismAdapter(Context context, ArrayList<JournalismEntity> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the list view adds the row itself.
            convertView = inflater.inflate(R.layout.item_journalism, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_journalism_title);
            holder.date = (TextView) convertView.findViewById(R.id.item_journalism_date);
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous entry, so both text fields are set again
            // below on every call.
            holder = (ViewHolder) convertView.getTag();
        }
        JournalismEntity entity = list.get(position);
        holder.title.setText(entity.title);
        holder.date.setText(entity.createDate);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView date;
    }
}
