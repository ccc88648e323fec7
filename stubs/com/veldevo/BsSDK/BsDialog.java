/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK): the engine's in-game
 * confirmation, shown as an AlertDialog. The answer is kept until the game reads it.
 */
package com.veldevo.BsSDK;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

public class BsDialog {
	public static final int CAPTION_TITLE = 1;
	public static final int CAPTION_MESSAGE = 2;
	public static final int ANSWER_YES = 8;
	public static final int ANSWER_NO = 32;

	private final Context context;
	private final HashMap<Integer, String> captions = new HashMap<Integer, String>();
	private int answer = 0;

	public BsDialog(Context context) {
		this.context = context;
	}

	/** Key 1 title, 2 message, 8 yes button, 32 no button. */
	public void setItemCaption(int key, String caption) {
		captions.put(key, caption);
	}

	/** Shows the confirmation; the stand-in has one kind of dialog, whatever the number. */
	public void doShowDialog(int dialogNo) {
		answer = 0;
		new AlertDialog.Builder(context)
				.setTitle(captions.get(CAPTION_TITLE))
				.setMessage(captions.get(CAPTION_MESSAGE))
				.setPositiveButton(captions.get(ANSWER_YES), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answer = ANSWER_YES;
					}
				})
				.setNegativeButton(captions.get(ANSWER_NO), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answer = ANSWER_NO;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						answer = ANSWER_NO;
					}
				})
				.show();
	}

	/** The answer (8 yes, 32 no) once, then 0 until the next one. */
	public int getResult() {
		int result = answer;
		answer = 0;
		return result;
	}
}
