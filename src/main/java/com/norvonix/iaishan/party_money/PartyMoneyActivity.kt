/*
 * Screen that shows its layout and a custom action bar whose left arrow button closes the
 * activity. Its view and data hooks do nothing.
 */
package com.norvonix.iaishan.party_money

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.norvonix.iaishan.R
import com.norvonix.iaishan.common.base.BaseAppCompatActivity
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener

class PartyMoneyActivity : BaseAppCompatActivity() {
    /**
     * One listener shared by the action bar buttons. It dispatches on view id, and only the left
     * image button is handled, by finishing the activity.
     */
    var mOnClickListener : OnTwiceLimitClickListener = object : OnTwiceLimitClickListener() {
        override fun onClicked(v: View?) {
            when (v?.getId()) {
                R.id.actionBar_btn_image_left-> {
                    finish();
                }
            }
        }
    }
    override fun initView() {

    }

    override fun initData() {

    }

    override fun setView() {

    }

    override fun setTitle() {
        val actionBar = setCustomActionBar(R.layout.actionbar_main)
        // setCustomActionBar may return null, and then the arrow, the title and the click handler
        // are all left unset.
        if (actionBar != null) {
            val mActionBarView = actionBar.getCustomView()
            val btn_left = mActionBarView.findViewById(R.id.actionBar_btn_image_left) as ImageButton;
            val title = mActionBarView.findViewById(R.id.actionBar_text_title) as TextView;
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            title.setText(R.string.money_text_title);
            btn_left.setOnClickListener(mOnClickListener);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_money)
    }
}
