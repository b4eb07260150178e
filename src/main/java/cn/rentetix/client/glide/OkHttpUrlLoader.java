package cn.rentetix.client.glide;

import android.content.Context;

import b.x;

import com.bumptech.glide.d.a.c_2;
import com.bumptech.glide.d.c.d_2;
import com.bumptech.glide.d.c.l;
import com.bumptech.glide.d.c.m;

import java.io.InputStream;

/**
 * 用okHttp的方式来进行网络加载
 */
public class OkHttpUrlLoader implements l<d_2, InputStream> {
    private final x client;

    public OkHttpUrlLoader(x client) {
        this.client = client;
    }

    @Override
    public c_2<InputStream> getResourceFetcher(d_2 model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }

    public static class Factory implements m<d_2, InputStream> {
        /**
         * The volatile field and the second null check under the lock mean only one instance is
         * created. Other threads then see it fully built.
         */
        private static volatile x internalClient;
        private x client;

        private static x getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new x();
                    }
                }
            }
            return internalClient;
        }

        /**
         * The no-argument form falls back to that lazily created shared client.
         */
        public Factory() {
            this(getInternalClient());
        }

        public Factory(x client) {
            this.client = client;
        }

        @Override
        public l<d_2, InputStream> build(Context context, com.bumptech.glide.d.c.c_2 factory) {
            // Each call builds a new loader, and all of them share this factory's client.
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
