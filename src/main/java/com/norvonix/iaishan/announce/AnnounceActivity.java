/*
 * Shows the signed-in user's announcements as a pull-to-refresh, paged list, opens a tapped
 * announcement in a web view, and deletes rows on request. The activity and the adapter share one
 * AnnounceData object: every list response is parsed into it, deletions remove from it, and the
 * adapter is then notified on the UI thread. setView needs the views from initView and the mData
 * from initData to exist first. A header pull clears the list and loads from max 0, a footer pull
 * loads below the smallest id held, and each resume loads relative to the largest id held.
 */
package com.norvonix.iaishan.announce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.announce.entity.AnnounceData;
import com.norvonix.iaishan.announce.publish_announce.PublishAnnounceActivity;
import com.norvonix.iaishan.common.activity.WebViewActivity;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.ApiUrl;
import com.norvonix.iaishan.common.constants.AppConfig;
import com.norvonix.iaishan.common.constants.ResponseCode;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.T;
import com.norvonix.iaishan.common.util.Util;
import com.norvonix.iaishan.common.view.PullBaseView;
import com.norvonix.iaishan.common.view.PullRecyclerView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class:  通告列表界面
 */
public class AnnounceActivity extends BaseAppCompatActivity implements PullBaseView.OnRefreshListener{

    private View mProgress;
    private PullRecyclerView   mRecycler;
    private AnnounceRecyclerAdapter mAdapter;

    private View     mLayout_noData;
    private TextView mText_noData;

