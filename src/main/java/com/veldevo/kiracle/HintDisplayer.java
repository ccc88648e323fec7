/*
 * Keeps up to four hint markers, each a grid position (x, y) with an id, plus a visibility flag.
 * The methods take the instance to change as parameter p instead of using this.
 */
package com.veldevo.kiracle;

class HintDisplayer {

	/**
	 * hint_x, hint_y and hint_id are parallel arrays, so slot i of each describes the same hint.
	 */
	int[]	hint_x	= new int[4];
	int[]	hint_y	= new int[4];
	int[]	hint_id	= new int[4];
	int		frame;
	boolean	isVisible;

	public HintDisplayer() {

		for (int i = 0; i < 4; i++) {
			hint_x[i] = 0;
			hint_y[i] = 0;
			hint_id[i] = 0;
			frame = 0;
			isVisible = false;
		}
	}

	/**
	 * index must be 0 to 3 or the array store throws ArrayIndexOutOfBoundsException, and an
	 * existing hint in that slot is overwritten.
	 */
	void hintDisplayer_addHint(final HintDisplayer p, final int index, final int x, final int y,
			final int id) {

		p.hint_x[index] = x;
		p.hint_y[index] = y;
		p.hint_id[index] = id;
	}

	void hintDisplayer_drawHints(final HintDisplayer p) {

		if (!p.isVisible) {

		}
	}

	public void hintDisplayer_setVisible(final HintDisplayer p, final boolean bVis) {

		p.isVisible = bVis;
	}

	/**
	 * Moves each hint along with its cell when two cells swap: with a hint at (2,3), swapping
	 * (2,3) and (4,3) moves it to (4,3). The else-if stops the same hint from being moved back,
	 * and slots never filled stay at (0,0), so they follow any swap that touches (0,0).
	 */
	void hintDisplayer_notifySwap(final HintDisplayer p, final int x1, final int y1, final int x2,
			final int y2) {

		for (int i = 0; i < 4; i++) {
			if (p.hint_x[i] == x1 && p.hint_y[i] == y1) {
				p.hint_x[i] = x2;
				p.hint_y[i] = y2;
			} else if (p.hint_x[i] == x2 && p.hint_y[i] == y2) {
				p.hint_x[i] = x1;
				p.hint_y[i] = y1;
			}
		}
	}
}
