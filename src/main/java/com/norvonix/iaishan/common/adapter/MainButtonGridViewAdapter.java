/*
 * Feeds the home-page module grid. Each cell shows a MainButtonEntity's image resource and name,
 * plus a red dot when isShowRedDot is true. Cells are recycled through a ViewHolder kept as the
 * view's tag. The round red background is built once, when a cell is first inflated, so rebinding
 * only sets the image, the text and the dot's visibility.
 */
package com.norvonix.iaishan.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.entity.MainButtonEntity;

import java.util.ArrayList;

/**
 * 首页模块按钮：图标、名称，有未读时右上角显示红点
 */
public class MainButtonGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MainButtonEntity> mList;

    public MainButtonGridViewAdapter(Context context, ArrayList<MainButtonEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow places in the grid, not entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_button_grid, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_main_button_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_main_button_name);
            holder.redDot = convertView.findViewById(R.id.item_main_button_red_dot);
            // A red oval drawable made in code serves as the dot. It is created once for each
            // inflated cell, not on each bind.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            // setBackgroundDrawable is the older name for setting a view's background.
            holder.redDot.setBackgroundDrawable(dot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainButtonEntity entity = mList.get(position);
        holder.image.setImageResource(entity.getImage());
        holder.name.setText(entity.getName());
        // Visibility is set both ways because a recycled cell may still show the previous item's
        // dot. GONE means the hidden dot takes no layout space.
        holder.redDot.setVisibility(entity.isShowRedDot() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        View redDot;
    }
}
