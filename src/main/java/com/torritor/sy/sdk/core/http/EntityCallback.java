/*
 * Base Retrofit callback that unwraps the body for a subclass's onResponse(T). A non-2xx status, a
 * null body or an exception thrown by the subclass is routed to onFailure, which by default only
 * logs it along with the request URL.
 */
package com.torritor.sy.sdk.core.http;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit 回调：成功时交出实体；HTTP 错误、空实体或 onResponse(T) 抛出的异常都转到 onFailure
 */
public abstract class EntityCallback<T> implements Callback<T> {
    private static final String TAG = "sy-http";

    public abstract void onResponse(T entity) throws Exception;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // A successful status with no body also counts as failure; an HTTP 204, for example,
        // yields "HTTP 204" plus the URL.
        if (!response.isSuccessful() || body == null) {
            onFailure(call, new IllegalStateException("HTTP " + response.code() + " " + call.request().url()));
            return;
        }
        try {
            onResponse(body);
        } catch (Exception e) {
            // Exceptions from the subclass, such as a null dereference while reading content, end
            // here instead of escaping the callback.
            onFailure(call, e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "request failure: " + call.request().url(), t);
    }
}