    private AnnounceService mService;
    /**
     * The one list object the adapter reads; it is changed in place, so the adapter sees a change
     * only after a notify call.
     */
    private AnnounceData    mData;
    /**
     * Read once in initData, then sent with every request and in the detail URL.
     */
    private String tokenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce);
    }

    @Override
    protected void initView() {

        mRecycler = (PullRecyclerView) findViewById(R.id.announce_recycler);
        mProgress = findViewById(R.id.progressBar1);
        mText_noData = (TextView) findViewById(R.id.text_no_data);
        mLayout_noData = findViewById(R.id.layout_no_data);

    }

    @Override
    protected void initData() {

        // getUser() must not return null here, and a token that changes later is not seen until
        // the activity is built again.
        tokenId = UserDataManager.getInstance().getUser().getToken();
        mService = mRetrofit.create(AnnounceService.class);
        mData = new AnnounceData();

    }

    @Override
    protected void setView() {

        mText_noData.setText(R.string.announce_text_no_data);
        // The adapter keeps this same mData reference, so nothing is copied between the two.
        mAdapter = new AnnounceRecyclerAdapter(mData,this);
        mAdapter.setOnItemClickListener(mOnItemClickListener);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mProgress.setVisibility(View.VISIBLE);
        // Every resume, including a return from the publish screen, shows the spinner and asks for
        // items relative to the largest id already held, so new announcements can show up without
        // a manual pull.
        long maxId = mData.getMaxId(mData);
        requestAnnounce(maxId,-1);
    }

    @Override
    protected void setTitle() {

        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if(actionBar != null){
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            TextView title = (TextView) view.findViewById(R.id.actionBar_text_title);
            Button btn_right = (Button) view.findViewById(R.id.actionBar_btn_right);

            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);

            title.setText(R.string.announce_text_title);
            btn_right.setText(R.string.publish);

            btn_left.setOnClickListener(mOnClickListener);
            btn_right.setOnClickListener(mOnClickListener);
        }

    }


    /**
     * The left button closes the screen, and the right one opens the publish screen; coming back
     * from it runs onResume, which reloads the list.
     */
    private OnTwiceLimitClickListener mOnClickListener = new OnTwiceLimitClickListener() {

        @Override
        public void onClicked(View v) {
            switch (v.getId()){
                case R.id.actionBar_btn_image_left:
                    finish();
                    break;
                case R.id.actionBar_btn_right:
                    Intent intent = new Intent(AnnounceActivity.this,PublishAnnounceActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private AnnounceRecyclerAdapter.OnItemClickListener mOnItemClickListener = new AnnounceRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int postion) {
            // The position comes from the tag the adapter stored when the row was bound.
            long id = mData.getItem(postion).getMessage_id();

            String[] key = {"tokenId","id"};
            Object[] value = {tokenId,id};

            // The two pairs, tokenId and the announcement id, are turned into a query string and
            // added after the base URL and the detail path; the count 2 must match the length of
            // both arrays.
            String url = mRetrofit.baseUrl() + ApiUrl.ANNOUNCE_DETAIL + Util.buildGetParams(2,key,value);
            WebViewActivity.startWebViewActivity(AnnounceActivity.this,url);
        }

        @Override
        public void onItemDelete(View view, int position) {
            requestDelete(position);
        }
    };

    @Override
    public void onHeaderRefresh(PullBaseView view) {

        // The list is emptied before the request so the fresh page from max 0 replaces the old
        // items rather than being appended after them; the adapter is told at once.
        mData.getList().clear();
        mAdapter.notifyDataSetChanged();
        requestAnnounce(0,-1);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        // Passing max as -1 makes requestAnnounce send only min, the smallest id held, to fetch
        // the next older page.
        requestAnnounce(-1,mData.getMinId());
    }


    // max 为 -1 时按 min 加载更多，min 为 -1 时按 max 加载
    private void requestAnnounce(long max,long min){

        // Only one of max and min is sent: a header pull (0, -1) sends max=0, and a footer pull
        // (-1, id) sends min=id. If max is -1, min is sent even when it is -1 too, and if neither
        // is -1, only tokenId and size go out.
        Map<String,Object> map = new HashMap<>();
        map.put("tokenId",tokenId);
        if(max == -1){
            map.put("min",min);
        }else if(min == -1){
            map.put("max",max);
        }
        map.put("size",AppConfig.SIZE);
        Call<ResponseBody> call = mService.getAnnounce(map);
        // The call is kept in the base class's mCallList along with every other request from this
        // screen.
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>(){
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, final JSONObject json) {
                // mData is changed before the notify is posted to the UI thread, so the adapter
                // never reports a count older than the data it holds.
                mData.parse(json);
                AnnounceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json, int code) {
                // Codes other than these three show no message.
                switch (code) {
                    case ResponseCode.CODE_NOT_LOGIN:
                        T.showShort(AnnounceActivity.this, R.string.not_login);
                        break;
                    case ResponseCode.CODE_FAILURE:
                        T.showShort(AnnounceActivity.this, R.string.announce_announce_error);
                        break;
                    case ResponseCode.CODE_SERVER_ERROR:
                        T.showShort(AnnounceActivity.this, R.string.server_error);
                        break;
                }
            }

            @Override
            public void onFinal() {
                super.onFinal();
                // Both completion calls are made because this one callback serves header, footer
                // and resume loads, and the activity does not track which one is pending.
                mRecycler.onHeaderRefreshComplete();
                mRecycler.onFooterRefreshComplete();
                mProgress.setVisibility(View.GONE);

                // The no-data layout follows the item count after every request, whether it
                // succeeded or failed.
                if(mData.getCount() == 0){
                    mLayout_noData.setVisibility(View.VISIBLE);
                }else {
                    mLayout_noData.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Asks the server to delete the announcement at the tapped position, and on success removes
     * the matching row locally.
     */
    private void requestDelete(final int position){
        // The id is read when the request is made; on success the row is looked up by that id
        // again, since the list may have been refreshed in between.
        final long id = mData.getItem(position).getMessage_id();
        Call<ResponseBody> call = mService.deleteAnnounce(tokenId,id);
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>(){
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json) {
                AnnounceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are matched by the saved id rather than by the original position.
                        for (int i = 0; i < mData.getCount(); i++) {
                            if (mData.getItem(i).getMessage_id() == id) onDeleteSuccess(i);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json, int code) {
                switch (code) {
                    case ResponseCode.CODE_NOT_LOGIN:
                        T.showShort(AnnounceActivity.this, R.string.not_login);
                        break;
                    case ResponseCode.CODE_FAILURE:
                        T.showShort(AnnounceActivity.this, R.string.announce_announce_error);
                        break;
                    case ResponseCode.CODE_SERVER_ERROR:
                        T.showShort(AnnounceActivity.this, R.string.server_error);
                        break;
                }
            }
        });
    }


    /**
     * Besides the removal notice, the following rows are rebound so the position tags set in
     * onBindViewHolder match again; for example, after removing row 2 of 5, the rows that were 3
     * and 4 get tags 2 and 3.
     */
    private void onDeleteSuccess(int position){
        mData.getList().remove(position);
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyItemRangeChanged(position,mAdapter.getItemCount());
    }


}
