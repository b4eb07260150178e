/*
 * Shows a titled community-picking screen whose back button closes it and whose right button,
 * labelled "完成", calls onSubmit.
 */
package cn.rentetix.client.account.activity;

import android.os.Bundle;
import android.view.View;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;

public class PickCommunityActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_community);
        initViews();
    }

    private void initViews(){
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onBackClick() {
                finish();
                ActivityUtils.afterFinish(PickCommunityActivity.this);
            }

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                onSubmit();
            }
        });

        topBar.setCenterText("选择社区");

        topBar.setRightText("完成");
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled here; every click falls through to default.
        int id = v.getId();
        switch (id){
            default:
                break;
        }
    }

    /**
     * The body is empty, so pressing the right button has no effect.
     */
    private void onSubmit(){

    }
}
