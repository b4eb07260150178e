/*
 * Registration dialog where the user toggles any of nine category tags and submits them for a
 * trip. On submit, the selected tags are encoded as a 12-character string of 0s and 1s, and a
 * head/body JSON request is built with the session's device, time and user data. That JSON text is
 * signed with the session token and sent through LawyerHttp.userSign. The response callback shows
 * the outcome, and on the success code it posts a UserSignEvent and dismisses the dialog. A
 * Builder supplies the title and trip number before the dialog is shown.
 */
package cn.rentetix.client.main.dialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.rentetix.client.R;
import cn.rentetix.client.common.DateUtils;
import cn.rentetix.client.common.DeviceUtils;
import cn.rentetix.client.common.SignUtils;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.common.UserSession;
import cn.rentetix.client.event.UserSignEvent;
import cn.rentetix.client.net.LawyerHttp;
import cn.rentetix.client.net.json.UserSignResponseJson;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Built through Builder.create, which sets params; onCreate reads params.title, so the dialog must
 * not be shown without them.
 */
public class UserSignDialog extends Dialog implements View.OnClickListener {

    private Params params;
    private TextView titleView;
    private TextView doneView;

    private View bottomContainer;

    private TextView tagLegalLecture;
    private TextView tagLegalConsult;
    private TextView tagMediation;
    private TextView tagTraining;
    private TextView tagMaterials;
    private TextView tagLegalAid;
    private TextView tagDrafting;
    private TextView tagSystem;
    private TextView tagOther;

    /**
     * tagViews lists the nine tag views for lookup. selectedTagViews holds the tags now selected;
     * membership in this set is the real selection state, and the colours only mirror it.
     */
    private ArrayList<View> tagViews = new ArrayList<>();
    private HashSet<View> selectedTagViews = new HashSet<>();

    protected UserSignDialog(Context context) {
        super(context, R.style.dialog);
    }

