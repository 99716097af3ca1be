/*
 * Sends Volley requests through one shared queue that is made on the first enqueue. Because
 * enqueue is synchronized, first calls on different threads still make only one queue.
 */
package cn.m4399.operate.support.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import cn.m4399.operate.Env;

/**
 * The library's one Volley queue, made with the app context on first use.
 */
public final class RequestDispatcher {

    private static RequestQueue queue;

    private RequestDispatcher() {
    }

    public static synchronized <T> Request<T> enqueue(Request<T> request) {
        if (queue == null) {
            queue = Volley.newRequestQueue(Env.appContext());
        }
        // Volley's add hands back the request it was given, so callers can keep it and cancel it
        // later.
        return queue.add(request);
    }
}
