/*
 * A single callback that runs when the footer is clicked.
 */
package com.veldevo.kiracle;

public interface OnFooterClickListener {

	void onClick();
}
