/*
 * Reports a billing result and carries the receipt on success.
 */
package com.veldevo.kiracle;

import com.veldevo.googleplay.billing.data.BillingReceipt;

public interface OnGoogleBillingCompletedListener {
	public void onSucceeded(BillingReceipt receipt);
	public void onFailed();
}
