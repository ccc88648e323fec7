/*
 * Lets the player type a name and a mail address into a dialog prefilled from the "prize"
 * preferences, and stores both when OK is pressed. Main polls isInputShowing to leave its name
 * change state once the dialog closes.
 */
package com.veldevo.kiracle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The prize settings: the player's name and mail, typed in a dialog and kept in SharedPreferences.
 */
public class PrizeManager {
	private static final PrizeManager self = new PrizeManager();
	private static final String PREFS    = "prize";
	private static final String KEY_NAME = "name";
	private static final String KEY_MAIL = "mail";

	private Activity m_activity;
	private AlertDialog m_inputDialog;

	public static PrizeManager get() {
		return self;
	}

	public void initialize(Activity activity) {
		m_activity = activity;
	}

	/** Shows the name and mail input, filled with what is saved; OK saves both. */
	public void executeInputNameAndMail(int mode) {
		// The fields start with the stored values, or empty when nothing is saved.
		final SharedPreferences prefs = m_activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final EditText name = new EditText(m_activity);
		name.setHint(R.string.prize_name);
		name.setText(prefs.getString(KEY_NAME, ""));
		final EditText mail = new EditText(m_activity);
		mail.setHint(R.string.prize_mail);
		mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mail.setText(prefs.getString(KEY_MAIL, ""));

		LinearLayout layout = new LinearLayout(m_activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(name);
		layout.addView(mail);

		m_inputDialog = new AlertDialog.Builder(m_activity)
			.setTitle(R.string.prize_title)
			.setView(layout)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit()
						.putString(KEY_NAME, name.getText().toString())
						.putString(KEY_MAIL, mail.getText().toString())
						.apply();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	/** True while the input is open. */
	public boolean isInputShowing() {
		// False before the first dialog is opened and after it closes.
		return m_inputDialog != null && m_inputDialog.isShowing();
	}
}