    private void setParams(Params params) {
        this.params = params;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_baoming);
        setWindowLayout();
        initViews();
    }

    /**
     * Same 80%-width centered window as the count dialog. Cancelling is left on, and a tap outside
     * closes the dialog without submitting.
     */
    public void setWindowLayout(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0,0,0,0);
        params.width =(int)(0.8 * getScreenWidth(getContext()));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.setCanceledOnTouchOutside(true);
    }

    private int getScreenWidth(Context ctx){
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tv_title);
        // The done button is the only submit trigger.
        doneView = (TextView)findViewById(R.id.tv_done);

        titleView.setText(params.title);
        titleView.setBackgroundDrawable(createTopRoundedDrawable(getContext(), 4, 0xFFFFFFFF));

        doneView.setOnClickListener(this);


        bottomContainer = findViewById(R.id.rl_bottom_container);

        bottomContainer.setBackgroundDrawable(createBottomRoundedDrawable(getContext(), 4, 0xFFFFFFFF));

        // The nine tag views are looked up by id; each is given a click listener, a number and a
        // place in tagViews below.
        tagLegalLecture = (TextView)findViewById(R.id.text_view_tag_falvjiangzuo);
        tagLegalConsult = (TextView)findViewById(R.id.text_view_tag_falvzixun);
        tagMediation = (TextView)findViewById(R.id.text_view_tag_tiaojiejiufen);
        tagTraining = (TextView)findViewById(R.id.text_view_tag_peixungugan);
        tagMaterials = (TextView)findViewById(R.id.text_view_tag_fafangziliao);
        tagLegalAid = (TextView)findViewById(R.id.text_view_tag_falvyuanzhu);
        tagDrafting = (TextView)findViewById(R.id.text_view_tag_daixiewenzhu);
        tagSystem = (TextView)findViewById(R.id.text_view_tag_wanshanzhidu);
        tagOther = (TextView)findViewById(R.id.text_view_tag_qita);

        tagLegalLecture.setOnClickListener(this);
        tagLegalConsult.setOnClickListener(this);
        tagMediation.setOnClickListener(this);
        tagTraining.setOnClickListener(this);
        tagMaterials.setOnClickListener(this);
        tagLegalAid.setOnClickListener(this);
        tagDrafting.setOnClickListener(this);
        tagSystem.setOnClickListener(this);
        tagOther.setOnClickListener(this);


        // These numbers 1 to 9 are the positions that buildTypeCode writes into the type code, so
        // changing them changes the code sent to the server.
        tagLegalLecture.setTag(Integer.valueOf(1));
        tagLegalConsult.setTag(Integer.valueOf(2));
        tagMediation.setTag(Integer.valueOf(3));
        tagTraining.setTag(Integer.valueOf(4));
        tagMaterials.setTag(Integer.valueOf(5));
        tagLegalAid.setTag(Integer.valueOf(6));
        tagDrafting.setTag(Integer.valueOf(7));
        tagSystem.setTag(Integer.valueOf(8));
        tagOther.setTag(Integer.valueOf(9));


        // Only views added here can be toggled, because toggleTag matches the clicked view against
        // this list.
        tagViews.add(tagLegalLecture);
        tagViews.add(tagLegalConsult);
        tagViews.add(tagMediation);
        tagViews.add(tagTraining);
        tagViews.add(tagMaterials);
        tagViews.add(tagLegalAid);
        tagViews.add(tagDrafting);
        tagViews.add(tagSystem);
        tagViews.add(tagOther);
    }


    /**
     * Finds the clicked view by identity in tagViews, so a view outside the list changes nothing.
     * A selected tag goes back to dark text and the hollow background; an unselected one gets
     * white text and the filled background.
     */
    private void toggleTag(View v) {
        for(View view : tagViews) {
            if(view == v) {
                TextView tv = (TextView)view;
                if(selectedTagViews.contains(view)) {
                    tv.setTextColor(0xff333333);
                    tv.setBackgroundResource(R.drawable.selector_tag_hollow_btn);
                    selectedTagViews.remove(view);
                    // continue skips the selecting branch, so a tap on a selected tag only
                    // deselects it.
                    continue;
                }
                tv.setTextColor(0xffffffff);
                tv.setBackgroundResource(R.drawable.selector_tag_btn);
                selectedTagViews.add(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The nine tag ids all lead to toggleTag, and the done button leads to submit.
        switch(v.getId()) {
            case R.id.tv_done:
                submit();
                break;
            case R.id.text_view_tag_daixiewenzhu:
                toggleTag(v);
                break;
            case R.id.text_view_tag_fafangziliao:
                toggleTag(v);
                break;
            case R.id.text_view_tag_falvjiangzuo:
                toggleTag(v);
                break;
            case R.id.text_view_tag_falvyuanzhu:
                toggleTag(v);
                break;
            case R.id.text_view_tag_falvzixun:
                toggleTag(v);
                break;

            case R.id.text_view_tag_peixungugan:
                toggleTag(v);
                break;

            case R.id.text_view_tag_qita:
                toggleTag(v);
                break;
            case R.id.text_view_tag_tiaojiejiufen:
                toggleTag(v);
                break;
            case R.id.text_view_tag_wanshanzhidu:
                toggleTag(v);
                break;
            default:
                break;
        }
    }

    private void submit() {


        String tripType = buildTypeCode();

        // With no tag selected the code stays all zeros and has no "1", so a toast asks for a
        // category and nothing is sent.
        if(!tripType.contains("1")) {
            ToastUtils.show(getContext(), "请选择种类");
            return;
        }


        // The date and time are taken at submit time from DateUtils, and the device id and token
        // are read from the current context and session.
        String busDate = DateUtils.getCurrentDate();
        String deviceId = DeviceUtils.getDeviceId(getContext());
        String busTime = DateUtils.getCurrentTime();
        String token = UserSession.getInstance().getToken(getContext());

        String appVersion = "1.0";
        // JSONObject(true) keeps keys in insertion order, so both toJSONString calls below give
        // the same text and the signature matches the body that is sent.
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject(true);
        com.alibaba.fastjson.JSONObject head = new com.alibaba.fastjson.JSONObject(true);
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject(true);

        head.put("busDate", busDate);
        // tranCode "USR0220" is the transaction code placed in the request head.
        head.put("tranCode", "USR0220");
        head.put("deviceId", deviceId);
        head.put("appVersion", appVersion);
        head.put("busTime", busTime);

        // The body carries the signed-in user's id.
        body.put("userId", UserSession.getInstance().getUserId(getContext()));
        // tripNo comes from Builder.setTripNo and is null if that setter was not called.
        body.put("tripNo", params.tripNo);
        body.put("tripType", tripType);


        json.put("head", head);
        json.put("body", body);


        String jsonStr = json.toJSONString();
        // The signature covers the whole serialized request, head and body, together with the
        // token.
        String sign = SignUtils.sign(jsonStr, token);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json.toJSONString());

        // The token and signature go with the request body, and the callback below handles the
        // reply.
        LawyerHttp.getInstance().userSign(createSignCallback(),token, sign, requestBody);
    }


    /**
     * A new Observer is made for each submit, so taps on done in quick succession each send a
     * request and each get their own callback.
     */
    private Observer<UserSignResponseJson> createSignCallback() {
        return  new Observer<UserSignResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                // A network or parse error shows a failure toast and leaves the dialog open so the
                // user can try again.
                ToastUtils.show(getContext(), "报名失败");
            }

            @Override
            public void onNext(UserSignResponseJson response) {
                onSignResponse(response);
            }

            public void onSignResponse(UserSignResponseJson response) {
                // A response with error code "GRN00000" posts UserSignEvent and closes the dialog
                // even when tranStt is not "0". Any other response shows the failure and leaves
                // the dialog open.
                if(response != null && response.head != null && "GRN00000".equals(response.head.errorCode)) {
                    if("0".equals(response.body.tranStt)) {
                        ToastUtils.show(getContext(), "报名成功");
                    } else {
                        ToastUtils.show(getContext(), "报名失败");
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserSignEvent());
                    dismiss();
                } else {
                    ToastUtils.show(getContext(), "报名失败");
                }
            }
        };

    }


    // Each selected tag marks its position in the 12-digit code; the last tag marks the final digit.
    private String buildTypeCode() {
        // Worked example: tag 3 gives "001000000000", and tag 9 sets index 11 to give
        // "000000000001"; both together give "001000000001". Indexes 8 to 10 are never set by any
        // tag.
        String typeCode = "000000000000";

        // The set's iteration order does not matter, because each tag writes its own position and
        // only ever writes "1".
        for(View v : selectedTagViews) {
            Integer index = (Integer)v.getTag();
            if(index != null) {
                int idx = index;
                if(idx != 9) {
                    // For tag numbers 1 to 8, the character at index idx − 1 is replaced: the
                    // prefix before it, then "1", then the rest from index idx on.
                    typeCode = typeCode.substring(0, idx - 1) + "1" + typeCode.substring(idx, typeCode.length());
                } else {
                    typeCode = typeCode.substring(0, typeCode.length() - 1) + "1";
                }


                char c = typeCode.charAt(idx - 1);

            }
        }

        return typeCode;
    }

    /**
     * Collects the title and trip number into one Params object that create hands to the dialog.
     */
    public static class Builder {

        private final Params params;

        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        /**
         * title must not be null, because toString is called on it straight away.
         */
        public Builder setTitle(CharSequence title) {
            params.title = title.toString();
            return this;
        }

        public Builder setTripNo(String tripNo) {
            params.tripNo = tripNo;
            return this;
        }

        /**
         * The dialog shares this builder's Params, so later setter calls still reach the dialog
         * until onCreate reads them.
         */
        public UserSignDialog create() {
            UserSignDialog dialog = new UserSignDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }

    }

    /**
     * Without setters, title and tripNo stay null.
     */
    private static class Params {
        public Context context;
        public String  title;
        public String tripNo;
    }


    private Drawable createRoundRectDrawable(float[] radius, int color) {
        RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    private Drawable createTopRoundedDrawable(Context context, int dp, int color) {
        int px = dpToPx(context, dp);
        // The x/y radius pairs run top-left, top-right, bottom-right, bottom-left; here only the
        // top corners are rounded.
        float[] radius = {px, px, px, px, 0, 0, 0, 0};
        return createRoundRectDrawable(radius, color);
    }

    private Drawable createBottomRoundedDrawable(Context context, int dp, int color) {
        int px = dpToPx(context, dp);
        // The mirror of the title shape: only the bottom-right and bottom-left corners are
        // rounded.
        float[] radius = {0, 0, 0, 0, px, px, px, px};
        return createRoundRectDrawable(radius, color);
    }

    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up, e.g. 4 dp at density 3.0 gives 12.5, which
        // becomes 12 px.
        return (int) (dp * scale + 0.5f);
    }
}
