/*
 * A single query on whether a network request has been cancelled.
 */
package com.beldelin.platform.fbsdk.libs.my_network_engine.http_engine;

public interface INetRequestIsCancelled {

	boolean isCancelled();
}
