/*
 * A Volley request that POSTs error reports as JSON to a fixed statistics URL. reportErrors nests
 * its arguments as {"Msgs": {<appId>: {"onekey_report_error": [...]}}}, taking the app id from
 * OneKeyManager, and passes the request to RequestDispatcher. The body is the UTF-8 bytes of that
 * JSON, sent with a JSON content type and the network user agent. The reply is decoded as text and
 * only logged, and errors are only printed.
 */
package cn.m4399.operate;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import cn.m4399.operate.account.onekey.main.OneKeyManager;
import cn.m4399.operate.support.network.NetworkConfig;
import cn.m4399.operate.support.network.RequestDispatcher;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportRequest extends Request<String> {

    /**
     * The whole payload; getBody serialises it on each call, and a null value gives a null body.
     */
    JSONObject requestBody;

    private static final String REPORT_URL = "https://stat.example/trace/com.example.quicklogin/v1.0/android/";
    private static final String ENCODING = "utf-8";

    public ErrorReportRequest(JSONObject jsonObject) {
        // Failures are only printed, so no caller learns that a report did not arrive.
        super(Method.POST, REPORT_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        this.requestBody = jsonObject;
    }

    public static void reportErrors(JSONObject... msgArray) {
        try {
            JSONArray array = new JSONArray();
            // Placing each element at index i keeps the argument order; a call with no arguments
            // still sends an empty array.
            for (int i = 0; i < msgArray.length; i++) {
                array.put(i, msgArray[i]);
            }
            JSONObject body = new JSONObject().put("Msgs", new JSONObject().put(OneKeyManager.instance().appId(),
                    new JSONObject().put("onekey_report_error", array)));
            RequestDispatcher.enqueue(new ErrorReportRequest(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getBody() {
        return getRequestBodyBytes();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", NetworkConfig.userAgent());
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers, falling back to the platform
            // default if that name is unsupported.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Runs only on a successful response and just logs the sent body and the reply.
        Logger.debug("****** [report exception] %s", requestBody);
        Logger.debug("****** [report exception] %s", response);
    }

    private byte[] getRequestBodyBytes() {
        try {
            // Encodes with ENCODING; if the encoding is unsupported, Volley logs it and the
            // request is sent without a body.
            return requestBody != null ? requestBody.toString().getBytes(ENCODING) : null;
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, ENCODING);
            return null;
        }
    }
}
