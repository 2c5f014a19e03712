/*
 * Binds TaskEntity rows to the task list and reuses item views through a ViewHolder kept in each
 * view's tag. It reads the same list object TaskActivity fills, so the count and rows follow that
 * list whenever the activity calls notifyDataSetChanged.
 */
package com.norvonix.iaishan.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.iaishan.R;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<TaskEntity> list;


    public TaskAdapter(Context context, ArrayList<TaskEntity> list) {
        this.context = context;
        // The list is kept by reference, not copied; callers change it in place.
        this.list = list;
        inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskEntity entity = list.get(position);
        ViewHolder holder = null;
        // A new view is inflated and given a holder only when no recycled view is offered; a
        // recycled view brings its holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.task_adapter_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.announce_title.setText(entity.title);
        holder.publish_name.setText(entity.creator);
        holder.announce_time.setText(entity.createDate);
        // Concatenating with an empty string turns the number into text, which keeps setText(int)
        // from treating it as a resource id.
        holder.jifen.setText(entity.completion+"");
        // A task counts as done once completion reaches standard: with standard 10, a completion
        // of 10 shows 已完成 and 9 shows 未完成.
        if(entity.standard>entity.completion){
            setType(false,holder.type);
        }else{
            setType(true,holder.type);
        }
        return convertView;
    }

    /**
     * Each call sets text, background and colour together, so a recycled view never keeps the
     * other state's styling.
     */
    public void setType(boolean isCompleted,TextView textView){
        if(isCompleted){
            textView.setText("已完成");
            textView.setBackgroundResource(R.drawable.golden_edge);
            textView.setTextColor(context.getResources().getColor(R.color.login_bg_btn_login));
        }else{
            textView.setText("未完成");
            textView.setBackgroundResource(R.drawable.gray_edge);
            textView.setTextColor(context.getResources().getColor(R.color.color_gray_text));
        }
    }

    class ViewHolder {
        TextView announce_title;
        TextView type;
        TextView publish_name;
        TextView announce_time;
        TextView jifen;

        public ViewHolder(View view) {
            announce_title = (TextView) view.findViewById(R.id.announce_title);
            type = (TextView) view.findViewById(R.id.type);
            publish_name = (TextView) view.findViewById(R.id.publish_name);
            announce_time = (TextView) view.findViewById(R.id.announce_time);
            jifen = (TextView) view.findViewById(R.id.jifen);
        }
    }
}
