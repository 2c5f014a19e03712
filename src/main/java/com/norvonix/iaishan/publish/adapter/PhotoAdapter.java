/*
 * Shows the picked photos plus one trailing add cell in a RecyclerView, and passes taps back to
 * the caller's listener. The adapter keeps the caller's own list reference, so after the caller
 * changes the list it must call a notify method before the grid updates. Positions below the path
 * count are photos, and the position equal to the path count is the add cell.
 */
package com.norvonix.iaishan.publish.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvonix.iaishan.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>  {

    private LayoutInflater inflater;
    /**
     * The constructor replaces this initial list, so a null paths argument is stored as given and
     * getItemCount then throws.
     */
    private ArrayList<String> photoPaths = new ArrayList<String>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener = null;

    public PhotoAdapter(Context context, ArrayList<String> paths, OnItemClickListener onItemClickListener) {
        this.photoPaths = paths;
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.photo_list_chseoo, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // With two paths the count is 3, so position 2 is the add cell and positions 0 and 1 show
        // photos.
        if (position == getItemCount() - 1) {
            //是最后一项，加号；先停下这个格子上一张照片的加载
            Glide.clear(holder.ivPhoto);
            holder.ivPhoto.setImageResource(R.mipmap.icon_add_gray);
            // The delete marker must be hidden on the add cell, because a recycled holder keeps
            // the visibility it had on its last bind.
            holder.vSelected.setVisibility(View.GONE);
        } else {
            Uri uri = Uri.fromFile(new File(photoPaths.get(position)));

            holder.vSelected.setVisibility(View.VISIBLE);

            // Shows a one-tenth-size thumbnail first, then the full centre-cropped image, with a
            // placeholder while loading and a broken-image icon if the file cannot be loaded.
            Glide.with(mContext)
                    .load(uri)
                    .centerCrop()
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                    .error(R.drawable.__picker_ic_broken_image_black_48dp)
                    .into(holder.ivPhoto);
        }

        // Listeners are set again on every bind because each one captures this bind's position;
        // after items are removed, rows must be rebound before positions line up again.
        holder.vSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checked against the count at click time, so the add cell never reports a delete.
                if (position == getItemCount() - 1) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onDeleteClickListener(position);
                }
            }

        });

        // Image taps are passed on for every cell, including the add cell, so the listener must
        // treat position == paths size as a request to add.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra slot is the add cell, so an empty list still shows one add cell.
        return photoPaths.size() + 1;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;
        private View vSelected;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            this.vSelected = itemView.findViewById(R.id.v_selected);
            // Starts hidden; onBindViewHolder sets it for each position.
            this.vSelected.setVisibility(View.GONE);
        }

    }

    //条目点击接口
    public interface OnItemClickListener {
        /**
         * Also receives the add cell's position.
         */
        void onItemClickListener(int position);
        /**
         * Only photo positions reach this.
         */
        void onDeleteClickListener(int position);
    }
}
