/*
 * Callback that reports a connection change as one integer status code.
 */
package com.elterio.callback;

public interface ConnectStatusCallBack {
	void connectStatus(int statusCode);
}
