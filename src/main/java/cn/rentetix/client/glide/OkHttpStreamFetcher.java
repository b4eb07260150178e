/*
 * Fetches one GlideUrl as an InputStream with a blocking OkHttp call. loadData keeps the response
 * body and the wrapped stream in fields, and cleanup closes both, so cleanup must follow loadData
 * to release the connection. getId ties caching to the URL's cache key.
 */
package cn.rentetix.client.glide;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 用okHttp实现的DataFetcher
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl url;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public InputStream loadData(Priority options) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        // Copies each header attached to the GlideUrl onto the outgoing request.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        // Saved before the status check so cleanup can still close the body when a failed response
        // throws below.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        // OkHttp reports -1 here when the server gives no length; the value is passed with the raw
        // byte stream to the wrapper.
        long contentLength = responseBody.contentLength();
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        // Either field may still be null if loadData failed before assigning it, hence the
        // separate checks.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignored
            }
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    /**
     * The id comes from url.getCacheKey(), so models with an equal value share one id.
     */
    @Override
    public String getId() {
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
    }
}
