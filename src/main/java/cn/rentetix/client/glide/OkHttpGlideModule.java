/*
 * Glide module that sends every GlideUrl-to-InputStream load through OkHttpUrlLoader and on to
 * OkHttpStreamFetcher, using one OkHttp client fetched once at registration.
 */
package cn.rentetix.client.glide;

import android.content.Context;

import cn.rentetix.client.net.LawyerHttp;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

/**
 * 用glide访问网络，注册自己的模型
 */
public class OkHttpGlideModule implements GlideModule {

    /**
     * Left empty, so Glide keeps its default cache, memory and decode settings.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    /**
     * Routes GlideUrl models to InputStream through the client from LawyerHttp.getOkHttpClient().
     */
    @Override
    public void registerComponents(Context context, Glide registry) {
        // 注册自定义的loader，用okHttp的方式来加载网络请求
        registry.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(LawyerHttp.getOkHttpClient()));
    }
}
