/*
 * Collects a new password twice during registration and hands it on to PersonalInfoActivity. Each
 * edit to either field re-runs updateNextButtonState, which enables the next button only for
 * matching, non-empty entries, so onClick can forward the first entry without checking it again.
 * The screen stays open under the next one and closes on back or when a LoginEvent is posted.
 */
package cn.rentetix.client.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ActivityUtils;
import cn.rentetix.client.common.BaseActivity;
import cn.rentetix.client.common.CommonTopBarView;
import cn.rentetix.client.common.view.InputEditTextView;
import cn.rentetix.client.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBarView;

    private InputEditTextView password1View;
    private InputEditTextView password2View;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        initViews();

        // Paired with the unregister in onDestroy; while registered, a LoginEvent finishes this
        // screen on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消注册
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

    private void initViews() {
        // 标题栏
        topBarView = (CommonTopBarView) findViewById(R.id.v_top_bar);
        // Only the back action does anything; left, right and center taps are ignored.
        topBarView.setOnBarClickedListener(new CommonTopBarView.OnBarClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onBackClick() {
                finish();
                ActivityUtils.afterFinish(SetPasswordActivity.this);
            }
        });
        topBarView.setCenterText("注册");

        // 密码输入框
        password1View = (InputEditTextView) findViewById(R.id.view_password_1);
        password2View = (InputEditTextView) findViewById(R.id.view_password_2);

        // 下一步按钮
        nextButton = (TextView) findViewById(R.id.text_view_next);

        password1View.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password1View.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });

        password2View.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password2View.setAfterTextChangedListener(new InputEditTextView.AfterTextChangedListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });

        // 启动500毫秒后弹出输入法
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first password field is focused before the keyboard is requested, because
                // showSoftInput targets that view.
                password1View.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(password1View.getEditText(), 0);
            }
        }, 500);

        nextButton.setOnClickListener(this);

        // Runs once with both fields empty, so the next button stays disabled until the entries
        // match.
        updateNextButtonState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_next:
                // 下一步
                navigateToPersonalInfo();
                break;
        }
    }

    private void navigateToPersonalInfo() {
        Intent intent = new Intent(this, PersonalInfoActivity.class);
        // Passes the first entry as typed under the "password" extra; unlike
        // ResetPasswordActivity, no minimum length is enforced here.
        intent.putExtra("password", password1View.getContent());
        // This activity is not finished, so going back from the next screen returns here.
        startActivity(intent);
    }

    private void updateNextButtonState() {
        // For example, "abc" and "abc" enable the next button, while "abc" and "abd", or either
        // field empty, disable it.
        if (!TextUtils.isEmpty(password1View.getContent()) && !TextUtils.isEmpty(password2View.getContent())
                && password1View.getContent().equals(password2View.getContent())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }
}
