/*
 * Binds one post to a list card: the constructor inflates the item_babyshow layout into this
 * FrameLayout, and init looks up its views and attaches one shared click listener and a reply-row
 * listener. setData fills the card from a BaseItem. It chooses between a video player and an image
 * grid, shows capped like and comment counts and the reply list, and sets whether the share and
 * delete areas appear. Every tap goes to the ShowViewListener given to setOnShowItemClick, with
 * the card position taken from an Integer passed to setTag, so a list should set both before taps
 * arrive; with no listener set, taps do nothing.
 */
package com.norvonix.iaishan.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.adapter.ReplyAdapter;
import com.norvonix.iaishan.common.base.BaseItem;
import com.norvonix.iaishan.common.entity.ReplyData;
import com.norvonix.iaishan.common.entity.User;
import com.norvonix.iaishan.common.listener.ShowViewListener;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.GlideUtil;
import com.norvonix.iaishan.common.util.T;
import com.norvonix.iaishan.common.util.Util;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

public class ShowView extends FrameLayout {

    private ImageView good;
    private TextView countgood, countcomment;
    private TextView goodusername;
    private ImageView comment;
    private RelativeLayout layoutgood, layoutcollect;
    private LinearLayout layoutcomment, layoutShare, layoutdelete, layoutDownload;
    public ImageView author;
    public TextView authorname;
    public LinearLayout mCardView;
    public TextView title;
    public TextView time;
    public NineGridView images;
    private RigidListView replys;
    /**
     * The list held by the current reply adapter; row indexes from reply taps index into it. It
     * stays null until setData runs.
     */
    private ArrayList<ReplyData> mReplyData;
    private Context mContext;
    private ShowViewListener mOnShowItemClick;
    /**
     * Card position reported to every callback; only setTag with an Integer sets it, and it is 0
     * until then.
     */
    private int position;

    private TextView item_reply_text_btn;
    private JCVideoPlayerStandard mVideoPlayer;

    public ShowView(Context context) {
        this(context, null);
    }

