/*
 * Serves as both the loopj response handler for one HTTP request and the handle used to check or
 * cancel that request. The library RequestHandle is attached through the constructor or
 * setRequestHandle, and callers mark completion through setFinished. idle, cancel and isCancelled
 * all read the attached handle, so it must be set before any of them is called.
 */
package com.beldelin.platform.fbsdk.libs.my_custom_network_engine.http_engine.async_http_client;

import com.beldelin.platform.fbsdk.libs.my_network_engine.INetRequestHandle;
import com.beldelin.platform.fbsdk.libs.my_network_engine.http_engine.INetRequestIsCancelled;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

/**
 * 这里的说明，因为要实现INetRequestIsCancelled这个接口，entity需要无条件成员requestHandle，故本类多说明一个requestHandle
 */
public class HttpRequestHandleOfAsyncHttpClient extends AsyncHttpResponseHandler implements INetRequestHandle, INetRequestIsCancelled {
    private RequestHandle requestHandle;
    /**
     * Starts false, and only setFinished changes it, so idle reports completion only after a
     * caller has marked it.
     */
    private boolean isFinished = false;

    public HttpRequestHandleOfAsyncHttpClient() {
        super();
    }

    public HttpRequestHandleOfAsyncHttpClient(RequestHandle requestHandle) {
        super();
        this.requestHandle = requestHandle;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public void setRequestHandle(RequestHandle requestHandle) {
        this.requestHandle = requestHandle;
    }

    //------------------------------------------------------------------------------------------------
    // INetRequestHandle
    //------------------------------------------------------------------------------------------------

    @Override
    public boolean idle() {
        // When the request is marked finished, the handle is not consulted at all.
        return isFinished || requestHandle.isCancelled();
    }

    @Override
    public void cancel() {
        // Passing true lets the library interrupt a request that is already running.
        requestHandle.cancel(true);
    }

    //------------------------------------------------------------------------------------------------
    // INetRequestIsCancelled
    //------------------------------------------------------------------------------------------------

    @Override
    public boolean isCancelled() {
        return requestHandle.isCancelled();
    }
}
