/*
 * Supplies ViewPager pages for a list of image addresses, one zoomable GestureImageView per page,
 * loaded by Glide. Each page's FrameLayout gets the page position as its view id, so the current
 * page's image can be found with findViewById(position) and then R.id.image.
 */
package com.norvonix.iaishan.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.norvonix.iaishan.R;
import com.polites.android.GestureImageView;

import java.util.ArrayList;

/**
 * 图片浏览页的分页：每页一个 GestureImageView（id 为 image），外层 FrameLayout 的 id 为页码，
 * ImagePagerActivity 按页码找到当前页的图片
 */
public class PageAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mImages;

    public PageAdapter(Context context, ArrayList<String> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check matches
        // them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout layout = new FrameLayout(mContext);
        // The id equals the page index, so page 2's layout has id 2.
        layout.setId(position);
        GestureImageView imageView = new GestureImageView(mContext);
        imageView.setId(R.id.image);
        layout.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(mContext).load(mImages.get(position)).into(imageView);
        // The adapter must add the page to the container itself; the pager does not do it.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same layout that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
