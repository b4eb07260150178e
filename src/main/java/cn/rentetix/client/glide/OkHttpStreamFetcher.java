package cn.rentetix.client.glide;

import b.aa;
import b.ac;
import b.ad;
import b.x;

import com.bumptech.glide.d.a.c_2;
import com.bumptech.glide.d.c.d_2;
import com.bumptech.glide.i.b_2;
import com.bumptech.glide.k;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 用okHttp实现的c_2
 */
public class OkHttpStreamFetcher implements c_2<InputStream> {
    private final x client;
    private final d_2 url;
    private InputStream stream;
    private ad responseBody;

    public OkHttpStreamFetcher(x client, d_2 url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public InputStream loadData(k options) throws IOException {
        aa.a_2 requestBuilder = new aa.a_2().br(url.gr());
        // Every header held by the url is copied onto the request.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            requestBuilder.K(headerEntry.getKey(), headerEntry.getValue());
        }
        aa request = requestBuilder.qe();
        ac response = client.a(request).oP();
        // Keeps the body before the status check, so cleanup can still close it when the request
        // fails.
        responseBody = response.qi();
        if (!response.qg()) {
            throw new IOException("Request failed with code: " + response.qf());
        }

        long contentLength = responseBody.pc();
        stream = b_2.a(responseBody.qo(), contentLength);
        return stream;
    }

    /**
     * Closes the stream first, then the body. Either may be null if loadData threw early.
     */
    @Override
    public void cleanup() {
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
     * The id comes from url.gt(), so models with an equal value share one id.
     */
    @Override
    public String getId() {
        return url.gt();
    }

    @Override
    public void cancel() {
    }
}