    public ShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private RelativeLayout item_babyshow_praise_detail;

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which
     * init's findViewById lookups need, so init must run after the inflate.
     */
    public ShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.item_babyshow, this, true);

        init();
    }

    private void init() {
        time = (TextView) findViewById(R.id.item_babyshow_time);
        good = (ImageView) findViewById(R.id.item_babyshow_good);
        comment = (ImageView) findViewById(R.id.item_babyshow_comment);
        item_babyshow_praise_detail = (RelativeLayout) findViewById(R.id.item_babyshow_praise_detail);
        countgood = (TextView) findViewById(R.id.item_babyshow_praise_count);
        goodusername = (TextView) findViewById(R.id.item_good_username);
        countcomment = (TextView) findViewById(R.id.item_babyshow_comment_count);
        layoutgood = (RelativeLayout) findViewById(R.id.item_babyshow_layout_praise);
        layoutcomment = (LinearLayout) findViewById(R.id.item_babyshow_layout_comment);
        layoutShare = (LinearLayout) findViewById(R.id.item_babyshow_layout_share);
        layoutcollect = (RelativeLayout) findViewById(R.id.item_babyshow_layout_collect);
        layoutdelete = (LinearLayout) findViewById(R.id.item_babyshow_layoutdelete);
        layoutDownload = (LinearLayout) findViewById(R.id.item_babyshow_layoutdownload);

        item_reply_text_btn = (TextView) findViewById(R.id.item_reply_text_btn);
        // All action areas share mOnClickListener, which tells them apart by view id.
        item_reply_text_btn.setOnClickListener(mOnClickListener);

        replys = (RigidListView) findViewById(R.id.item_babyshow_reply_list);
        replys.setDivider(0);
        layoutgood.setOnClickListener(mOnClickListener);
        layoutcomment.setOnClickListener(mOnClickListener);
        layoutcollect.setOnClickListener(mOnClickListener);
        layoutdelete.setOnClickListener(mOnClickListener);
        layoutShare.setOnClickListener(mOnClickListener);
        replys.setOnItemClickListener(mOnItemClickListener);
        layoutDownload.setOnClickListener(mOnClickListener);
        mCardView = (LinearLayout) findViewById(R.id.cardview_praise_reply);
        authorname = (TextView) findViewById(R.id.item_babyshow_name);
        author = (ImageView) findViewById(R.id.item_babyshow_author);
        time = (TextView) findViewById(R.id.item_babyshow_time);
        title = (TextView) findViewById(R.id.item_babyshow_title);
        // A long press copies the trimmed post text and shows a toast; returning true consumes the
        // press so no click follows.
        title.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Util.copyText(mContext, title.getText().toString().trim());
                T.showShort(mContext, "复制文本成功");
                return true;
            }
        });
        images = (NineGridView) findViewById(R.id.item_babyshow_img_grid);
        mVideoPlayer = (JCVideoPlayerStandard) findViewById(R.id.video_player);
    }

    /**
     * May be null; each handler checks for it and then ignores the tap.
     */
    public void setOnShowItemClick(ShowViewListener onShowItemClick) {
        mOnShowItemClick = onShowItemClick;
    }

    /**
     * On a reply row tap, the position argument is the row and ShowView.this.position is the card.
     * A reply from another user passes its sender name and id as the reply target: row 2 sent by
     * id 42 while the user is 7 gives onCommentClick(card, name, 42). Tapping one's own reply
     * passes "" and 0L, the same as a plain comment.
     */
    private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {

        @Override
        public void onItemClick(View view, ListAdapter adpater, int position) {
            // 评论回复
            if (null != mOnShowItemClick) {
                User user = UserDataManager.getInstance().getUser();
                if (user.getAccount_id() != mReplyData.get(position).getSender_id()) {
                    mOnShowItemClick.onCommentClick(ShowView.this.position,
                            mReplyData.get(position).getSender_name(), mReplyData.get(position).getSender_id());
                } else {
                    mOnShowItemClick.onCommentClick(ShowView.this.position, "", 0L);
                }
            }
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {
        @SuppressWarnings("static-access")
        @Override
        public void onClick(View v) {
            // The comment area and the reply text button both call onCommentClick with "" and 0L,
            // meaning no reply target; any other id falls to default and does nothing.
            switch (v.getId()) {
                case R.id.item_babyshow_layout_collect: // 收藏
                    if (null != mOnShowItemClick) {
                        mOnShowItemClick.onCollectClick(position);
                    }
                    break;
                case R.id.item_babyshow_layout_praise: // 赞

                    if (null != mOnShowItemClick) {
                        mOnShowItemClick.onGoodClik(position);
                    }
                    break;
                case R.id.item_babyshow_layout_comment: // 评论
                    if (null != mOnShowItemClick) {
                        UserDataManager.getInstance().getUser();
                        mOnShowItemClick.onCommentClick(position, "", 0L);
                    }
                    break;
                case R.id.item_babyshow_layout_share: // 分享
                    if (null != mOnShowItemClick) {
                        mOnShowItemClick.onShareClick(position);
                    }
                    break;
                case R.id.item_babyshow_layoutdownload: // 下载图片
                    if (null != mOnShowItemClick) {
                        mOnShowItemClick.onDownLoadClick(position);
                    }
                    break;
                case R.id.item_babyshow_layoutdelete: // 删除
                    if (null != mOnShowItemClick) {
                        mOnShowItemClick.onDeleteClick(position);
                    }
                    break;
                case R.id.item_reply_text_btn:
                    if (null != mOnShowItemClick) {
                        UserDataManager.getInstance().getUser();
                        mOnShowItemClick.onCommentClick(position, "", 0L);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An Integer tag also becomes the position reported to the listener; other tag types are only
     * stored and leave the previous position in place. Calling super keeps getTag working.
     */
    @Override
    public void setTag(Object obj) {
        if (obj instanceof Integer) {
            this.position = (int) obj;
        }
        super.setTag(obj);
    }

    /**
     * Treats the four-letter text "null" the same as a missing value.
     */
    private String changeNullToEmpty(String value) {
        if (value == null || value.equals("null")) {
            return "";
        }
        return value;
    }

    // 设置数据
    public void setData(BaseItem mBabyShowModel, boolean isShare) {

        GlideUtil.showImage(mContext, mBabyShowModel.head_url, author);
        authorname.setText(mBabyShowModel.publisher_name);
        time.setText(Util.getRightDisplayTime(mBabyShowModel.publish_time));
        title.setText(changeNullToEmpty(mBabyShowModel.getContent()));

        // The video branch needs a non-empty videoUrls that is not the text "null". Only the first
        // comma-separated URL plays, so "a.mp4,b.mp4" plays a.mp4, and the cover image fills the
        // player's thumbnail while the image grid is hidden.
        if (!TextUtils.isEmpty(mBabyShowModel.videoUrls) && !mBabyShowModel.videoUrls.equals("null")) {
            mVideoPlayer.setVisibility(View.VISIBLE);
            layoutDownload.setVisibility(View.GONE);
            images.setVisibility(View.GONE);
            String[] video_urls = mBabyShowModel.videoUrls.split(",");
            mVideoPlayer.setUp(video_urls[0], JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
            GlideUtil.showAngleImage(mContext, mBabyShowModel.getCover(), mVideoPlayer.thumbImageView);
        } else {
            // In the image branch, picurls split on commas fill the grid, so "p1,p2" gives two
            // images. With no picurls the grid still gets an empty list, so a reused card drops
            // the previous images. The download area is hidden in both branches.
            ArrayList<String> photos = new ArrayList<>();
            if (!TextUtils.isEmpty(mBabyShowModel.getPicurls())) {
                String[] pics = mBabyShowModel.getPicurls().split(",");
                if (pics.length > 0) {
                    for (int i = 0; i < pics.length; i++) {
                        photos.add(pics[i]);
                    }
                }
                images.setAdapter(photos);
            } else {
                images.setAdapter(photos);
            }
            images.setVisibility(View.VISIBLE);
            mVideoPlayer.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
        }
        images.setNeedDownload(true);
        // 点赞
        int countLikes = mBabyShowModel.getNum_of_like();

        // Counts above 99 show as "(99+)": 150 gives "(99+)" and 5 gives "(5)". The same cap
        // applies to comments below.
        if (countLikes > 99) {
            countgood.setText("(" + "99+" + ")");
        } else {
            countgood.setText("(" + countLikes + ")");
        }
        if (mBabyShowModel.getNum_of_like() > 0) {
            // The text is name_of_like, then the count and a fixed suffix: names "A,B" with 2
            // likes give "A,B,2" followed by the suffix. With no likes the text is cleared and the
            // detail row hidden.
            goodusername.setText(mBabyShowModel.name_of_like + "," + mBabyShowModel.getNum_of_like() + "人觉得很赞");
            item_babyshow_praise_detail.setVisibility(View.VISIBLE);
        } else {
            goodusername.setText("");
            item_babyshow_praise_detail.setVisibility(View.GONE);
        }
        // The like icon is set in both cases, so a reused card shows this item's own state.
        if (mBabyShowModel.islike) {
            good.setImageResource(R.mipmap.icon_praised);
        } else {
            good.setImageResource(R.mipmap.icon_praise);
        }
        // 评论
        int countComment = mBabyShowModel.getNum_of_reply();
        if (countComment > 99) {
            countcomment.setText("(" + "99+" + ")");
        } else {
            countcomment.setText("(" + countComment + ")");
        }
        // An item without a reply list shows an empty one, so a recycled card keeps no replies
        // or reply targets of the earlier item.
        if (null != mBabyShowModel.getmReplys()) {
            mReplyData = mBabyShowModel.getmReplys();
            ReplyAdapter adapter = new ReplyAdapter(mContext, mReplyData);
            replys.setAdapter(adapter);
        } else {
            mReplyData = new ArrayList<>();
            replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
        }
        // The comment icon is set only here; when there are comments it keeps whatever it already
        // showed.
        if (countComment <= 0) {
            // 无评论，右边评论按钮换图标
            comment.setImageResource(R.mipmap.icon_comment);
        }

        // 无点赞与评论时，底部不显示
        if ((mBabyShowModel.getNum_of_like() > 0) && countComment > 0) {
            mCardView.setVisibility(View.VISIBLE);
        } else if ((mBabyShowModel.getNum_of_like() == 0) && countComment == 0) {
            mCardView.setVisibility(View.GONE);

        } else {
            mCardView.setVisibility(View.VISIBLE);

        }

        if (isShare) {
            layoutShare.setVisibility(VISIBLE);
        } else {
            layoutShare.setVisibility(GONE);
        }
        // Delete shows only when the publisher id equals the account id of the user held by
        // UserDataManager.
        if (mBabyShowModel.publisher_id == UserDataManager.getInstance().getUser().getAccount_id()) {
            layoutdelete.setVisibility(VISIBLE);
        } else {
            layoutdelete.setVisibility(GONE);
        }
    }
}
