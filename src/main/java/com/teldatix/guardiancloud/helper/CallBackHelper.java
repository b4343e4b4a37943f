/*
 * Four callbacks for how an operation ends: success, error bytes, exception text or throwable.
 */
package com.teldatix.guardiancloud.helper;

public interface CallBackHelper {
	void onSuccess();
	void onError(byte[] response);
	void onException(String responseString);
	void onFailure(Throwable error);
}
