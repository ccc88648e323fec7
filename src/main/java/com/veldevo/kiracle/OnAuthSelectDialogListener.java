/*
 * Receives one callback for each option of a selection dialog, plus one for cancelling it.
 */
package com.veldevo.kiracle;

public interface OnAuthSelectDialogListener {
	public void onCARRIER_REG();
	public void onGOOGLEPLAY_REG();
	public void onSMARTPASS_REG();
	public void onMEMBER();
	public void onFREEPLAY();
	public void onCANCEL();
}
