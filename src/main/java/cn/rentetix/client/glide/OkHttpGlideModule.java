package cn.rentetix.client.glide;

import android.content.Context;

import cn.rentetix.client.net.LawyerHttp;

import com.bumptech.glide.d.c.d_2;
import com.bumptech.glide.e.a_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.j;

import java.io.InputStream;

/**
 * 用glide访问网络，注册自己的模型
 */
public class OkHttpGlideModule implements a_2 {

    /**
     * Left empty, so the builder's defaults stay in effect.
     */
    @Override
    public void applyOptions(Context context, j builder) {
    }

    /**
     * Routes d_2 models to InputStream through the client from LawyerHttp.getOkHttpClient().
     */
    @Override
    public void registerComponents(Context context, i_2 registry) {
        // 注册自定义的loader，用okHttp的方式来加载网络请求
        registry.a(d_2.class, InputStream.class,
                new OkHttpUrlLoader.Factory(LawyerHttp.getOkHttpClient()));
    }
}
