package com.veldevo.kiracle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.veldevo.BsSDK.BsCanvas;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starting kiracle as Android does, and driving it: frames, touches and dialogs. */
final class GameTestSupport {
	private GameTestSupport() {
	}

	static ActivityController<kiracle> launch() {
		return Robolectric.buildActivity(kiracle.class).setup();
	}

	static kiracle start() {
		return launch().get();
	}

	/** A tap on the title outside the footer starts (or resumes) a game. */
	static void startGame() {
		tap(320, 400);
		frames(1);
	}

	/** Runs n frames of the game loop (and whatever else the main looper holds). */
	static void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) BsCanvas.FRAME_MILLIS * n));
	}

	/** A touch at a point of the 640x960 logical screen. */
	static void touch(int action, int x, int y) {
		Main game = Main.get();
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				(x + 0.5f) * game.getWidth() / Main.SCREEN_W, (y + 0.5f) * game.getHeight() / Main.SCREEN_H, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The logical centre of board cell (col, row), row counted on the 14-row board. */
	static void tapCell(int col, int row) {
		Main game = Main.get();
		tap(game.getGameDefBlockPosX() + game.getJewelDispX() + col * Main.CELL + Main.CELL / 2,
				game.getGameDefBlockPosY() + row * Main.CELL - 8 - Main.HIDDEN_ROWS * Main.CELL + Main.CELL / 2);
	}

	/** Runs frames until the condition holds, for work that a background thread finishes. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			frames(1);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Clicks a button of the latest dialog; the next frame reads the answer. */
	static void answer(int button) {
		latestDialog().getButton(button).performClick();
		frames(2);
	}
}
