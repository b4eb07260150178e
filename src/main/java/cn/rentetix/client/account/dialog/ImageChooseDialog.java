/*
 * Bottom dialog offering the album, the camera or cancel. A tap closes it and posts
 * AlbumClickedEvent or CameraClickedEvent on the default EventBus for whatever screen listens;
 * cancel only closes it.
 */
package cn.rentetix.client.account.dialog;

import android.content.Context;
import android.view.View;

import cn.rentetix.client.R;
import cn.rentetix.client.common.view.BottomDialog;
import cn.rentetix.client.event.AlbumClickedEvent;
import cn.rentetix.client.event.CameraClickedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Where a new avatar comes from: the album or the camera.
 */
public class ImageChooseDialog extends BottomDialog implements View.OnClickListener {

    public ImageChooseDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_image_choose;
    }

    @Override
    public void initContent(View contentView) {
        contentView.findViewById(R.id.text_view_album).setOnClickListener(this);
        contentView.findViewById(R.id.text_view_camera).setOnClickListener(this);
        contentView.findViewById(R.id.text_view_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before posting, so a listener that opens the camera or album starts with the
        // dialog already gone.
        dismiss();
        if (v.getId() == R.id.text_view_album) {
            EventBus.getDefault().post(new AlbumClickedEvent());
        } else if (v.getId() == R.id.text_view_camera) {
            EventBus.getDefault().post(new CameraClickedEvent());
        }
    }
}
