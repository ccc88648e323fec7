/*
 * Reports how a request ended: success with a code and body, failure, or timeout.
 */
package com.veldevo.kiracle;

public interface OnConnectionFinishedListener {
	public void onSucceeded(int httpCode, byte[] httpResult);
	public void onFailed(int httpStatus);
	public void onTimeOut(int httpStatus);
}
