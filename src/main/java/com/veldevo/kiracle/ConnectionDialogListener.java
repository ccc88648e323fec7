/*
 * Callbacks run when the connection dialog is shown or dismissed.
 */
package com.veldevo.kiracle;

/**
 * ダイアログが表示/非表示になるタイミングで呼び出されるリスナー
 */
public interface ConnectionDialogListener {
	public void onDismiss();
	public void onShow();
}
