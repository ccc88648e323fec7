/*
 * Copies localized strings from the app's resources into the shared AuthTextManager, covering its
 * authentication selection, billing info, avatar and trial dialog texts. It also publishes the
 * subscription item name and the Base64-encoded public key as constants. The texts are filled only
 * when initialize runs with an Activity that can resolve the resource ids.
 */
package com.veldevo.kiracle;

import android.app.Activity;

import com.veldevo.googleplay.auth.text.AuthTextManager;

public class NewUserAuthConfig {

	/**
	 * Subscription product id, public and static so other classes can refer to it.
	 */
	public static final String SubscriptionItemName ="kiracle_price_500";

	public static final String Base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


	public static void initialize(Activity activity)
	{

		// Every value below is looked up through the activity's getString, so each text follows
		// the device's current locale at the time of the call.
		AuthTextManager atm = AuthTextManager.get();

		atm.setAuthSelectDialogTitle(activity.getString(R.string.auth_select_dialog_title));
		atm.setAuthSelectDialogMessage(activity.getString(R.string.auth_select_dialog_message));
		atm.setAuthSelectDialogMemberAu(activity.getString(R.string.auth_select_dialog_member_au));
		atm.setAuthSelectDialogMemberDocomo(activity.getString(R.string.auth_select_dialog_member_docomo));
		atm.setAuthSelectDialogCarrierAu(activity.getString(R.string.auth_select_dialog_carrier_au));
		atm.setAuthSelectDialogCarrierDocomo(activity.getString(R.string.auth_select_dialog_carrier_docomo));
		atm.setAuthSelectDialogGooglewallet(activity.getString(R.string.auth_select_dialog_googlewallet));
		atm.setAuthSelectDialogPlayTrial(activity.getString(R.string.auth_select_dialog_play_trial));

		atm.setBillingInfoTitle(activity.getString(R.string.billing_info_title));

		atm.setAvatarInvalidDialogMessage(activity.getString(R.string.avatar_invalid_dialog_message));
		atm.setAvatarInvalidDialogButton(activity.getString(R.string.avatar_invalid_dialog_button));

		atm.setBillingInfoAu(activity.getString(R.string.billing_info_au));
		atm.setBillingInfoDocomo(activity.getString(R.string.billing_info_docomo));
		atm.setBillingInfoGooglewallet(activity.getString(R.string.billing_info_googlewallet));

		atm.setTrialInfoDialogMessage(activity.getString(R.string.trial_info_dialog_message));
		atm.setTrialInfoDialogButton(activity.getString(R.string.trial_info_dialog_button));

		// The trial-invalid dialog takes one message and two button labels, positive and negative.
		atm.setTrialInvalidDialogMessage(activity.getString(R.string.trial_invalid_dialog_message));
		atm.setTrialInvalidDialogPositiveButton(activity.getString(R.string.trial_invalid_dialog_positive_button));
		atm.setTrialInvalidDialogNegativeButton(activity.getString(R.string.trial_invalid_dialog_negative_button));
	}
}
