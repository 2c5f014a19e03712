/*
 * Binds contacts to rows that show a photo, a name, a call button and an optional letter header.
 * setList can swap the list reference, and getView reads whichever list is current, comparing each
 * entry with the one above it to decide the header. Tapping a row's call button reports the row
 * position to the CallBack, which must resolve it against the same list.
 */
package com.norvonix.iaishan.MailList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.util.GlideUtil;

import java.util.ArrayList;

/**
 * Contact list adapter. An entry's letter header is shown only when it differs from the entry
 * above, so the list must be sorted by firstLetter.
 */
public class MailAdapter extends BaseAdapter {
    public interface CallBack{
        /**
         * position is an index into the list the adapter currently holds.
         */
        public void callPhone(int position);
    }
    private ArrayList<MailEntity> list;
    private CallBack callBack;
    private Context context;
    private LayoutInflater inflater;

    public void setList(ArrayList<MailEntity> list) {
        // Replaces the reference only; the caller must call notifyDataSetChanged for the rows to
        // refresh.
        this.list = list;
    }

    public MailAdapter(Context context, ArrayList<MailEntity> list,CallBack callBack) {
        this.context=context;
        this.list = list;
        this.callBack=callBack;
        inflater =LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MailEntity entity = list.get(position);
        // A new row is inflated only when no recycled view is given. Its holder is stored in the
        // view's tag, so recycled rows skip the lookups.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_mali, parent,false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);

        }else {
            holder= (ViewHolder) convertView.getTag();

        }
        GlideUtil.showImage(context,entity.headshot,holder.teacher_item_image);
        holder.teacher_item_name.setText(entity.name);
        // The listener is set on every bind because a recycled row must report its new position,
        // not the one it was created for.
        holder.teacher_item_phonebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.callPhone(position);
            }
        });
        // The first row always has a header, and later rows show one only where firstLetter
        // changes. For example, A, A, B gives headers on rows 0 and 2.
        if(position == 0) {
            holder.title_text.setVisibility(View.VISIBLE);
            holder.title_text.setText(entity.firstLetter);
        } else {
            MailEntity previous = list.get(position - 1);
            if(entity.firstLetter.equals(previous.firstLetter)) {
                holder.title_text.setVisibility(View.GONE);
            } else {
                holder.title_text.setVisibility(View.VISIBLE);
                holder.title_text.setText(entity.firstLetter);
            }
        }
        return convertView;
    }
    static class ViewHolder{

        TextView title_text,teacher_item_name;
        ImageView teacher_item_image,teacher_item_phonebutton;

        public ViewHolder(View view){
            title_text = (TextView)view.findViewById(R.id.title_text);
            teacher_item_image = (ImageView)view.findViewById(R.id.teacher_item_image);
            teacher_item_name = (TextView) view.findViewById(R.id.teacher_item_name);
            teacher_item_phonebutton = (ImageView) view.findViewById(R.id.teacher_item_phonebutton);
        }

    }
}
