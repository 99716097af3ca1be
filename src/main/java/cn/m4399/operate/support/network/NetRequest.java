/*
 * Builds a GET through chained setters, runs it on Env.executor(), and posts the AlResult to the
 * main looper. get maps any 2xx status to success. Any other status is a failure that carries the
 * error stream's body. An IOException gives a failure with no response at all.
 */
package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.Env;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.AlResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP GET on a worker thread. The answer comes on the main looper: success with the
 * response on 2xx; otherwise a failure carrying the response, or only a message when nothing
 * answered.
 */
public class NetRequest {

    /**
     * Applies to connecting and to each read separately, so a stalled server fails after 15 s of
     * silence.
     */
    private static final int TIMEOUT_MS = 15000;

    private String url;
    private boolean useCaches = true;

    public static NetRequest create() {
        return new NetRequest();
    }

    public NetRequest url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Whether a cached answer may stand in for the server's; a probe such as a domain check passes
     * false so that only a fresh answer counts.
     */
    public NetRequest flag(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    public void execute(final ResultCallback<NetResponse> callback) {
        // Bound to the main looper whichever thread calls execute, so the callback always runs on
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Env.executor().execute(new Runnable() {
            @Override
            public void run() {
                final AlResult<NetResponse> result = get();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    private AlResult<NetResponse> get() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(useCaches);
            connection.setRequestProperty("User-Agent", NetworkConfig.userAgent());
            int code = connection.getResponseCode();
            // For example, 204 succeeds, while 304 or 404 fail with the response kept.
            boolean ok = code >= 200 && code < 300;
            NetResponse response = new NetResponse(code,
                    read(ok ? connection.getInputStream() : connection.getErrorStream()));
            // The message is the reason phrase the server sent with its status line.
            return new AlResult<>(ok ? AlResult.OK : AlResult.BAD, ok, connection.getResponseMessage(), response);
        } catch (IOException e) {
            Logger.warn("GET %s failed: %s", url, e.getMessage());
            // There is no response here, so callers must check data() for null. String.valueOf
            // turns a null exception message into the text null.
            return new AlResult<>(AlResult.BAD, false, String.valueOf(e.getMessage()), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails; get's finally releases the connection
            // itself.
            in.close();
        }
    }
}
