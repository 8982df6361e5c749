/*
 * Builds Volley requests against a fixed API base URL and decodes each JSON response body with
 * Gson into the class given at construction. Params go into the query string for GET and into
 * getParams for other methods. A 10-second retry policy is applied to every request. The session
 * cookie makes a round trip: parseNetworkResponse stores any Set-Cookie value in preferences, and
 * getHeaders sends it back on later requests. Results reach the caller's listeners or, with the
 * listener-free constructors, the request's own onResponse and onErrorResponse.
 */
package ru.briberia.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ru.briberia.android.managers.PrefsManager;

public class CustomRequest<T> extends Request<T> implements Response.Listener<T>, Response.ErrorListener {

    /**
     * The literal "release" never equals "stage", so the second, HTTPS base is the one used, and
     * every url passed to a constructor is relative to it.
     */
    public static final String serverUrl = "release".equals("stage") ? "http://staging.example/api/v2/" : "https://api.example/api/v2/";

    private Response.Listener<T> listener;

    private final Class<T> clazz;
    private final Map<String, String> params;

    public CustomRequest(int method, String url, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Only GET puts params in the URL, while other methods send them through getParams. Null
        // params add no "?", so the URL is just the base plus the relative path.
        super(method, serverUrl + url + (method == Request.Method.GET && params != null ? "?" + paramsToQuery(params) : ""), errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.params = params;

        // Replaces Volley's stored policy with the one getRetryPolicy builds; the delegating
        // constructors repeat the call with the same settings.
        setRetryPolicy(getRetryPolicy());
    }

    private static String paramsToQuery(Map<String, String> params) {

        String query = (params == null ? "" : "");

        if(params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Each pair ends with "&", so {q: "a b"} gives "q=a+b&", in the map's key
                // iteration order. A null value becomes the text "null" through String.valueOf in
                // encodeQueryPart.
                query += encodeQueryPart(key) + "=" + encodeQueryPart(value) + "&";
            }
        }

        return query;
    }

    private static String encodeQueryPart(String part) {
        try {
            return URLEncoder.encode(String.valueOf(part), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(part);
        }
    }

    public CustomRequest(int method, String url, Class<T> clazz) {
        this(method, url, null, clazz);

        setRetryPolicy(getRetryPolicy());
    }

    public CustomRequest(int method, String url, Map<String, String> params, Class<T> clazz) {
        this(method, url, params, clazz, null, null);

        // Without listeners the request handles its own results: both Volley listeners point at
        // this object, so a subclass's onResponse and onErrorResponse overrides receive them.
        listener = this;
        setErrorListener(this);

        setRetryPolicy(getRetryPolicy());
    }

    public CustomRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, null, clazz, listener, errorListener);

        setRetryPolicy(getRetryPolicy());
    }

    public void setListener(Response.Listener<T> listener) {
        this.listener = listener;
    }

    // Volley has no setter for the error listener, so the private field is replaced through reflection
    public void setErrorListener(Response.ErrorListener errorListener){
        try {
            Field field = Request.class.getDeclaredField("mErrorListener");
            field.setAccessible(true);
            field.set(this, errorListener);

        } catch (NoSuchFieldException x) {
            x.printStackTrace();
        } catch (IllegalArgumentException x) {
            x.printStackTrace();
        } catch (IllegalAccessException x) {
            x.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(T response) {}

    @Override
    public void onErrorResponse(VolleyError error) {}

    @Override
    public RetryPolicy getRetryPolicy() {
        // Each call returns a new policy with a 10000 ms initial timeout, up to 2 retries and
        // Volley's default backoff multiplier.
        return new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> customHeaders = super.getHeaders();
        Map<String, String> newHeaders    = new HashMap<String, String>();
        newHeaders.putAll(customHeaders);

        String cookieStr = PrefsManager.getString("app_user_prefs", "sessionId");

        // The session id saved by parseNetworkResponse is attached as a cookie only when it is
        // non-empty.
        if(cookieStr.length() > 0)
            newHeaders.put("cookie", cookieStr);

        newHeaders.put("X-CLIENT-VERSION", "and2.1.3");

        return newHeaders;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params != null ? params : super.getParams();
    }

    @Override
    protected void deliverResponse(T response) {
        try {
            // An IllegalStateException from the listener is printed and swallowed, so it does not
            // propagate out of Volley's delivery.
            listener.onResponse(response);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;

        try {
            Map<String, String> headers = response.headers;

            if(headers.containsKey("Set-Cookie")) {
                // The whole Set-Cookie value replaces the stored session id, which getHeaders
                // attaches to every later request built from this class.
                PrefsManager.save("app_user_prefs", "sessionId", headers.get("Set-Cookie"));
            }

            String json = new String(response.data, HttpHeaderParser.parseCharset(headers));

            // The charset comes from the response headers. Any failure, from decoding the text
            // through Gson mapping to clazz, becomes a ParseError, so Volley routes it to the
            // error listener.
            result = Response.success(new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
