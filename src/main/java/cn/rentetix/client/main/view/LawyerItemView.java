/*
 * A list row for one lawyer that shows the avatar, name, community and firm. bind stores the
 * Lawyer and fills the views, loading the avatar from the server with Glide. Tapping the phone
 * icon shows a notice instead of dialing, and that handler reads the stored lawyer, so bind must
 * run before any tap on the icon.
 */
package cn.rentetix.client.main.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.client.R;
import cn.rentetix.client.common.ToastUtils;
import cn.rentetix.client.config.ServerConfig;
import cn.rentetix.client.net.bean.Lawyer;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.bumptech.glide.Glide;

public class LawyerItemView extends RelativeLayout implements View.OnClickListener {
    private View rootView;
    private AvatarImageView avatarView;
    private TextView nameView;

    private TextView communityView;
    private TextView companyView;
    private ImageView phoneView;
    private Lawyer lawyer;

    private Context context;

    public LawyerItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        inflate(context, R.layout.view_lawyer_item, this);
        rootView = findViewById(R.id.item_root);
        avatarView = (AvatarImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.text_view_name);
        communityView = (TextView) findViewById(R.id.text_view_community);
        companyView = (TextView) findViewById(R.id.text_view_company);
        phoneView = (ImageView) findViewById(R.id.image_view_phone);

        phoneView.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the phone icon has a case here; it reads the bound lawyer's mobile number, so a tap
        // before bind throws a NullPointerException.
        switch (view.getId()) {
            case R.id.image_view_phone:
                showOutOfRangeToast(lawyer.lawMobileno);
                break;
        }
    }

    private void showOutOfRangeToast(String phoneNum) {
        // Shows a fixed Chinese notice saying the user's community is outside the pilot area and
        // asking the user to wait for it to open.
        ToastUtils.show(getContext(), "您所在的社区不在试点范围内，请耐心等待试点的开通");
    }

    public void bind(Lawyer lawyer) {
        this.lawyer = lawyer;
        // The avatar URL is the server base URL joined to the lawyer's relative head path; the
        // default avatar shows until the image arrives.
        Glide
            .with(getContext())
            .load(ServerConfig.getRenteTixUrl() + lawyer.lawHead)
            .placeholder(R.drawable.icon_default_avatar)
            .centerCrop()
            .crossFade()
            .into(avatarView);

        nameView.setText(lawyer.lawName);
        communityView.setText(lawyer.communityName);
        companyView.setText(lawyer.lawCompany);

    }
}
