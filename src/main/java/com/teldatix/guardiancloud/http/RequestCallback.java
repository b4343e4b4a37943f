/*
 * Generic callback: typed data on success, an int result code on failure.
 */
package com.teldatix.guardiancloud.http;

public interface RequestCallback<T>
{
	void onSuccess(T data);

	void onFailed(int result);
}
