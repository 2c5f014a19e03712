/*
 * Shows the user's task score history in a list. Each time the screen resumes it clears the cached
 * items, shows a progress overlay and asks the server for scores. It then fills the list or shows
 * an empty message. PersonalData holds the items and PersonalRecyclerAdapter reads them by
 * position. The Retrofit callback appends the parsed items, refreshes the adapter and decides
 * which overlay stays visible.
 */
package com.norvonix.iaishan.personal_center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.norvonix.iaishan.R
import com.norvonix.iaishan.common.base.BaseAppCompatActivity
import com.norvonix.iaishan.common.constants.AppConfig
import com.norvonix.iaishan.common.constants.ResponseCode
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener
import com.norvonix.iaishan.common.listener.RetrofitCallBack
import com.norvonix.iaishan.common.manager.UserDataManager
import com.norvonix.iaishan.common.util.T
import com.norvonix.iaishan.common.view.PullRecyclerView

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class PersonalCenterActivity : BaseAppCompatActivity() {
    var mService: PersonalCenterService? = null
    var mData: PersonalData? = null
    var mAdapter: PersonalRecyclerAdapter? = null
    /**
     * The back arrow in the action bar finishes the activity, and clicks from any other id are
     * ignored.
     */
    val mOnClickListener: OnTwiceLimitClickListener = object : OnTwiceLimitClickListener() {
        override fun onClicked(v: View?) {
            when (v?.id) {
                R.id.actionBar_btn_image_left -> {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_center)
    }

    override fun initView() {
    }

    override fun initData() {
        // mRetrofit comes from the base class and must already be set. mService and mData are
        // dereferenced with !! in setView, onResume and requestData, so this must run before any
        // of them.
        mService = mRetrofit!!.create(PersonalCenterService::class.java)
        mData = PersonalData()
    }

    /**
     * Pull-down and pull-up are both switched off, so the rows change only through onResume. The
     * adapter keeps this same PersonalData instance, so later parses appear after
     * notifyDataSetChanged.
     */
    override fun setView() {
        // 设置提示信息
        (this.findViewById(R.id.text_msg_error) as TextView).setText("暂无数据")
        // 设置取消下拉刷新和上拉加载
        (this.findViewById(R.id.personal_recycler) as PullRecyclerView).setCanPullDown(false)
        (this.findViewById(R.id.personal_recycler) as PullRecyclerView).setCanPullUp(false)
        // 设置Adapter
        mAdapter = PersonalRecyclerAdapter(this, mData!!)
        val linearLayoutManager = LinearLayoutManager(this)
        (this.findViewById(R.id.personal_recycler) as PullRecyclerView).setLayoutManager(linearLayoutManager)
        (this.findViewById(R.id.personal_recycler) as PullRecyclerView).setAdapter(mAdapter)
    }

    override fun setTitle() {
        val actionBar = setCustomActionBar(R.layout.actionbar_main)
        if (actionBar != null) {
            val actionBarView = actionBar.customView
            val btn_left = actionBarView.findViewById(R.id.actionBar_btn_image_left) as ImageButton
            val title = actionBarView.findViewById(R.id.actionBar_text_title) as TextView
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white)
            title.setText(R.string.personal_text_title)
            btn_left.setOnClickListener(mOnClickListener)
        }
    }

    override fun onResume() {
        super.onResume()
        (this.findViewById(R.id.layout_progress) as RelativeLayout).visibility = View.VISIBLE
        // parse appends to the list, so clearing here keeps a second resume from duplicating every
        // row; the adapter is told at once.
        mData!!.list.clear()
        mAdapter!!.notifyDataSetChanged()
        requestData()
    }

    fun requestData() {
        val tokenId = UserDataManager.getInstance().user.token
        val size = AppConfig.SIZE
        // Sends the logged-in user's token and the AppConfig page size as query parameters.
        val call = mService!!.getTaskScore(tokenId, size)
        call.enqueue(object : RetrofitCallBack<ResponseBody>() {
            override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?, json: JSONObject?) {
                mData!!.parse(json!!)
                mAdapter!!.notifyDataSetChanged()
            }

            // This overload carries no JSON and shows no message.
            override fun onFailure(call: Call<ResponseBody>?) {

            }

            override fun onFailure(call: Call<ResponseBody>?, response: Response<ResponseBody>?, json: JSONObject?, code: Int) {
                // Codes 1, 5 and 500 each show a fixed string resource. Any other code, such as 2,
                // shows the "text" field of the returned JSON, or an empty toast when that field
                // is missing.
                when(code) {
                    ResponseCode.CODE_FAILURE -> {
                        T.showShort(this@PersonalCenterActivity, R.string.personal_toast_getdata_error)
                    }
                    ResponseCode.CODE_NOT_LOGIN -> {
                        T.showShort(this@PersonalCenterActivity, R.string.not_login)
                    }
                    ResponseCode.CODE_SERVER_ERROR -> {
                        T.showShort(this@PersonalCenterActivity, R.string.server_error)
                    }
                    else -> {
                        val text = json!!.optString("text")
                        T.showShort(this@PersonalCenterActivity, text)
                    }
                }
            }

            // Hides the progress overlay. The empty-data layout is shown only when mData holds no
            // items, for example count 0 after an empty "target" array, and is hidden for any
            // count above 0.
            override fun onFinal() {
                super.onFinal()
                (findViewById(R.id.layout_progress) as RelativeLayout).visibility = View.GONE
                if (mData!!.count == 0) {
                    (this@PersonalCenterActivity.findViewById(R.id.layout_info_error) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (this@PersonalCenterActivity.findViewById(R.id.layout_info_error) as LinearLayout).visibility = View.GONE
                }
            }
        })
    }
}
