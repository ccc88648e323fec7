/*
 * Stand-in for the billing SDK (com.veldevo.googleplay), which is not rebuilt: the receipt type
 * that OnGoogleBillingCompletedListener names. No purchase is ever made, so none is created.
 */
package com.veldevo.googleplay.billing.data;

public class BillingReceipt {
}
