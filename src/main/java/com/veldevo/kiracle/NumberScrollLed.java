/*
 * Animates a counter whose digits roll from the old value to a new one. notifyChange stores the
 * difference in animOffset and startOffset and fills rollTimes with how far each digit must turn.
 * update moves animOffset toward zero every frame. draw uses the ratio animOffset/startOffset to
 * draw each digit between two glyphs. A change that arrives while animOffset is non-zero is
 * ignored; reset jumps straight to a value without animating.
 */
package com.veldevo.kiracle;


class NumberScrollLed {

	private int[] rollTimes = new int[10];
	private float animOffset = 0;

	private float startOffset = 0;
	private int currentValue = 0;
	
	public NumberScrollLed() {
		for (int ii = 0; ii < rollTimes.length; ++ii) rollTimes[ii] = 0;
	}

	public void update() {
		// The step is a fiftieth of the remaining offset, with a floor of 0.3, so large jumps
		// shrink quickly and small ones still finish. For example, an offset of 100 gives a step
		// of 2.
		final float spd = Math.max(Math.abs(animOffset / 50), 0.3f);
		if (animOffset > 0) {
			animOffset -= spd;
			if (animOffset < 0) animOffset = 0;
		}
		else if (animOffset < 0) {
			animOffset += spd;
			if (animOffset > 0) animOffset = 0;
		}
		
	}
	
	public void draw(int x, int y, int maxCyphers, boolean rightToLeft) {
		
		// stops at the first digit above the value's magnitude, except for zero
		for (int i = 0; i < maxCyphers && (currentValue >= Math.pow(10, i) || currentValue == 0); ++i) {	
			float cypher;
			if (startOffset != 0) {
				// Digit i's position is shifted back by the share of the roll still left, times
				// that digit's roll count. rollTimes stores the ones digit at index 9, so index
				// 10-i-1 holds digit i.
				cypher = currentValue / (int)Math.pow(10, i) - (animOffset / startOffset) * rollTimes[10 - i - 1];
			}
			else {
				cypher = currentValue / (int)Math.pow(10, i);
			}
			
			// Wraps the integer part into 0..9 and keeps the fraction; a negative result then gets
			// 10 added.
			cypher = (int)cypher % 10 + (cypher - (int)cypher);
			if (cypher < 0) cypher += 10;
			
			final int cypherAbove = ((int)(cypher + 1)) % 10;
			// For a fraction f, the upper digit shows its bottom f*16 rows and the lower digit is
			// pushed down f*16 pixels. For example, f=0.25 shows 4 rows of the next digit and 12
			// rows of the current one.
			final int yOffsetUp = (int)((1 - Math.abs(cypher - (int)cypher)) * 16);
			
			int dnX;
			if (rightToLeft) {
				dnX = x - (i + 1) * 16;
			}
			else {
				// Left-to-right layout counts positions from the leftmost digit, using the digit
				// count of the new value.
				dnX = x + (getNumCyphers() - i - 1) * 16;
			}

			if (16 - yOffsetUp > 0) {
				Main.get().DrawImage(Main.IMG_EFFECT,
									 Main.get().drawScoreCount(cypherAbove),
								     dnX, y,
								     Main.get().getResImageNumX(cypherAbove),
								     Main.get().getResImageNumY(cypherAbove) + yOffsetUp,
								     16, 16 - yOffsetUp,
								     Main.ANCHOR_CENTER);
			}
			
			
			final int cypherBelow = (int)cypher % 10;		
			final int yOffsetDn = (int)(Math.abs(cypher - (int)cypher) * 16);
			
			int dnY = y + yOffsetDn;
			if (16 - yOffsetDn > 0) {
				Main.get().DrawImage(Main.IMG_EFFECT,
									 Main.get().drawScoreCount(cypherBelow),
									 dnX, dnY,
									 Main.get().getResImageNumX(cypherBelow),
									 Main.get().getResImageNumY(cypherBelow),
									 16, 16 - yOffsetDn, Main.ANCHOR_CENTER);
			}
		}
	}
	
	public void notifyChange(int newValue) {
		if (animOffset == 0) {
			
			animOffset = newValue - currentValue;
			// Keeps the full difference so draw can compute how much of the roll remains.
			startOffset = (int)animOffset;

			int diffRest = (int)animOffset;
			
			int carry = 0;
			
			// per-digit roll counts, carrying into the next digit on overflow
			for (int i = 0; i < 10; ++i) {
				final int rollNum = diffRest + carry;
				rollTimes[10 - i - 1] = rollNum;
				// Carries when this digit plus the difference's digit passes 9. From 7 with a
				// difference of 15: 5+7=12 gives a carry, so the ones digit rolls 15 and the tens
				// digit rolls 1+1=2.
				if (diffRest % 10 + carry + currentValue / (int)Math.pow(10, i) %10 > 9) {
					carry = 1;
				}
				else {
					carry = 0;
				}
				diffRest = diffRest / 10;	
			}

			currentValue = newValue;
		}
	}

	public void reset(int value) {
		currentValue = value;
		for (int ii = 0; ii < rollTimes.length; ++ii) rollTimes[ii] = 0;

		animOffset = 0;
		startOffset = 0;
	}
	

	public int getCurrentStatus() {
		// Returns 2 when idle, 1 while counting up and 0 while counting down.
		int currentStat = 2;
		if (animOffset != 0) {
			if (animOffset > 0) currentStat = 1;
			else if (animOffset < 0) currentStat = 0;
		}
		return currentStat;		
	}
	
	public int getCurrentValue() {
		return currentValue;
	}
	
	public int getNumCyphers() {
		int n;
		if (currentValue == 0) {
			n = 1;
		}
		else {
			int pw = 1;		
			// Counts powers of ten up to the value. For 345, pw goes 10, 100, 1000, giving n=3. A
			// negative value skips the loop and returns 0.
			for (n = 0; pw <= currentValue; ++n) {
				pw = (int)Math.pow(10, n + 1);
			}
		}
		return n;
	}
};
