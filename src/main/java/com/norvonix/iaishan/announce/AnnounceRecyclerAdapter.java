/*
 * Binds each AnnounceEntity of the shared AnnounceData to a swipeable row whose delete button
 * shows only when the publisher id equals the signed-in account id. Taps on the row body and on
 * the delete button go through one listener, which reads the position stored in the view's tag and
 * forwards it to the OnItemClickListener set by the activity. The last row also shows a footer
 * view. The item count is read straight from AnnounceData, so the owner must call a notify method
 * after each change.
 */
package com.norvonix.iaishan.announce;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.announce.entity.AnnounceData;
import com.norvonix.iaishan.announce.entity.AnnounceEntity;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.Util;

public class AnnounceRecyclerAdapter extends RecyclerView.Adapter<AnnounceRecyclerAdapter.ViewHolder> {

    private AnnounceData mData;
    private Context mContext;

    public AnnounceRecyclerAdapter(AnnounceData data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_announce,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Null or empty fields are set to empty text instead of being skipped, because a recycled
        // holder would otherwise keep the previous row's text.
        AnnounceEntity entity = mData.getItem(position);

        String title = entity.getTitle();
        if(title != null){
            holder.title.setText(title);
        }else {
            holder.title.setText("");
        }

        String name = entity.getPublisher_name();
        if(name != null){
            holder.name.setText(name);
        }else {
            holder.name.setText("");
        }

        String date = entity.getPublish_time();
        if(! TextUtils.isEmpty(date)){
            // Non-empty publish times are formatted by Util.parseTime, and null or empty ones show
            // as blank.
            holder.date.setText(Util.parseTime(date));
        }else {
            holder.date.setText("");
        }

        // Swiping is enabled on every row, including rows whose delete button is hidden.
        holder.swipe.setSwipeEnable(true);

        // getUser() must not be null here; the delete button is visible only on rows published by
        // the current account.
        if(entity.getPublisher_id() == UserDataManager.getInstance().getUser().getAccount_id()){
            holder.delete.setVisibility(View.VISIBLE);
        }else {
            holder.delete.setVisibility(View.GONE);
        }

        // The footer shows only on the row bound at the last position; for example, with 5 items
        // only position 4 shows it.
        if(position == getItemCount() - 1){
            holder.foot.setVisibility(View.VISIBLE);
        }else {
            holder.foot.setVisibility(View.GONE);
        }

        // The position is stored when the row is bound and stays the same until the row is bound
        // again, which is why the activity rebinds the following rows after a removal.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(mOnClickListener);
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(mOnClickListener);

    }

    @Override
    public int getItemCount() {
        return mData.getCount();
    }

    private OnTwiceLimitClickListener mOnClickListener = new OnTwiceLimitClickListener() {
        @Override
        public void onClicked(View v) {

            // Taps are ignored while no listener is set.
            if(onItemClickListener != null){
                // The tag is always the Integer set in onBindViewHolder.
                int position = (Integer)v.getTag();

                switch (v.getId()){
                    case R.id.item_announce_layout:
                        onItemClickListener.onItemClick(v,position);
                        break;
                    case R.id.item_announce_delete:
                        onItemClickListener.onItemDelete(v,position);
                        break;
                }
            }
        }
    };


    public interface OnItemClickListener{
        public void onItemClick(View view,int postion);

        public void onItemDelete(View view,int position);
    }

    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The child views are looked up once per inflated row and then reused on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView name;
        TextView date;
        Button delete;
        SwipeMenuLayout swipe;
        RelativeLayout layout;
        View foot;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_announce_title);
            name = (TextView) itemView.findViewById(R.id.item_announce_name);
            date = (TextView) itemView.findViewById(R.id.item_announce_date);
            delete = (Button) itemView.findViewById(R.id.item_announce_delete);
            swipe = (SwipeMenuLayout) itemView.findViewById(R.id.item_announce_swipeMenuLayout);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_announce_layout);
            foot = itemView.findViewById(R.id.item_announce_foot);

            swipe.setIos(false);

        }
    }

}
