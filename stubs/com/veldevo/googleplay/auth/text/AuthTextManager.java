/*
 * Stand-in for the billing and sign-in SDK (com.veldevo.googleplay), which is not rebuilt: the texts
 * its dialogs show, each kept under the name of its setter.
 */
package com.veldevo.googleplay.auth.text;

import java.util.HashMap;

public class AuthTextManager {
	private static final AuthTextManager self = new AuthTextManager();
	private final HashMap<String, String> texts = new HashMap<String, String>();

	public static AuthTextManager get() {
		return self;
	}

	/** The text kept under a name such as "AuthSelectDialogTitle", or null. */
	public String getText(String name) {
		return texts.get(name);
	}

	public void setAuthSelectDialogTitle(String text) {
		texts.put("AuthSelectDialogTitle", text);
	}

	public void setAuthSelectDialogMessage(String text) {
		texts.put("AuthSelectDialogMessage", text);
	}

	public void setAuthSelectDialogMemberAu(String text) {
		texts.put("AuthSelectDialogMemberAu", text);
	}

	public void setAuthSelectDialogMemberDocomo(String text) {
		texts.put("AuthSelectDialogMemberDocomo", text);
	}

	public void setAuthSelectDialogCarrierAu(String text) {
		texts.put("AuthSelectDialogCarrierAu", text);
	}

	public void setAuthSelectDialogCarrierDocomo(String text) {
		texts.put("AuthSelectDialogCarrierDocomo", text);
	}

	public void setAuthSelectDialogGooglewallet(String text) {
		texts.put("AuthSelectDialogGooglewallet", text);
	}

	public void setAuthSelectDialogPlayTrial(String text) {
		texts.put("AuthSelectDialogPlayTrial", text);
	}

	public void setBillingInfoTitle(String text) {
		texts.put("BillingInfoTitle", text);
	}

	public void setAvatarInvalidDialogMessage(String text) {
		texts.put("AvatarInvalidDialogMessage", text);
	}

	public void setAvatarInvalidDialogButton(String text) {
		texts.put("AvatarInvalidDialogButton", text);
	}

	public void setBillingInfoAu(String text) {
		texts.put("BillingInfoAu", text);
	}

	public void setBillingInfoDocomo(String text) {
		texts.put("BillingInfoDocomo", text);
	}

	public void setBillingInfoGooglewallet(String text) {
		texts.put("BillingInfoGooglewallet", text);
	}

	public void setTrialInfoDialogMessage(String text) {
		texts.put("TrialInfoDialogMessage", text);
	}

	public void setTrialInfoDialogButton(String text) {
		texts.put("TrialInfoDialogButton", text);
	}

	public void setTrialInvalidDialogMessage(String text) {
		texts.put("TrialInvalidDialogMessage", text);
	}

	public void setTrialInvalidDialogPositiveButton(String text) {
		texts.put("TrialInvalidDialogPositiveButton", text);
	}

	public void setTrialInvalidDialogNegativeButton(String text) {
		texts.put("TrialInvalidDialogNegativeButton", text);
	}
}
