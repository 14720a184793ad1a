package com.beldelin.platform.fbsdk.libs.my_network_engine;

/**
 * A network request in flight, as the network engine holds it.
 */
public interface INetRequestHandle {

	/** True once the request has ended or was cancelled. */
	boolean idle();

	void cancel();
}
