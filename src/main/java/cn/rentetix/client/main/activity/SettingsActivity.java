/*
 * Settings screen that shows a version label and a logout entry. Logout clears UserSession, opens
 * AccountActivity, posts LogoutEvent on the default bus and closes this screen.
 */
package cn.rentetix.client.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.account.activity.AccountActivity;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;

    private TextView versionText;

    private TextView logoutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initViews();
        showVersion();
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.BarClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
                ActivityUtils.onFinishActivity(SettingsActivity.this);
            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onRightSecondClicked() {

            }
        });
        topBar.setCenterText("设置");
        topBar.setRightVisible(false);

        versionText = (TextView) findViewById(R.id.text_view_version_name);
        logoutText = (TextView) findViewById(R.id.text_view_logout);

        logoutText.setOnClickListener(this);
    }

    private void showVersion() {
        // The version shown is a fixed string, not one read from the installed package.
        versionText.setText("2.6.0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_logout:
                logout();
                break;
            default:
                break;
        }
    }

    private void logout() {
        // The session is cleared first, so the account screen starts and the event is posted with
        // no stored session.
        UserSession.getInstance().clear(this);

        startActivity(new Intent(this, AccountActivity.class));
        EventBus.getDefault().post(new LogoutEvent());

        // Closing after startActivity removes the settings screen from the back stack, behind the
        // newly opened account screen.
        finish();
    }
}
