/*
 * Shows a contact list with a search box, a letter side bar for jumping to sections, and a call
 * button on each row. initData loads the contacts once into MailData, which sorts them by first
 * letter. Typing filters them by name into searchList, which the adapter then shows. After each
 * load or search, setListview rebuilds the side bar letters and the map from each letter to its
 * first row, both taken from the list on screen, so side bar jumps and call positions index the
 * same list the adapter holds.
 */
package com.norvonix.iaishan.MailList;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.T;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MailListActivity extends BaseAppCompatActivity implements
        OnQuickSideBarTouchListener ,MailAdapter.CallBack{
    private MailService mService;
    private MailData data=new MailData();
    private MailAdapter adapter;

    private QuickSideBarView quickSideBarView;
    private ListView listView;
    private EditText editText;
    /**
     * Filtered contacts, kept in the order of the full list, so they stay sorted by first letter
     * as the adapter's headers need.
     */
    private ArrayList<MailEntity> searchList=new ArrayList<>();

    /**
     * Maps each letter on the side bar to the row where its section starts in the list now shown.
     */
    private HashMap<String, Integer> letters = new HashMap<>();
    private RelativeLayout layout_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list);

    }

    @Override
    protected void initView() {
        editText= (EditText) findViewById(R.id.search_edit_text);
        layout_progress = (RelativeLayout)findViewById(R.id.include_progress);
        quickSideBarView = (QuickSideBarView) findViewById(R.id.quickSideBarView);
        listView=(ListView)findViewById(R.id.teacher_xlist);
        adapter=new MailAdapter(this,data.getList(),this);
        listView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        layout_progress.setVisibility(View.VISIBLE);
        mService=mRetrofit.create(MailService.class);
        Call<ResponseBody> call = mService.getUserList(
                UserDataManager.getInstance().getUser().getToken());
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject jsonObject) {
                // Parsing appends and sorts, and the side bar is built only after the list holds
                // data.
                data.analysis(jsonObject);
                adapter.notifyDataSetChanged();
                setListview();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject jsonObject, int error) {
                // A failure that has a response shows a message; a failure with no response,
                // below, shows nothing.
                T.showShort(MailListActivity.this, R.string.server_error);
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {

            }

            @Override
            public void onFinal() {
                // The progress layout is hidden whatever the outcome.
                layout_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Entries are sorted, so the first occurrence is the start of each letter's section. For
     * example, with letters A, A, B, A maps to 0 and B to 2. The letters come from the list now
     * shown (the search results while the search text is not blank); earlier ones are dropped.
     */
    private void setListview() {
        ArrayList<MailEntity> shown = shownList();
        ArrayList<String> customLetters = new ArrayList<>();
        letters.clear();
        for (int i = 0; i < shown.size(); i++) {
            String s = shown.get(i).firstLetter;
            if (!customLetters.contains(s)) {
                customLetters.add(s);
                letters.put(s, i);
            }
        }
        // The side bar holds only letters present in the shown list, in sorted order.
        quickSideBarView.setLetters(customLetters);
    }

    @Override
    protected void setView() {
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The blank test trims, but the match uses the untrimmed text, so "Li " with a
                // trailing space matches only names that contain that space.
                String temp=s.toString();
                if(temp.trim().length()!=0){
                    searchList.clear();
                    // The results are rebuilt from the full list each time, so deleting characters
                    // widens them again. Matching is a case-sensitive substring test.
                    for (MailEntity item :data.getList()){
                        if(item.name.contains(temp)){
                            searchList.add(item);
                        }
                    }
                    adapter.setList(searchList);
                    adapter.notifyDataSetChanged();
                }else {
                    // Blank text gives the full list back to the adapter.
                    adapter.setList(data.getList());
                    adapter.notifyDataSetChanged();
                }
                // Runs on both branches, so the side bar always matches the list just set on the
                // adapter.
                setListview();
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
            view.findViewById(R.id.actionbar_layout);

            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);

            title.setText(R.string.mail);
            btn_right.setVisibility(View.GONE);
            btn_left.setOnClickListener(new OnTwiceLimitClickListener() {
                @Override
                public void onClicked(View v) {
                    finish();
                }
            });
        }

    }


    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // A letter with no contact in the shown list is ignored, so the view does not move.
        if (letters.containsKey(letter)) {
            listView.setSelection(letters.get(letter));
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
    }

    /** the adapter shows the search results while the search text is not blank */
    private ArrayList<MailEntity> shownList() {
        // Uses the same trimmed-blank test as afterTextChanged, so it picks the same list that was
        // handed to the adapter.
        return editText.getText().toString().trim().length() != 0 ? searchList : data.getList();
    }

    @Override
    public void callPhone(int posintion) {
        ArrayList<MailEntity> shown = shownList();
        // The adapter's position indexes the shown list, so a search result row dials its own
        // contact, not the one at that index in the full list.
        String phone=shown.get(posintion).phone;
        // From Android 6.0 on, the call starts only if CALL_PHONE is already granted; otherwise
        // the tap does nothing. Older versions grant the permission at install time, so the call
        // goes ahead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }
}
