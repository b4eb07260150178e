/*
 * Receives the share SDK's callbacks through IWXAPI, turns each response code into a success,
 * cancelled or failed event on EventBus, and then finishes. The launching intent and any later
 * intent delivered to a reused instance both go through handleIntent, and a ShareFinishedEvent
 * posted elsewhere also closes the activity.
 */
package cn.rentetix.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rentetix.client.event.ShareCancelledEvent;
import cn.rentetix.client.event.ShareFailedEvent;
import cn.rentetix.client.event.ShareFinishedEvent;
import cn.rentetix.client.event.ShareSuccessEvent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Hands the intent to the SDK, which calls back onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery when the instance is
        // reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareFinishedEvent event) {
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Every request type falls to default and is ignored.
        switch (baseReq.getType()) {
            default:
                return;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // ERR_OK and ERR_USER_CANCEL each get their own event, and any other code becomes
        // ShareFailedEvent. The activity finishes after posting in every case.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                EventBus.getDefault().post(new ShareSuccessEvent(1));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new ShareCancelledEvent(1));
                break;
            default:
                EventBus.getDefault().post(new ShareFailedEvent(1));
                break;
        }
        finish();
    }
}
