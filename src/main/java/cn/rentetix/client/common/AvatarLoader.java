/*
 * Loads, with Glide, the server base URL joined with path into the view, centre-cropped and
 * cross-faded, showing placeholder until it arrives.
 */
package cn.rentetix.client.common;

import android.content.Context;
import android.widget.ImageView;

import cn.rentetix.client.config.ServerConfig;

import com.bumptech.glide.Glide;

/**
 * Loads an avatar stored on the server under the given path, with a placeholder until it arrives.
 */
public class AvatarLoader {

    public static void load(Context context, ImageView view, String path, int placeholder) {
        Glide.with(context)
                .load(ServerConfig.getRenteTixUrl() + path)
                .centerCrop()
                .crossFade()
                .placeholder(placeholder)
                .into(view);
    }
}
