/*
 * Builds one event report as a JSON object through chained setters, then commit posts it with
 * Volley through RequestDispatcher. Each setter goes through put, which logs and drops a field
 * that JSONObject refuses, so the chain never fails. commit takes the JSON text first, so setters
 * called afterwards don't change what was sent. The server's answer and any error are only logged.
 */
package cn.m4399.operate;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cn.m4399.operate.support.network.RequestDispatcher;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event sent as JSON {event, data, message, code} through the Volley queue. The report url is
 * the system property {@link #URL_PROPERTY}, read on each commit.
 */
class EventReport {

    /**
     * Read with System.getProperty on every commit, so setting it at run time redirects the next
     * report; when it is unset DEFAULT_URL is used.
     */
    static final String URL_PROPERTY = "operate.event_report_url";
    private static final String DEFAULT_URL = "https://stat.example/event/report";

    private final JSONObject json = new JSONObject();

    EventReport event(String event) {
        return put("event", event);
    }

    EventReport data(String data) {
        return put("data", data);
    }

    EventReport message(String message) {
        return put("message", message);
    }

    EventReport code(int code) {
        return put("code", code);
    }

    void commit() {
        // Taken once here and used by the body and both log lines, so all of them show the same
        // text.
        final String body = json.toString();
        final String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        RequestDispatcher.enqueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("Event reported: %s, %s", body, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.warn("Event report failed: %s, %s", body, error);
            }
        }) {
            // A StringRequest sends no JSON body by itself; these two overrides make the POST body
            // the event JSON.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return body.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Only reached if the runtime lacks UTF-8; the platform's default charset is
                    // then used.
                    return body.getBytes();
                }
            }
        });
    }

    private EventReport put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.warn("Event field %s dropped: %s", key, e.getMessage());
        }
        return this;
    }
}
