/*
 * Shows a paged, pull-to-refresh list of news items and opens the chosen one in a web view.
 * getData sends the user token and a page number. On success the response is parsed into the
 * shared JournalismData, whose list the adapter displays directly, and page then advances by one.
 * Pull-to-refresh restarts from page 1 and clears the list first, while load-more asks for the
 * current page and appends to it. Any failure cancels every call registered in mCallList, and
 * onFinal ends the progress and refresh indicators.
 */
package com.norvonix.iaishan.Journalism;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.WebViewActivity;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.ApiUrl;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.view.NoScrollPullRefreshListView;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class JournalismListActivity extends BaseAppCompatActivity{
    private NoScrollPullRefreshListView listView;
    private JournalismAdapter adapter;
    /**
     * Its list instance is handed to the adapter in initView, so clearing or filling it here
     * changes what the adapter shows once notifyDataSetChanged runs.
     */
    private JournalismData data=new JournalismData();
    private JournalismListService mService;
    /**
     * The next page to request. It starts at 1 and rises by one after each successful response, so
     * after the first load it is 2 and load-more asks for pn=2.
     */
    private int page = 1;
    private RelativeLayout layout_progress;
    private LinearLayout nodate;
    private TextView noMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journalism_list);
    }

    @Override
    protected void initView() {
        mService = mRetrofit.create(JournalismListService.class);
        listView = (NoScrollPullRefreshListView) findViewById(R.id.listview);
        layout_progress = (RelativeLayout)findViewById(R.id.include_progress);
        noMsg= (TextView) findViewById(R.id.no_msg);
        nodate= (LinearLayout) findViewById(R.id.nodate);
        noMsg.setText("无新闻");

        listView = (NoScrollPullRefreshListView) findViewById(R.id.listview);
        adapter = new JournalismAdapter(this, data.list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

        getData(page);

    }

    @Override
    protected void setView() {
        listView.setOnRefreshListener(new NoScrollPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Requesting page 1 makes the success handler clear the list before parsing, and
                // its increment then leaves page at 2.
                page = 1;
                getData(1);

            }


        });
        listView.setOnLoadMoreListener(new NoScrollPullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the current page. JournalismData appends the new items and re-sorts the
                // whole list, so the newest ids stay first across pages.
                getData(page);
            }
        });
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions run one ahead of list indices, so position 1 is the first news item.
                JournalismEntity entity = data.list.get(position-1);
                // An item with a usable ref opens that address. An empty ref, or the text "null",
                // falls back to the news detail URL built from the base URL, the token and newsId.
                if(!(TextUtils.isEmpty(entity.ref))&&!(entity.ref.equals("null"))){
                    WebViewActivity.startWebViewActivity(JournalismListActivity.this, entity.ref);
                }else {
                    String ref=mRetrofit.baseUrl() + ApiUrl.NEWINFO + "?tokenId=" + UserDataManager.getInstance().getUser().getToken()+"&id="+entity.newsId;
                    WebViewActivity.startWebViewActivity(JournalismListActivity.this, ref);
                }


            }

        });

    }

    @Override
    protected void setTitle() {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            Button btn_right = (Button) view.findViewById(R.id.actionBar_btn_right);
            TextView title = (TextView) view.findViewById(R.id.actionBar_text_title);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            title.setText(R.string.journalism_text_title);
            btn_right.setVisibility(View.GONE);
        }
    }

    public void getData(final int pageNum) {
        // Only a first-page load shows the progress layout; load-more leaves it hidden.
        if (pageNum==1){
            layout_progress.setVisibility(View.VISIBLE);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("tokenId", UserDataManager.getInstance().getUser().getToken());
        map.put("pn",pageNum);
        Call<ResponseBody> call = mService.getJournalism(map);
        // Registered so that a later failure can cancel it along with any other pending calls.
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject jsonObject) {
                // The list is cleared only when the response arrives, so the old items stay
                // visible during a refresh.
                if (pageNum==1){
                    data.list.clear();
                }
                // page advances even when the response holds no items.
                page++;
                data.analysis(jsonObject);
                // The empty view shows only when no items remain after parsing, for example when a
                // refresh returns an empty target array.
                if (data.list.size() == 0) {
                    nodate.setVisibility(View.VISIBLE);
                } else {
                    nodate.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject jsonObject, int error) {
                // Cancels every still-pending call and empties the list, so requests from both
                // load paths are dropped together.
                for (Call c : mCallList){
                    if (!c.isCanceled()){
                        c.cancel();
                    }
                }
                mCallList.clear();
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {
                for (Call c : mCallList){
                    if (!c.isCanceled()){
                        c.cancel();
                    }
                }
                mCallList.clear();
            }

            @Override
            public void onFinal() {
                super.onFinal();
                // Ends both the refresh and the load-more state, whichever path started the
                // request.
                layout_progress.setVisibility(View.GONE);
                listView.onRefreshComplete();
                listView.onLoadMoreComplete(true);
            }
        });
    }
}
