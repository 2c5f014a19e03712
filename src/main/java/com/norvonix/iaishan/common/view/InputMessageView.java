/*
 * Comment or reply bar built in code: a text field that takes the free width, and a send button.
 * setIds must be called before each comment starts. It stores the id that the send callback passes
 * back, clears the text, and shows the reply prefix as the hint. The position and receiver fields
 * are only held here for the caller and are not read inside this view.
 */
package com.norvonix.iaishan.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 评论/回复输入栏：输入框加发送按钮。
 * setIds 记下被评论的帖子 id（发送时作为 tag 回传），回复某人时的前缀“回复X:”显示为提示文字。
 */
public class InputMessageView extends LinearLayout {

    private EditText mEditText;
    private Button mBtnSend;
    private long mTag;
    private int mPosition;
    private String mReceiverName;
    private long mReceiverId;
    private OnSendListener mOnSendListener;

    public InputMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Keeps a background set in the layout XML and only falls back to white when none was
        // given.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        mEditText = new EditText(context);
        mBtnSend = new Button(context);
        mBtnSend.setText("发送");
        // Zero width with weight 1 lets the field take all the space the button does not use.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mBtnSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mBtnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSendListener != null) {
                    // The text is trimmed but not checked, so the listener receives an empty
                    // string when nothing was typed.
                    mOnSendListener.onSend(mEditText.getText().toString().trim(), mTag);
                }
            }
        });
    }

    /**
     * 每次打开评论都从空输入开始；prefix 为空时是直接评论帖子
     */
    public void setIds(long id, String prefix) {
        mTag = id;
        mEditText.setText("");
        // The prefix is only the hint, so it never ends up in the text sent to the listener.
        mEditText.setHint(TextUtils.isEmpty(prefix) ? "评论" : prefix);
    }

    public EditText getEditTextView() {
        return mEditText;
    }

    public void setOnSendListener(OnSendListener listener) {
        mOnSendListener = listener;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getReceiverName() {
        return mReceiverName;
    }

    public void setReceiverName(String receiverName) {
        mReceiverName = receiverName;
    }

    public long getReceiverId() {
        return mReceiverId;
    }

    public void setReceiverId(long receiverId) {
        mReceiverId = receiverId;
    }

    public interface OnSendListener {
        // text 为输入的内容（不含前缀），tag 为 setIds 传入的 id
        void onSend(String text, long tag);
    }
}
