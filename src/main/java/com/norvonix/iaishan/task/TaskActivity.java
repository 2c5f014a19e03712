/*
 * Shows the current user's tasks in a pull-to-refresh list, loads them in pages from TaskService
 * and opens a task's detail page on tap. All loaded tasks live in one TaskData, and TaskAdapter
 * shares its list, so getData only parses into that list and notifies the adapter. The first load
 * and pull-down refresh pass the highest id held as max. Load-more passes the lowest id as min,
 * and TaskData merges and re-sorts each reply by id. Every request joins mCallList, and any
 * failure cancels all of them.
 */
package com.norvonix.iaishan.task;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.ApiUrl;
import com.norvonix.iaishan.common.constants.AppConfig;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.T;
import com.norvonix.iaishan.common.view.NoScrollPullRefreshListView;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 任务列表界面
 */
public class TaskActivity extends BaseAppCompatActivity {
    /**
     * Owns the list the adapter displays; its first and last entries supply the boundary ids for
     * refresh and load-more.
     */
    private TaskData data = new TaskData();

    private TaskService mService;
    private TaskAdapter adapter;
    private NoScrollPullRefreshListView listView;
    private RelativeLayout layout_progress;
    private TextView noMsg;
    private LinearLayout nodate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
    }

    @Override
    protected void initView() {
        layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
        noMsg = (TextView) findViewById(R.id.nodate);
        nodate = (LinearLayout) findViewById(R.id.no_visitors);
        noMsg.setText("无任务");
        listView = (NoScrollPullRefreshListView) findViewById(R.id.listview);
        // The adapter keeps this same list object, so changes made by data.analysis appear after
        // notifyDataSetChanged without handing the adapter a new list.
        adapter = new TaskAdapter(TaskActivity.this, data.getList());
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // An id of 0 marks the first load: getData shows the progress overlay and, on success,
        // clears any old rows before parsing.
        getData(0, AppConfig.NEWDIRECTION);
    }

    /**
     * maxorminid is the boundary id and direction picks the side: OLDDIRECTION sends it as min,
     * NEWDIRECTION as max, and anything else shows a toast and sends nothing. For example, with
     * tasks 9, 7 and 4 loaded, refresh sends max=9 and load-more sends min=4, each with the token
     * and AppConfig.SIZE.
     */
    public void getData(long maxorminid, int direction) {
        if (maxorminid == 0) {
            layout_progress.setVisibility(View.VISIBLE);
        }
        mService = mRetrofit.create(TaskService.class);
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (direction == AppConfig.OLDDIRECTION) {
            //获取旧数据
            map.put("min", maxorminid);
        } else if (direction == AppConfig.NEWDIRECTION) {
            //获取新数据
            map.put("max", maxorminid);
        } else {
            T.show(TaskActivity.this, "参数传送不规范", Toast.LENGTH_SHORT);
            return;
        }
        map.put("tokenId", UserDataManager.getInstance().getUser().getToken());
        map.put("size", AppConfig.SIZE);
        final Call<ResponseBody> call = mService.getTask(map);
        // Registering the call in mCallList lets the failure handlers cancel it together with any
        // other pending request.
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json) {
                // Only a fresh load (id 0 with NEWDIRECTION) replaces the list; refresh and
                // load-more results are appended and then re-sorted by TaskData. getMaxId also
                // returns 0 for an empty list, so refreshing an empty list takes this path too.
                if (maxorminid == 0 && direction == AppConfig.NEWDIRECTION) {
                    data.getList().clear();
                }
                data.analysis(json);
                // The empty-state view follows the whole merged list, not this reply, so an empty
                // load-more page leaves existing rows visible.
                if (data.getList().size() == 0) {
                    nodate.setVisibility(View.VISIBLE);
                } else {
                    nodate.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json, int errCode) {
                // Any failure cancels every request this activity has pending, not just this one,
                // and then empties the list.
                for (Call c : mCallList) {
                    if (!c.isCanceled()) {
                        c.cancel();
                    }
                }
                mCallList.clear();

            }

            @Override
            public void onFailure(Call<ResponseBody> call) {
                for (Call c : mCallList) {
                    if (!c.isCanceled()) {
                        c.cancel();
                    }
                }
                mCallList.clear();
            }

            @Override
            public void onFinal() {
                super.onFinal();
                // Hides the overlay and ends both the refresh and load-more indicators, whichever
                // of them started this request.
                layout_progress.setVisibility(View.GONE);
                listView.onRefreshComplete();
                listView.onLoadMoreComplete(true);
            }
        });
    }

    @Override
    protected void setView() {
        listView.setOnRefreshListener(new NoScrollPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for tasks above the highest id currently held.
                getData(data.getMaxId(), AppConfig.NEWDIRECTION);
            }
        });
        listView.setOnLoadMoreListener(new NoScrollPullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for tasks below the lowest id currently held.
                getData(data.getMinId(), AppConfig.OLDDIRECTION);
            }
        });
        //子控件不获取焦点，由列表项响应点击
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Position 1 maps to the first task at index 0, so the tapped position is reduced
                // by one before reading the list. The page address carries the user's token and
                // that task's id.
                String url = mRetrofit.baseUrl() + ApiUrl.TASK_INFO + "?tokenId=" + UserDataManager.getInstance().getUser().getToken() + "&id=" +
                        data.getList().get(position - 1).taskId;
                // The entity goes along so the detail page can open the experience form with its
                // id and word minimum.
                TaskWebActivity.startWebViewActivity(TaskActivity.this, url, data.getList().get(position - 1));
            }
        });
    }

    @Override
    protected void setTitle() {
        // The back arrow closes this screen and the right button is hidden.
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
            title.setText(R.string.task);
            btn_right.setVisibility(View.GONE);
        }
    }
}
