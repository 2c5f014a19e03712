/*
 * Feeds a RecyclerView whose position 0 is a header and whose remaining positions each show one
 * MainShowData item. The header shows the current user's name, points and photo above a grid of
 * buttons. Positions map to data by subtracting one, so getItemCount adds one for the header. The
 * button grid adapter is created once and shared by any header holder. Header image taps go to an
 * optional ModifyHeadCallBack, and item taps go to the listeners passed to the constructor.
 */
package com.norvonix.iaishan.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.adapter.MainButtonGridViewAdapter;
import com.norvonix.iaishan.common.entity.MainButtonEntity;
import com.norvonix.iaishan.common.entity.User;
import com.norvonix.iaishan.common.listener.ShowViewListener;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.GlideUtil;
import com.norvonix.iaishan.common.view.CommonGridView;
import com.norvonix.iaishan.common.view.ShowView;
import com.norvonix.iaishan.main.entity.MainShowData;

import java.util.ArrayList;

public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View types double as positions: getItemViewType compares the position against TYPE_HEAD, so
     * only position 0 becomes a header.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_BODY = 1;

    private ArrayList<MainButtonEntity> mButtonList;
    private Context mContext;
    private MainShowData mData;
    private ShowViewListener mShowViewListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private MainButtonGridViewAdapter mButtonAdapter;

    /**
     * Optional, and read only during onBindViewHolder, so it must be set before the header binds
     * or the header image gets no click listener.
     */
    private ModifyHeadCallBack callBack;

    public void setCallBack(ModifyHeadCallBack callBack)
    {
        this.callBack = callBack;
    }

    public MainRecyclerAdapter(ArrayList<MainButtonEntity> list, Context context, MainShowData data, ShowViewListener showViewListener,AdapterView.OnItemClickListener onItemClickListener)
    {
        this.mButtonList = list;
        this.mContext = context;
        this.mData = data;
        this.mShowViewListener = showViewListener;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 gives TYPE_HEAD, while positions 1 and 5 give TYPE_BODY.
        switch (position)
        {
            case TYPE_HEAD:
                return TYPE_HEAD;
            default:
                return TYPE_BODY;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (viewType)
        {
            case TYPE_HEAD:
                // The header is inflated without a parent, so its root's layout params are not
                // applied. The body passes parent with attach false, so its params are kept.
                view = inflater.inflate(R.layout.layout_main_recycler_head, null);
                holder = new HeadViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.item_main_recycler_body, parent, false);
                holder  = new BodyViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Header and body binding differ by holder class. A body row at position p shows item p
        // minus one and is tagged with that index.
        if(holder instanceof HeadViewHolder)
        {
            // The user is read fresh from the UserDataManager singleton on every bind; when it is
            // absent, the header keeps whatever it showed before.
            User user = UserDataManager.getInstance().getUser();
            if(user==null)
            {
                Log.e("MainRecyclerView","User为空");
            }else {

                String name = user.getName();
                if(name!=null)
                {
                    ((HeadViewHolder) holder).text_name.setText(name);
                }
                // The points text is a fixed label followed by the number, so a total of 12 shows
                // the label then 12.
                int total = user.getTotal();
                ((HeadViewHolder) holder).text_total.setText("党员积分:" + total);
                GlideUtil.showImage(mContext, user.getPicture_url(), ((HeadViewHolder) holder).image_head);

                if (callBack != null)
                {
                    ((HeadViewHolder) holder).image_head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            callBack.doNext(((HeadViewHolder) holder).image_head);
                        }
                    });
                }

                // Built lazily on the first header bind and reused afterwards, so later binds
                // never rebuild the grid adapter.
                if(mButtonAdapter == null)
                {
                    mButtonAdapter = new MainButtonGridViewAdapter(mContext, mButtonList);
                }
                // A head holder created again gets the button adapter too.
                if(((HeadViewHolder) holder).gridView.getAdapter() != mButtonAdapter)
                {
                    ((HeadViewHolder) holder).gridView.setAdapter(mButtonAdapter);
                }else
                    {
                    // The same holder is being rebound, so the existing grid is refreshed instead
                    // of having its adapter reset.
                    mButtonAdapter.notifyDataSetChanged();
                }
                ((HeadViewHolder) holder).gridView.setOnItemClickListener(mOnItemClickListener);
            }
        }else if (holder instanceof BodyViewHolder)
        {
            ((BodyViewHolder)holder).showView.setTag(position-1);
            ((BodyViewHolder)holder).showView.setData(mData.getItem(position-1),false);
            ((BodyViewHolder)holder).showView.setOnShowItemClick(mShowViewListener);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header: with 3 items there are 4 rows, and row 3 binds item 2.
        return mData.getCount()+1;
    }

    /**
     * Holds the single ShowView of a body row.
     */
    static class BodyViewHolder extends RecyclerView.ViewHolder
    {
        public BodyViewHolder(View itemView) {
            super(itemView);
            showView = (ShowView) itemView.findViewById(R.id.item_main_recycler_showView);
        }

        ShowView showView;
    }

    /**
     * Caches the header's views at creation so binding does no view lookups.
     */
    private static class HeadViewHolder extends RecyclerView.ViewHolder
    {
        public HeadViewHolder(View itemView) {
            super(itemView);
            image_head = (ImageView) itemView.findViewById(R.id.main_img_head);
            text_name = (TextView) itemView.findViewById(R.id.main_text_name);
            text_total = (TextView) itemView.findViewById(R.id.main_text_total);
            gridView = (CommonGridView) itemView.findViewById(R.id.main_button_gridView);
        }

        ImageView image_head;
        TextView text_name;
        TextView text_total;
        CommonGridView gridView;
    }

    /**
     * Receives the header ImageView when it is tapped.
     */
    public interface ModifyHeadCallBack {

        void doNext(ImageView head_imageView);

    }
}
