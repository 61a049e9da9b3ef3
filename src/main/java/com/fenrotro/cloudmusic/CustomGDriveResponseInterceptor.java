/*
 * Implements OkHttp's Interceptor interface so it can be added to a client chain.
 */
package com.fenrotro.cloudmusic;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CustomGDriveResponseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) {
        return null;
    }
}
