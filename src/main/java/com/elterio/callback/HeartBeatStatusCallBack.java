/*
 * Callback that reports a stopped heartbeat with an integer type.
 */
package com.elterio.callback;

public interface HeartBeatStatusCallBack {
	void heartBeatStop(int type);
}
