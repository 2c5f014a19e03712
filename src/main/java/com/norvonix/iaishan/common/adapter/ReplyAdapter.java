/*
 * Binds a list of ReplyData to rows inflated from item_reply and shows each reply as one styled
 * line in the name TextView: the sender in light blue, an optional "回复" plus the receiver also in
 * blue, then a colon and the reply text. A ViewHolder kept in the view tag caches the looked-up
 * views, so a recycled row skips inflation and findViewById.
 */
package com.norvonix.iaishan.common.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.entity.ReplyData;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Kept by reference, so getCount and getView read the caller's list as it stands at each call.
	 */
	private ArrayList<ReplyData> mReplys;
	private int width;

	public ReplyAdapter(Context context, ArrayList<ReplyData> replys) {
		mContext = context;
		mReplys = replys;
        width = (int) mContext.getResources().getDimension(R.dimen.icon_size_review);
	}

	@Override
	public int getCount() {
		return mReplys.size();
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
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reply, null);
			mViewHolder = new ViewHolder();
			mViewHolder.name = (TextView) convertView.findViewById(R.id.item_reply_name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.item_reply_time);
			mViewHolder.content = (TextView) convertView.findViewById(R.id.item_reply_content);
			mViewHolder.receiverName = (TextView) convertView.findViewById(R.id.item_reply_receiver);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		ReplyData data = mReplys.get(position);
		String reply = data.getContent();

		SpannableStringBuilder builder = new SpannableStringBuilder();
		String name = data.getSender_name();
		builder.append(name);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_light_blue));
		// EXCLUSIVE_EXCLUSIVE stops text appended later at the span's end from turning blue, so
		// only the sender name is coloured here.
		builder.setSpan(blueSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The receiver part is added only when the receiver name is non-empty and not the literal
		// string "null", and differs from the sender by both id and name.
		if (!TextUtils.isEmpty(data.getReceiver_name()) && data.getSender_id() != data.getReceiver_id()
				&& !data.getSender_name().equals(data.getReceiver_name()) && !data.getReceiver_name().equals("null")) {
			String receiver = data.getReceiver_name();
			String replyStr = "回复";
			builder.append(replyStr).append(receiver);
			ForegroundColorSpan blueSpan1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_light_blue));
			// The span starts after the sender and the separator; e.g. sender "Ann" (3) plus "回复"
			// (2) plus "Bob" gives a span from 5 to 8 covering "Bob".
			builder.setSpan(blueSpan1, name.length() + replyStr.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		builder.append(":");
		builder.append(reply);
		mViewHolder.name.setText(builder);
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView time;
		private TextView content;
		private TextView receiverName;
	}
}
