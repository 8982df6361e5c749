/*
 * Narrows CustomRequest so that each concrete request must supply its own success and error
 * handling, because the parent's two empty callbacks are redeclared abstract here. With the
 * constructors that take no listeners, the parent registers the request itself as both Volley
 * listeners, so these overrides receive the results.
 */
package ru.briberia.android.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public abstract class AbstractCustomRequest<T> extends CustomRequest<T> {

    public AbstractCustomRequest(int method, String url, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, params, clazz, listener, errorListener);
    }

    public AbstractCustomRequest(int method, String url, Class<T> clazz) {
        super(method, url, clazz);
    }

    public AbstractCustomRequest(int method, String url, Map<String, String> params, Class<T> clazz) {
        super(method, url, params, clazz);
    }

    public AbstractCustomRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
    }

    @Override
    public abstract void onResponse(T response);

    @Override
    public abstract void onErrorResponse(VolleyError error);
}
