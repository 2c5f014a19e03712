/*
 * Runs the main feed screen: a pull-to-refresh list of posts headed by module buttons, with action
 * bar entries for settings, publishing and switching between all posts and the user's own.
 * Retrofit services created in initData send requests whose RetrofitCallBack results are written
 * into the shared MainShowData, after which the adapter is notified. Likes and comments from the
 * list go through requestReply. An avatar tap runs a chain: photo picker, ClipImageActivity, image
 * upload, then a headshot update. Each enqueued call is added to mCallList, and setView reads
 * mButtonList and mData, so initData has to run before it.
 */
package com.norvonix.iaishan.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.iaishan.Journalism.JournalismData;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.announce.entity.AnnounceData;
import com.norvonix.iaishan.common.activity.ClipImageActivity;
import com.norvonix.iaishan.common.activity.WebViewActivity;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.AppConfig;
import com.norvonix.iaishan.common.constants.ResponseCode;
import com.norvonix.iaishan.common.entity.MainButtonEntity;
import com.norvonix.iaishan.common.entity.ReplyData;
import com.norvonix.iaishan.common.entity.User;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.listener.ShowViewListener;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.GlideUtil;
import com.norvonix.iaishan.common.util.RetrofitUtil;
import com.norvonix.iaishan.common.util.T;
import com.norvonix.iaishan.common.util.Util;
import com.norvonix.iaishan.common.view.DialogIosSheet;
import com.norvonix.iaishan.common.view.InputMessageView;
import com.norvonix.iaishan.common.view.PullBaseView;
import com.norvonix.iaishan.common.view.PullRecyclerView;
import com.norvonix.iaishan.component.AppJsonFileReader;
import com.norvonix.iaishan.component.ComponentParent;
import com.norvonix.iaishan.main.adapter.MainRecyclerAdapter;
import com.norvonix.iaishan.main.entity.MainShowData;
import com.norvonix.iaishan.main.entity.MainShowEntity;
import com.norvonix.iaishan.publish.PublishActivity;
import com.norvonix.iaishan.publish.PublishService;
import com.norvonix.iaishan.set.SettingActivity;
import com.norvonix.iaishan.set.SettingService;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseAppCompatActivity implements PullBaseView.OnRefreshListener {
    private PullRecyclerView mRecycler;
    private MainRecyclerAdapter mAdapter;
    private MainService mService;
    private MainShowData mData;
    private InputMessageView mInputView;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private ArrayList<MainButtonEntity> mButtonList;
    /**
     * False lists all posts and true only the user's own; it is sent as "self" by requestShow and
     * flipped only from the sheet in showTypeSwitch.
     */
    private boolean isSelf = false;
    private SettingService sendService;
    private PublishService publishService;
    /**
     * Avatar view handed over by the adapter callback; it receives the new image once the headshot
     * update succeeds.
     */
    private ImageView imageView;
    /**
     * Holds the picked photo path first, then the path returned by the clip screen, which is what
     * gets uploaded.
     */
    private String pic_path;
    /**
     * Request code for ClipImageActivity, kept apart from PhotoPicker.REQUEST_CODE so
     * onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_CLIP = 16;

    /**
     * Keeps the tapped view before the picker opens, because submit later loads the new picture
     * into whatever imageView holds.
     */
    private MainRecyclerAdapter.ModifyHeadCallBack modifyHeadCallBack = new MainRecyclerAdapter.ModifyHeadCallBack() {
        @Override
        public void doNext(ImageView iconImageView) {
            imageView = iconImageView;
            sendPic();
        }
    };

    /**
     * Shared by the three action bar views wired in setTitle; the switch picks the action by view
     * id, and the Intent is only used by the two navigation branches.
     */
    private OnTwiceLimitClickListener mOnClickListener = new OnTwiceLimitClickListener() {
        @Override
        public void onClicked(View view) {
            final Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.actionBar_layout_title:
                    showTypeSwitch();
                    break;
                case R.id.actionBar_btn_image_left:
                    intent.setClass(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.actionBar_btn_right:
                    intent.setClass(MainActivity.this, PublishActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Receives row actions from the adapter by list position; share, download, collect, more and
     * open-video are left empty.
     */
    private ShowViewListener mShowViewListener = new ShowViewListener() {
        @Override
        public void onDeleteClick(int position) {
            delete(position);
        }

        @Override
        public void onGoodClik(int position) {
            MainShowEntity data = mData.getItem(position);
            // When no item is found for the position, the tap does nothing.
            if (data != null) {
                if (data.islike) {
                    T.showShort(MainActivity.this, R.string.has_liked);
                } else {
//                    调用点赞接口
                    long receiver = data.getPublisher_id();
                    long chatId = data.getMessage_id();
                    // A like sends no content and the receiver is not put in the request; the
                    // local count and liker names change only after the server accepts, in
                    // likeSuccess.
                    requestReply(position, receiver, null, 1, chatId);
                }
            }
        }

        @Override
        public void onShareClick(int position) {
        }

        @Override
        public void onDownLoadClick(int position) {
        }

        @Override
        public void onCommentClick(int position, String receiverName, long receiverId) {
            // The position, receiver name and id are stored on the input view here, because onSend
            // and replySuccess read them back later instead of taking them as arguments.
            MainShowEntity data = mData.getItem(position);
            if (data != null) {
//              获取评论输入框与对应的id
                mInputView.setVisibility(View.VISIBLE);
                Util.showKeyBoard(MainActivity.this, mInputView.getEditTextView());
                long id = data.getMessage_id();
                String prefix = "";
                // The "reply to" prefix appears only for a named receiver who is not the current
                // user; an empty name or the user's own id gives an empty prefix.
                if (!TextUtils.isEmpty(receiverName) && UserDataManager.getInstance().getUser().getAccount_id() != receiverId) {
                    // For example a receiver named Ann gives the reply_to string followed by
                    // "Ann:".
                    prefix = getResources().getString(R.string.reply_to) + receiverName + ":";
                }
                mInputView.setIds(id, prefix);
                mInputView.setPosition(position);
                mInputView.setReceiverName(receiverName);
                mInputView.setReceiverId(receiverId);
                Util.setKeyboard(MainActivity.this, mInputView, mGlobalLayoutListener);
            }
        }

        @Override
        public void onCollectClick(int position) {
        }

        @Override
        public void onMoreClick(int position) {
        }

        @Override
        public void onOpenVideoClick(int position) {
        }
    };

    /**
     * The position indexes the same component list that initButton turned into mButtonList, so
     * buttons and components line up by index.
     */
    private AdapterView.OnItemClickListener mButtonClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<ComponentParent> componentParents = UserDataManager.getInstance().getComponentParents();
            ComponentParent componentParent = componentParents.get(position);
            // Web components open their URL in a WebView and stop here; every other type starts
            // the activity class the component supplies.
            if (componentParent.getType() == AppJsonFileReader.WEB) {
                WebViewActivity.startWebViewActivity(MainActivity.this, componentParent.getWebUrl());
                return;
            }
            Class mclass = componentParent.getModuleClass();
            final Intent intent = new Intent(MainActivity.this, mclass);
            startActivity(intent);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is started by sendPic with PhotoPicker.REQUEST_CODE, so this branch handles the
        // photo it returns and passes the first path on to ClipImageActivity.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            final ArrayList<String> pathList = data
                    .getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            // A missing or empty selection shows a toast and the clip screen is not started.
            if (pathList != null && !pathList.isEmpty()) {
                pic_path = pathList.get(0);
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("path", pic_path);
                startActivityForResult(intent, REQUEST_CLIP);
            } else {
                Toast.makeText(this, "请选择头像上传", Toast.LENGTH_SHORT).show();
            }

        }
        if (requestCode == REQUEST_CLIP && data != null) {
            Bundle extras = data.getExtras();
            pic_path = extras.getString("path");
            if (pic_path != null) {
                if (pic_path.startsWith("file://")) {
                    pic_path = pic_path.substring(7, pic_path.length());
                }
                File file = new File(pic_path);
                String tokenId = UserDataManager.getInstance().getUser().getToken();
                // The token goes as a plain request body and the file as a multipart part named
                // "file"; a successful reply carries fileId and fileUrl under "target", and both
                // are passed to submit.
                Call<ResponseBody> call = publishService.uploadImage(RetrofitUtil.getRequestBody(tokenId), RetrofitUtil.getFilePart(file, "file"));
                mCallList.add(call);
                call.enqueue(new RetrofitCallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject) {
                        JSONObject target = dataJsonObject.optJSONObject("target");
                        long id = target.optLong("fileId");
                        String url = target.optString("fileUrl");
                        submit(id, url);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject, int rspCode) {
                        // An upload error cancels every call still held in mCallList, feed and
                        // unread requests included, and empties the list.
                        T.showShort(MainActivity.this, R.string.publish_toast_upload_image_error);
                        for (Call call1 : mCallList) {
                            if (!call1.isCanceled()) {
                                call1.cancel();
                            }
                        }
                        mCallList.clear();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call) {
                        for (Call call1 : mCallList) {
                            if (!call1.isCanceled()) {
                                call1.cancel();
                            }
                        }
                        mCallList.clear();
                    }

                });

            }
        }
    }

    /**
     * Allows one photo, with camera, GIFs and preview enabled; the choice comes back to
     * onActivityResult under PhotoPicker.REQUEST_CODE.
     */
    private void sendPic() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * Second step of the avatar change: the uploaded file's id is sent as "headshot". Only when
     * that succeeds are the cached user's picture URL and the shown image changed, so a failure
     * leaves the old avatar in both places.
     */
    private void submit(long id, String url) {
        String tokenId = UserDataManager.getInstance().getUser().getToken();
        HashMap<String, Object> fieldMap = new HashMap<>();
        fieldMap.put("tokenId", tokenId);
        fieldMap.put("headshot", id);
        Call<ResponseBody> call = sendService.sendHead(fieldMap);
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject) {
                UserDataManager.getInstance().getUser().setPicture_url(url);
                GlideUtil.showImage(MainActivity.this, url, imageView);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject, int rspCode) {
                T.showShort(MainActivity.this, R.string.publish_toast_upload_image_error);
                for (Call call1 : mCallList) {
                    if (!call1.isCanceled()) {
                        call1.cancel();
                    }
                }
                mCallList.clear();
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {
                for (Call call1 : mCallList) {
                    if (!call1.isCanceled()) {
                        call1.cancel();
                    }
                }
                mCallList.clear();
            }

        });

    }

    /**
     * Empty text shows a toast and leaves the input open; otherwise the request is enqueued and
     * the input is hidden at once, before the server answers.
     */
    private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {
        @Override
        public void onSend(String text, long tag) {
            if (TextUtils.isEmpty(text)) {
                T.showShort(MainActivity.this, R.string.text_null);
            } else {
                // The tag is passed on as the chatId, and the position and receiver come from what
                // onCommentClick stored on the input view.
                requestReply(mInputView.getPosition(), mInputView.getReceiverId(), text, 2, tag);
                Util.hideKeyBoard(MainActivity.this, mInputView.getEditTextView());
                mInputView.setVisibility(View.GONE);
            }
        }

    };


    /**
     * Only the layout is set here; view lookups are done in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        mRecycler = (PullRecyclerView) findViewById(R.id.main_recyclerView);
        mInputView = (InputMessageView) findViewById(R.id.main_inputView);
    }

    /**
     * The three services come from the shared mRetrofit, and mData is the one list the adapter and
     * every request callback share.
     */
    @Override
    protected void initData() {
        initButton();
        mService = mRetrofit.create(MainService.class);
        publishService = mRetrofit.create(PublishService.class);
        sendService = mRetrofit.create(SettingService.class);
        mData = new MainShowData();
    }

    /**
     * One MainButtonEntity per component in list order, each starting without a red dot;
     * mButtonClickListener depends on this index order.
     */
    private void initButton() {
        ArrayList<ComponentParent> componentParents = UserDataManager.getInstance().getComponentParents();
        mButtonList = new ArrayList<>();
        for (int i = 0; i < componentParents.size(); i++) {
            ComponentParent componentParent = componentParents.get(i);
            MainButtonEntity entity = new MainButtonEntity(componentParent.getName(), componentParent.getModuleClassName(), false, componentParent.geticonID());
            mButtonList.add(entity);
        }
    }

    /**
     * The adapter gets the button list, feed data and listeners together; the refresh listener and
     * send listener are attached to the views found in initView.
     */
    @Override
    protected void setView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new MainRecyclerAdapter(mButtonList, this, mData, mShowViewListener, mButtonClickListener);
        mAdapter.setCallBack(modifyHeadCallBack);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setOnRefreshListener(this);
        mInputView.setOnSendListener(mOnSendListener);
    }

    /**
     * When setCustomActionBar returns null, no action bar listener is attached.
     */
    @Override
    protected void setTitle() {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main_activity);
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            Button btn_right = (Button) view.findViewById(R.id.actionBar_btn_right);
            TextView title = (TextView) view.findViewById(R.id.actionBar_text_title);
            View layout = view.findViewById(R.id.actionbar_layout);
            layout.setBackgroundColor(getResources().getColor(R.color.main_bg_head));
            btn_left.setImageResource(R.mipmap.icon_setting);
            btn_left.setOnClickListener(mOnClickListener);
            title.setText(R.string.main_text_title);
            btn_right.setText(R.string.main_text_btn_publish);
            btn_right.setOnClickListener(mOnClickListener);
            // Tapping the title area opens the all/mine sheet through the same click listener.
            view.findViewById(R.id.actionBar_layout_title).setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Each resume asks for posts above the current highest id and refreshes the unread flags on
     * the module buttons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestShow(mData.getMaxId(), -1);
        requestUnread();
    }

    /**
     * Releases all video players so playback stops when the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Choosing the mode already active does nothing; choosing the other one flips isSelf and
     * reloads the list from scratch.
     */
    private void showTypeSwitch() {
        new DialogIosSheet(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("全部帖子", DialogIosSheet.SheetItemColor.Blue,
                        new DialogIosSheet.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (isSelf) {
                                    isSelf = false;
                                    refreshAllData();
                                }
                            }
                        }).addSheetItem("我的帖子", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                if (!isSelf) {
                    isSelf = true;
                    refreshAllData();
                }
            }
        }).show();
    }


    /**
     * Back sends the user to the launcher with a home Intent instead of finishing this activity.
     */
    private void toHome() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Overridden so back never pops this screen; toHome brings up the home screen instead.
     */
    @Override
    public void onBackPressed() {
        toHome();
    }

    /**
     * A confirmation dialog comes first; nothing is sent unless the user confirms, and no dialog
     * appears for a position without an item.
     */
    private void delete(final int position) {
        final MainShowEntity item = mData.getItem(position);
        if (item != null) {
            final long chatId = item.getMessage_id();
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.delete_message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           // The post's id is captured when the dialog is built; the row removed
                           // on success is found by it even if the list changed in between.
                           requestDeleteShow(chatId);
                        }
                    })
                    .create();
            dialog.show();
        }

    }

    /**
     * Clears the cached posts, then asks for the first page with max 0 and no min.
     */
    private void refreshAllData() {
        mData.getList().clear();
        requestShow(0, -1);
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        refreshAllData();
    }

    /**
     * Pulling the footer asks only for posts below the lowest id already loaded.
     */
    @Override
    public void onFooterRefresh(PullBaseView view) {
        requestShow(-1, mData.getMinId());
    }

    /**
     * Sends the newest announcement and news ids known locally, and the server answers with one
     * flag for each.
     */
    private void requestUnread() {
        String tokenid = UserDataManager.getInstance().getUser().getToken();
        long announce_max = AnnounceData.getMaxId();
        long news_max = JournalismData.getMaxId();
        Call<ResponseBody> call = mService.unread(tokenid, announce_max, news_max);
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject) {
                JSONObject target = dataJsonObject.optJSONObject("target");
                boolean announce = target.optBoolean("announce");
                boolean news = target.optBoolean("news");
                // Buttons are matched by comparing their display names with the news and
                // announcement title strings; any other button keeps its red dot as it was.
                for (MainButtonEntity entity : mButtonList) {
                    if (entity.getName().equals(getString(R.string.journalism_text_title))) {
                        entity.setShowRedDot(news);
                    } else if (entity.getName().equals(getString(R.string.announce_text_title))) {
                        entity.setShowRedDot(announce);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            // Both failure paths are empty, so the red dots keep their earlier state.
            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject, int rspCode) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call) {

            }

        });

    }

    /**
     * Paging rule: max set with min -1 sends "max", min set with max -1 sends "min", anything else
     * sends neither. For example (5, -1) sends max=5, (-1, 9) sends min=9 and (-1, -1) sends no
     * bound. With no user, only a toast appears and no request is made.
     */
    private void requestShow(long max, long min) {
        Map<String, Object> fieldMap = new HashMap<>();
        User user = UserDataManager.getInstance().getUser();
        if (user == null) {
            T.showShort(this, R.string.login_toast_account_error);
        } else {
            String tokenid = user.getToken();
            fieldMap.put("tokenId", tokenid);
            if (max == -1 && min != -1) {
                fieldMap.put("min", min);
            } else if (max != -1 && min == -1) {
                fieldMap.put("max", max);
            }

            // Page size comes from AppConfig.SIZE, and the current all/mine choice goes with every
            // page.
            fieldMap.put("size", AppConfig.SIZE);
            fieldMap.put("self", isSelf);
            Call<ResponseBody> call = mService.chats(fieldMap);
            mCallList.add(call);
            call.enqueue(new RetrofitCallBack<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject) {
                    // The response is parsed into the shared MainShowData before the adapter is
                    // told to redraw on the UI thread.
                    mData.parse(dataJsonObject);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject, int rspCode) {
                    // Only the failure and no-permission codes show a toast; other codes are
                    // silent.
                    switch (rspCode) {
                        case ResponseCode.CODE_FAILURE:
                            T.showShort(MainActivity.this, R.string.main_toast_getShow_failure);
                            break;
                        case ResponseCode.CODE_NO_PERMISSION:
                            T.showShort(MainActivity.this, R.string.toast_no_permission);
                            break;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call) {
                }

                @Override
                public void onFinal() {
                    // Ends both header and footer refresh indicators, whichever one started the
                    // request.
                    stopRefresh();
                }

            });
        }
    }

    /**
     * Type 1 is a like and type 2 a comment; any other type logs an error and returns before a
     * request is built.
     */
    private void requestReply(final int position, long receiver, String content, final int type, long chatId) {
        Map<String, Object> fieldMap = new HashMap<>();
        User user = UserDataManager.getInstance().getUser();
        if (user == null) {
            T.showShort(this, R.string.login_toast_account_error);
        } else {
            String tokenid = user.getToken();
            fieldMap.put("tokenId", tokenid);
            // For a comment, null content becomes an empty string and a receiver of 0 is left out,
            // so a top-level comment sends only tokenId, content, type and chatId.
            if (type == 2) {
                if (content == null) {
                    content = "";
                }
                if (receiver != 0) {
                    fieldMap.put("receiver", receiver);
                }
                fieldMap.put("content", content);
            } else if (type != 1) {
                Log.e("MainActivity", "点赞/回复未知类型");
                return;
            }
            fieldMap.put("type", type);
            fieldMap.put("chatId", chatId);
            Call<ResponseBody> call = mService.reply(fieldMap);
            // Kept in a final copy so the success callback can hand the sent text to replySuccess.
            final String finalContent = content;
            mCallList.add(call);
            call.enqueue(new RetrofitCallBack<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject) {
                    // The type chosen at the call decides whether success updates the like state
                    // or appends a reply at the same position.
                    if (type == 1) {
                        likeSuccess(position);
                    } else {
                        replySuccess(position, finalContent);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject, int rspCode) {
                    switch (rspCode) {
                        case ResponseCode.CODE_FAILURE:
                            // The failure toast names like or reply according to the type of this
                            // request.
                            T.showShort(MainActivity.this, type == 1 ? R.string.toast_like_failure : R.string.toast_reply_failure);
                            break;
                        case ResponseCode.CODE_NO_PERMISSION:
                            T.showShort(MainActivity.this, R.string.toast_no_permission);
                            break;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call) {

                }

            });
        }
    }

    /**
     * Example: a post with two likes and name_of_like "A,B" becomes three likes and "A,B,Me" when
     * the current user is Me.
     */
    private void likeSuccess(int position) {
        MainShowEntity data = mData.getItem(position);
        data.setIslike(true);
        int count = data.getNum_of_like();
        data.setNum_of_like(count + 1);
        // An empty liker list (parse gives "" when nobody liked) starts with the user's name alone,
        // so there is no leading comma.
        if (TextUtils.isEmpty(data.name_of_like)) {
            data.setName_of_like(UserDataManager.getInstance().getUser().getName());
        } else {
            data.setName_of_like(data.name_of_like + "," + UserDataManager.getInstance().getUser().getName());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the new reply locally from the current user and the receiver stored on the input
     * view, so it shows without reloading the feed.
     */
    private void replySuccess(int position, String content) {
        List<MainShowEntity> mDataList = mData.getList();
        MainShowEntity feed = mDataList.get(position);
        ArrayList<ReplyData> mReply = feed.getmReplys();
        // A feed without a reply list gets a new one, stored back on the item.
        if (mReply == null) {
            mReply = new ArrayList<>();
            feed.setmReplys(mReply);
        }
        ReplyData r = new ReplyData();
        r.setContent(content);
        r.setSender_name(UserDataManager.getInstance().getUser().getName());
        r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
        // The receiver is set only when nonzero, matching requestReply, which leaves a receiver of
        // 0 out of the request.
        if (mInputView.getReceiverId() != 0) {
            r.setReceiver_id(mInputView.getReceiverId());
            r.setReceiver_name(mInputView.getReceiverName());
        }
        // Reply time is the device's current local time in the form 2000-01-31 08:05:09.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(System.currentTimeMillis());
        r.setReply_time(dateString);
        mReply.add(r);
        // The reply count rises by one alongside the appended reply, so the count shown stays in
        // step with the list.
        feed.setNum_of_reply(feed.getNum_of_reply() + 1);
        feed.setName_of_like(feed.name_of_like);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes on the server by the post's id; with no user only a toast appears.
     */
    private void requestDeleteShow(long chatId) {
        User user = UserDataManager.getInstance().getUser();
        if (user == null) {
            T.showShort(this, R.string.login_toast_account_error);
        } else {
            String tokenid = user.getToken();
            Call<ResponseBody> call = mService.delete(tokenid, chatId);
            mCallList.add(call);
            call.enqueue(new RetrofitCallBack<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject) {
                    T.showShort(MainActivity.this, R.string.delete_success);
                    // Removes the post by its id, since a refresh in between may have moved it.
                    for (int i = 0; i < mData.getList().size(); i++) {
                        if (mData.getList().get(i).getMessage_id() == chatId) mData.getList().remove(i);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject dataJsonObject, int rspCode) {
                    switch (rspCode) {
                        case ResponseCode.CODE_FAILURE:
                            // The delete failure toast reuses the feed's load-failure string.
                            T.showShort(MainActivity.this, R.string.main_toast_getShow_failure);
                            break;
                        case ResponseCode.CODE_NO_PERMISSION:
                            T.showShort(MainActivity.this, R.string.toast_no_permission);
                            break;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call) {

                }

            });
        }
    }

    /**
     * Completes both indicators because a request may have been started from either the header or
     * the footer.
     */
    private void stopRefresh() {
        mRecycler.onFooterRefreshComplete();
        mRecycler.onHeaderRefreshComplete();
    }
}
