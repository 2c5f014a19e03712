/*
 * Static about screen: the layout holds all its content, and the three init hooks are left empty.
 * setTitle is the only setup. It fills the custom action bar with a back arrow that closes the
 * screen and a fixed title, and it hides the right button.
 */
package com.norvonix.iaishan.set;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;

public class AboutUsActivity extends BaseAppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

    @Override protected void initView() {

    }

    @Override protected void initData() {

    }

    @Override protected void setView() {

    }

    @Override protected void setTitle() {
        // The bar is only filled in when setCustomActionBar returns one.
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View actionView = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) actionView.findViewById(R.id.actionBar_btn_image_left);
            Button btn_right = (Button) actionView.findViewById(R.id.actionBar_btn_right);
            TextView title = (TextView) actionView.findViewById(R.id.actionBar_text_title);
            actionView.findViewById(R.id.actionbar_layout);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AboutUsActivity.this.finish();
                }
            });
            title.setText("关于爱山红云");
            // Hidden because this screen has no action for it.
            btn_right.setVisibility(View.GONE);
        }
    }
}
