/*
 * Wraps one shared loopj AsyncHttpClient. post and get hand their arguments straight to that
 * client and return its RequestHandle. php_post adds typed parsing: it turns the response body
 * into the callback's declared type with fastjson, then calls onSuccess, or calls onFailed with
 * the HTTP status.
 */
package com.teldatix.guardiancloud;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.teldatix.guardiancloud.http.RequestCallback;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** The app's one HTTP client; answers arrive on the thread that made the request (the main thread). */
public class HttpUtil {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static RequestHandle post(Context context, String url, HttpEntity entity, String contentType,
                                     ResponseHandlerInterface responseHandler) {
        return client.post(context, url, entity, contentType, responseHandler);
    }

    public static RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return client.post(url, params, responseHandler);
    }

    public static RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
        return client.get(url, responseHandler);
    }

    /** Posts the form params and parses the answer into the callback's type (a BaseResponse). */
    public static <T> void php_post(String url, RequestParams params, final RequestCallback<T> callback) {
        // The target type is read from the callback's class. Its first generic interface must be
        // RequestCallback with a concrete type argument, as in an anonymous new
        // RequestCallback<BaseResponse<String>>() {...}. Otherwise the cast to ParameterizedType
        // fails before any request is sent.
        final Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                T response;
                try {
                    // The body is decoded as UTF-8 before parsing. A body that does not fit the
                    // type lands in the catch, so onFailed then receives the success status, such
                    // as 200, rather than an error code.
                    response = JSON.parseObject(new String(responseBody, "UTF-8"), type);
                } catch (Exception e) {
                    HealthDayLog.e("HttpUtil", "php_post " + url, e);
                    callback.onFailed(statusCode);
                    return;
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-2xx answers end here with their status code, and the
                // parsing step is skipped.
                callback.onFailed(statusCode);
            }
        });
    }
}
