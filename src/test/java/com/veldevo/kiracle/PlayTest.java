/*
 * Tests the game rules and the board's parts: a full game driven by taps on cells, the zoom that
 * enlarges touched jewels, suspending and resuming, and the TezumariChecker that decides whether
 * any clear is still possible. It also tests the smaller pieces the checker and the score display
 * use. Board tests replace the jewel map with lay before tapping, so every outcome follows from a
 * known layout, and they run frames to let swaps, clears and falls play out. The checker and
 * helper classes are also built directly on 126-cell boards of 14 rows by 9, whose top 4 rows lie
 * above the 10 visible ones.
 */
package com.veldevo.kiracle;

import static com.veldevo.kiracle.GameTestSupport.frames;
import static com.veldevo.kiracle.GameTestSupport.startGame;
import static com.veldevo.kiracle.GameTestSupport.tapCell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.veldevo.BsSDK.BsSoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/** Lays single jewels on the bottom rows of a board, colour digits 1-5 or '.', top row first. */
	static void lay(int[] map, int[] id, String... rows) {
		Arrays.fill(map, 0);
		Arrays.fill(id, 0);
		for (int r = 0; r < rows.length; r++) {
			for (int col = 0; col < rows[r].length(); col++) {
				// Rows are laid at the bottom of the board. With three rows on the 14-row board,
				// row r lands on board row 11 + r, so the third row starts at index 13 * 9 = 117.
				int i = (Main.BOARD_H - rows.length + r) * Main.BOARD_W + col;
				char c = rows[r].charAt(col);
				map[i] = c == '.' ? 0 : Main.jewelOfColor(c - '0');
				// Each jewel's id is its own index shifted left by 4, so laid jewels have distinct
				// ids.
				id[i] = c == '.' ? 0 : i << 4;
			}
		}
	}

	static int colorAt(int col, int row) {
		// The colour sits in the bits from 20 up, and the unsigned shift keeps a set top bit from
		// making the colour negative.
		return Main.jewel_map[row * Main.BOARD_W + col] >>> 20;
	}

	@Test
	public void aWholeGameSwapsClearsScoresAndEndsWhenNoClearIsLeft() {
		kiracle activity = GameTestSupport.start();
		startGame();
		assertEquals(Main.STATE_PLAY, Main._v[0]);
		assertEquals("play track", 5, BsSoundManager.getBGM());
		int filled = 0;
		for (int i = 0; i < Main.jewel_map.length; i++) filled += Main.jewel_map[i] != 0 ? 1 : 0;
		// All 10 visible rows of 9 are filled at the start, 90 jewels.
		assertEquals("the visible rows are full", 90, filled);

		lay(Main.jewel_map, Main.jewel_id,
			"1........",
			"2........",
			"3111.....");
		// Swapping (0,11) and (0,12) exchanges colours 1 and 2 without a clear. Saving is
		// impossible while the swap runs and possible again after it.
		tapCell(0, 11);
		tapCell(0, 12);
		assertEquals(0, Main.m_gameSavePossible);
		frames(3);
		assertEquals(2, colorAt(0, 11));
		assertEquals(1, colorAt(0, 12));
		assertEquals("four of colour 1 stay reachable", Main.STATE_PLAY, Main._v[0]);
		assertEquals(1, Main.m_gameSavePossible);
		assertEquals(0, Main.get().m_score);

		// Swapping the 1 down into the bottom row makes four 1s in a row, which clear for 40
		// points and make the device vibrate.
		tapCell(0, 12);
		tapCell(0, 13);
		frames(2);
		assertEquals(40, Main.get().m_score);
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// After the fall, column 0 holds a 2 over a 3 at the bottom. With only those two jewels
		// left no clear remains, so the game is over and the LED settles on the final score.
		frames(20);
		assertEquals("the others fell", 2, colorAt(0, 12));
		assertEquals(3, colorAt(0, 13));
		assertEquals(0, colorAt(1, 13));
		assertEquals(Main.STATE_GAMEOVER, Main._v[0]);
		assertEquals("the LED shows the final score", Main.get().m_score, Main.get().m_scoreLed.getCurrentValue());
		assertEquals("and has stopped rolling", 2, Main.get().m_scoreLed.getCurrentStatus());

		// After 80 more frames the game returns to the title and its track.
		frames(80);
		assertEquals(Main.STATE_TITLE, Main._v[0]);
		assertEquals("title track", 1, BsSoundManager.getBGM());
	}

	@Test
	public void withTheZoomOnATouchOnAnEnlargedNeighbourSwapsIt() {
		GameTestSupport.start();
		startGame();
		// Turns on the zoom directly rather than through the option dialog.
		Main.get().bigTouchJewels.setFlag(1);
		lay(Main.jewel_map, Main.jewel_id,
			"1........",
			"2........",
			"3........");
		tapCell(0, 11);
		frames(3);
		// Three frames after the selection the zoom is fully enlarged, at 88 against the 48 of a
		// cell.
		assertEquals(88, Main.get().bigTouchJewels.getSize());
		// row 13's centre lies inside the enlarged row 12
		tapCell(0, 13);
		// The tap therefore swaps rows 11 and 12, and row 13 keeps its 3.
		assertEquals(2, colorAt(0, 11));
		assertEquals(1, colorAt(0, 12));
		assertEquals(3, colorAt(0, 13));
	}

	@Test
	public void aSuspendedGameResumesWithItsBoardAndScore() {
		kiracle activity = GameTestSupport.start();
		startGame();
		lay(Main.jewel_map, Main.jewel_id, "12345....", "54321....");
		Main.get().m_score = 120;
		int[] board = Main.jewel_map.clone();
		// Requesting a save makes the game store the board on the next frame and leave to the
		// title.
		Main.m_gameSaveState = 1;
		frames(1);
		assertEquals(Main.STATE_TITLE, Main._v[0]);
		// Clearing the map shows that the board coming back is read from the stored save, not kept
		// in memory.
		Arrays.fill(Main.jewel_map, 0);

		startGame();
		assertEquals(Main.STATE_PLAY, Main._v[0]);
		assertArrayEquals(board, Main.jewel_map);
		assertEquals(120, Main.get().m_score);
		assertNull(activity.getSharedPreferences("kiracle", Context.MODE_PRIVATE).getString("save_board", null));
	}

	@Test
	public void theCheckerFindsEachWayToClearAndHintsIt() {
		int[] map = new int[126];
		int[] id = new int[126];
		TezumariChecker checker = new TezumariChecker(id, map, Main.jewel_res_cnt_tbl, Main.jewel_neighbourgh_list);

		lay(map, id, "..1.1....", "1222221..");
		// False means a clear is still possible, and the hint then holds the jewels that make it.
		// Here those are the two 1s on top and the two below, at columns 0, 2, 4 and 6, sorted
		// because their order is not fixed.
		assertFalse("four smalls of colour 1 in one flow", checker.tezumari_performCheck(checker));
		int[] hintX = checker.hintDisplayer.hint_x.clone();
		Arrays.sort(hintX);
		assertArrayEquals(new int[] { 0, 2, 4, 6 }, hintX);

		// visible row 0 (the top) is fixed: its jewels count as big blocks
		lay(map, id, "..1......", "..2......", "..2......", "..2......", "..2......",
				"..2......", "..2......", "..2......", "..2......", "111......");
		// Ten laid rows fill the whole visible board; the hint starts at the row-0 jewel, column 2
		// of row 0.
		assertFalse("three smalls and a row-0 jewel", checker.tezumari_performCheck(checker));
		assertEquals(2, checker.hintDisplayer.hint_x[0]);
		assertEquals(0, checker.hintDisplayer.hint_y[0]);
		// A repeated check on the same checker must give the same answer, so no state may carry
		// over from the previous check.
		assertFalse("a second check on the same checker", checker.tezumari_performCheck(checker));

		lay(map, id, ".11......", ".22......", ".22......", ".22......", ".22......",
				".22......", ".22......", ".22......", ".22......", "11.......");
		assertFalse("two smalls and two row-0 jewels", checker.tezumari_performCheck(checker));

		lay(map, id, "111......", "222......", "222......", "222......", "222......",
				"222......", "222......", "222......", "222......", "1........");
		assertFalse("one small and three linked row-0 jewels", checker.tezumari_performCheck(checker));

		lay(map, id, "12.......", "2........");
		// True means no clear is left: one 1 and two 2s cannot make one.
		assertTrue("one small of each colour", checker.tezumari_performCheck(checker));
		String[] topOnly = new String[10];
		Arrays.fill(topOnly, ".........");
		topOnly[0] = "1111.....";
		lay(map, id, topOnly);
		// Four 1s in row 0 alone give no clear.
		assertTrue("no small: row 0 only", checker.tezumari_performCheck(checker));
		String[] apart = new String[10];
		// Odd rows hold 5 jewels and even rows 4, in alternate columns, for 25 + 16 = 41; none
		// touches another, so each forms its own flow.
		for (int r = 0; r < 10; r++) apart[r] = r == 0 ? "........." : r % 2 == 1 ? "1.1.1.1.1" : ".1.1.1.1.";
		lay(map, id, apart);
		assertTrue("41 singles apart, each its own flow", checker.tezumari_performCheck(checker));
	}

	@Test
	public void aBigBlockSkipsNeighboursOffTheBoard() {
		TezumariChecker checker = new TezumariChecker(new int[126], new int[126], Main.jewel_res_cnt_tbl, Main.jewel_neighbourgh_list);
		BigBlock block = new BigBlock(checker);
		block.pattern = 1;
		block.originIdx = 4 * 9;			// visible row 0, left edge
		// Directions run left, below, right, then 3 for the end of the list. -2 marks a neighbour
		// off the board and -1 the end.
		assertEquals("left: off the board", -2, block.bigBlock_getNeighbourgh(block, 0, 0, 0, 0));
		assertEquals("below", 5 * 9, block.bigBlock_getNeighbourgh(block, 1, 0, 0, 0));
		assertEquals("right", 4 * 9 + 1, block.bigBlock_getNeighbourgh(block, 2, 0, 0, 0));
		// The x and y getters give the visible position of the last neighbour returned, column 1
		// of row 0.
		assertEquals(1, block.bigBlock_getNeighbourgh_x(block));
		assertEquals(0, block.bigBlock_getNeighbourgh_y(block));
		assertEquals("end", -1, block.bigBlock_getNeighbourgh(block, 3, 0, 0, 0));
		block.originIdx = 4 * 9 + 8;		// right edge
		assertEquals(4 * 9 + 7, block.bigBlock_getNeighbourgh(block, 0, 0, 0, 0));
		assertEquals("right: off the board", -2, block.bigBlock_getNeighbourgh(block, 2, 0, 0, 0));
		// With isbmap 1, direction 1 from index 44 returns 53, one row of 9 further on.
		assertEquals("board index for isbmap != 0", 8, block.bigBlock_getNeighbourgh(block, 1, 1, 0, 0) - 9);
	}

	@Test
	public void neighbourghMapKeepsTwoSignsOnlyAfterAFirst() {
		NeighbourghMap signs = new NeighbourghMap();
		signs.neighbourghMap_reset(signs);
		// A false sign set before any true sign is dropped; once a true sign is set, both signs
		// are kept.
		signs.neighbourghMap_setSign(signs, 2, 3, 5, false);
		assertEquals(-1, signs.neighbourghMap_getSign(signs, 2, 3, true));
		assertEquals(-1, signs.neighbourghMap_getSign(signs, 2, 3, false));
		signs.neighbourghMap_setSign(signs, 2, 3, 3, true);
		signs.neighbourghMap_setSign(signs, 2, 3, 5, false);
		assertEquals(3, signs.neighbourghMap_getSign(signs, 2, 3, true));
		assertEquals(5, signs.neighbourghMap_getSign(signs, 2, 3, false));
	}

	@Test
	public void aFlowCountsEverySmallButKeepsFourSamples() {
		Flow flow = new Flow(null);
		// Six jewels of colour 2 at x 0 to 5 are all counted, but only four are kept as samples,
		// and sample 3 is the fourth one added, at x 3.
		for (int x = 0; x < 6; x++) flow.flow_addSmallBlockOfColor(flow, 2, x, 7);
		assertEquals(6, flow.blockNumofColor[2]);
		assertEquals(3, flow.flow_getSmallBlockOfColor(flow, 2, 3).x);
		assertEquals(4, flow.smallBlockSample[2].length);
	}

	@Test
	public void theScoreLedRollsEachDigitWithItsCarry() throws Exception {
		NumberScrollLed led = new NumberScrollLed();
		// The LED has ten digits. A change to 1000 rolls only the lowest four: the thousands digit
		// once, and each lower digit more times as it passes its carries.
		led.reset(10);
		led.notifyChange(1000);
		assertEquals("rolling up", 1, led.getCurrentStatus());
		Field field = NumberScrollLed.class.getDeclaredField("rollTimes");
		field.setAccessible(true);
		int[] rolls = (int[]) field.get(led);
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 1, 10, 99, 990 }, rolls);
		led.notifyChange(5000);
		// A change made while rolling is not taken yet, so the target still reads 1000.
		assertEquals("a change while rolling waits", 1000, led.getCurrentValue());
		// Updates the LED up to 300 times, until it reaches status 2, settled.
		for (int i = 0; i < 300 && led.getCurrentStatus() != 2; i++) led.update();
		assertEquals("settled", 2, led.getCurrentStatus());
		led.notifyChange(900);
		// Changing to a lower value rolls down, which is status 0.
		assertEquals("rolling down", 0, led.getCurrentStatus());
		assertEquals(4, led.getNumCyphers() + 1);
	}

	@Test
	public void anEnlargedJewelIsHitOnlyInsideItsEnlargedSquare() {
		GameTestSupport.start();
		Main game = Main.get();
		BigTouchJewels zoom = new BigTouchJewels();
		// Forced straight into the fully enlarged state, so no frames are needed.
		zoom.setToFinishedState(BigTouchJewels.ANIM_ENLARGE);
		int left = game.getGameDefBlockPosX() + game.getJewelDispX() + 5 * 48 + 20;	// right neighbour of column 4
		int top = game.getGameDefBlockPosY() + 10 * 48 - 8 - 192 - 20;
		// The enlarged square is 88 wide and both of its edges count as outside: left + 1 and left
		// + 87 hit, while left and left + 88 miss.
		assertTrue(zoom.collisionCheck(4, 10, 1, 0, left + 1, top + 44));
		assertTrue(zoom.collisionCheck(4, 10, 1, 0, left + 87, top + 44));
		assertFalse("edge", zoom.collisionCheck(4, 10, 1, 0, left, top + 44));
		assertFalse(zoom.collisionCheck(4, 10, 1, 0, left + 88, top + 44));
		zoom.setToFinishedState(BigTouchJewels.ANIM_REDUCE);
		// At rest the jewel is 48 wide, so left + 60 misses.
		assertFalse("at rest it is 48 wide", zoom.collisionCheck(4, 10, 1, 0, left + 60, top + 44));
	}

	@Test
	public void dustArrivesAtItsHeadFrameAndFinishesAfterItsTail() {
		DustMoving dust = new DustMovingStraight(10, 2, 0, 0, 100, 0);
		for (int frame = 1; frame <= 40; frame++) {
			dust.advance1Frame();
			// The head counts as arrived at frame 20 only, while finished holds from frame 32 on.
			assertEquals("head at frame " + frame, frame == 20, dust.isHeadArrived());
			assertEquals("finished at frame " + frame, frame >= 32, dust.isFinished());
		}
		// Halfway along the straight path from x 0 to 100 is 50.
		assertEquals(50, dust.getX(0.5f));
	}
}
