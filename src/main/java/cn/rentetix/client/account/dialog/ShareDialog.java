/*
 * Sends the bitmap given to setBitmap to WeChat as an image message with a scaled thumbnail; the
 * tapped entry chooses a chat or the moments, and cancel only closes the dialog. setBitmap must
 * come before a share tap, because onClick reads the bitmap.
 */
package cn.rentetix.client.account.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.view.BottomDialog;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares the poster image to a WeChat chat or to the WeChat moments; WeChat answers through
 * WXEntryActivity.
 */
public class ShareDialog extends BottomDialog implements View.OnClickListener {

    private Bitmap bitmap;

    public ShareDialog(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_share;
    }

    @Override
    public void initContent(View contentView) {
        contentView.findViewById(R.id.text_view_share_session).setOnClickListener(this);
        contentView.findViewById(R.id.text_view_share_timeline).setOnClickListener(this);
        contentView.findViewById(R.id.text_view_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.text_view_cancel) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is 120 pixels wide and keeps the aspect ratio: a 600x900 poster gives
        // 120x180; max(1, …) keeps a zero width from dividing by zero.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true);
        message.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time stamp makes each request's transaction tag distinct.
        req.transaction = "poster" + System.currentTimeMillis();
        req.message = message;
        req.scene = v.getId() == R.id.text_view_share_timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        // sendReq returns false when the request was not handed to WeChat, and the user gets a
        // toast.
        if (!api.sendReq(req)) {
            ToastUtils.show(getContext(), "分享失败，请确认已安装微信");
        }
    }
}
