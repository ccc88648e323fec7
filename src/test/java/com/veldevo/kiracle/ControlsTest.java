/*
 * Tests the menu, the option dialog and the sound controls of a running kiracle through what they
 * change: the static _v settings array and other statics of Main, the sound manager, the system
 * audio and vibrator services, and the shared preferences. Each test launches a fresh activity
 * through its controller, so lifecycle steps can be driven, and runs one frame before acting.
 * Dialog answers go through GameTestSupport.answer, which clicks and then runs two frames so the
 * game reads the answer on its next frame. Menu items are clicked by position, in the order menu()
 * checks: option, help, then site jump or back to title.
 */
package com.veldevo.kiracle;

import static com.veldevo.kiracle.GameTestSupport.answer;
import static com.veldevo.kiracle.GameTestSupport.frames;
import static com.veldevo.kiracle.GameTestSupport.latestDialog;
import static com.veldevo.kiracle.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.veldevo.BsSDK.BsSoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private ActivityController<kiracle> controller;
	private kiracle activity;

	@Before
	public void setUp() {
		// The controller is kept so that the sound test can pause, stop and restart this same
		// activity.
		controller = GameTestSupport.launch();
		activity = controller.get();
		frames(1);
	}

	@Test
	public void theMenuFollowsTheStateAndTheSiteJumpCarriesTheUid() {
		// On the title the third item is the site jump; once a game runs, back to title takes its
		// place.
		assertEquals(Arrays.asList(R.string.menu_option, R.string.menu_help, R.string.menu_sitejump), menu());
		shadowOf(activity).clickMenuItem(2);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://portal.example/android/?uid=", browser.getDataString());

		startGame();
		assertEquals(Arrays.asList(R.string.menu_option, R.string.menu_help, R.string.menu_back_title), menu());
	}

	@Test
	public void theOptionDialogsSettingsReachTheGameAndSurviveARestart() {
		AlertDialog option = openOptions();
		SeekBar volume = (SeekBar) option.findViewById(R.id.volume_seek_bar);
		// Progress is the stream volume itself. A value of 5 sets the sound flag _v[6] to 1 and
		// starts playback, while 0 clears the flag and stops.
		volume.setProgress(5);
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, Main._v[6]);
		assertTrue(BsSoundManager.isPlaying());
		volume.setProgress(0);
		assertEquals(0, Main._v[6]);
		assertFalse(BsSoundManager.isPlaying());

		ToggleButton vibration = (ToggleButton) option.findViewById(R.id.vibration_button);
		// Vibration starts on, so the first click turns it off; turning it back on makes the
		// device vibrate, which the shadow vibrator shows.
		vibration.performClick();
		assertEquals(0, Main._v[9]);
		assertFalse(vibrator().isVibrating());
		vibration.performClick();
		assertEquals(1, Main._v[9]);
		assertTrue(vibrator().isVibrating());

		((ToggleButton) option.findViewById(R.id.block_conf_button)).performClick();
		// The enlarged-jewel setting is stored in _v[168] and handed on to the game's
		// BigTouchJewels.
		assertEquals(1, Main._v[168]);
		assertEquals(1, Main.get().bigTouchJewels.getFlag());

		((RadioGroup) option.findViewById(R.id.RadioGroup)).check(R.id.RadioButton03);
		// Button 03 selects track 3 while on the title.
		assertEquals(3, BsSoundManager.getBGM());

		// Clearing the in-memory copies before a new start shows that the values come back from
		// stored settings, not from what the first activity left in _v. _v[169] holds the chosen
		// button's id.
		Main._v[9] = 0;
		Main._v[168] = 0;
		Main._v[169] = 0;
		GameTestSupport.start();
		assertEquals(1, Main._v[9]);
		assertEquals(1, Main._v[168]);
		assertEquals(1, Main.get().bigTouchJewels.getFlag());
		assertEquals(R.id.RadioButton03, Main._v[169]);
		assertEquals(3, BsSoundManager.getBGM());
	}

	@Test
	public void theOptionDialogsButtonsShowHowToPlayThePrizeInputAndClose() {
		// How-to closes the option dialog, and after a frame the how-to text shows in a dialog of
		// its own.
		openOptions().findViewById(R.id.howto_button).performClick();
		frames(1);
		assertFalse(activity.m_optionDialog.isShowing());
		assertEquals(activity.getString(R.string.howto_text), shadowOf(latestDialog()).getMessage().toString());
		latestDialog().dismiss();

		openOptions().findViewById(R.id.setting_button).performClick();
		// In the prize input state, taps on the board leave the state at STATE_NAMECHANGE until
		// the input dialog is answered; yes returns to the title.
		assertEquals(Main.STATE_NAMECHANGE, Main._v[0]);
		List<EditText> fields = prizeFields();
		// The first field takes the name and the second the mail address.
		fields.get(0).setText("Kira");
		fields.get(1).setText("kira@example.com");
		frames(2);
		GameTestSupport.tap(320, 400);
		assertEquals("touches wait for the input", Main.STATE_NAMECHANGE, Main._v[0]);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Main.STATE_TITLE, Main._v[0]);

		// Reopening the input shows the entries saved by the earlier yes; the negative answer
		// closes it again.
		openOptions().findViewById(R.id.setting_button).performClick();
		fields = prizeFields();
		assertEquals("Kira", fields.get(0).getText().toString());
		assertEquals("kira@example.com", fields.get(1).getText().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);

		// The dialog's own positive button closes it.
		openOptions().findViewById(R.id.dialog_positivebutton).performClick();
		assertFalse(activity.m_optionDialog.isShowing());
	}

	@Test
	public void helpOnTheTitleAsksAndYesShowsHowToPlay() {
		// Help on the title asks first. Answering no leaves the question as the latest dialog, so
		// no how-to dialog followed.
		shadowOf(activity).clickMenuItem(1);
		AlertDialog ask = latestDialog();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ask, latestDialog());

		shadowOf(activity).clickMenuItem(1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Main.STATE_TITLE, Main._v[0]);
		assertEquals(activity.getString(R.string.howto_text), shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void whilePlayingOnlyAGameThatCannotBeSavedAsksBeforeLeaving() {
		// A running game that can be saved is suspended by back to title without a question, and
		// its board is written under save_board.
		startGame();
		assertEquals(1, Main.m_gameSavePossible);
		shadowOf(activity).clickMenuItem(2);
		frames(1);
		assertEquals("suspended at once", Main.STATE_TITLE, Main._v[0]);
		assertNotNull(savedBoard());

		// Starting again resumes the saved game and removes the stored board. Help now asks
		// whether to suspend, and yes saves, returns to the title and one frame later shows
		// how-to.
		startGame();
		assertNull("resumed", savedBoard());
		shadowOf(activity).clickMenuItem(1);
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("中断"));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Main.STATE_TITLE, Main._v[0]);
		assertNotNull(savedBoard());
		frames(1);
		assertEquals(activity.getString(R.string.howto_text), shadowOf(latestDialog()).getMessage().toString());
		latestDialog().dismiss();

		startGame();
		// With saving impossible, back to title asks first, and no keeps the game playing.
		Main.m_gameSavePossible = 0;
		shadowOf(activity).clickMenuItem(2);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Main.STATE_PLAY, Main._v[0]);
		// Help asks as well. No keeps playing, while yes leaves to the title without storing a
		// board and then shows how-to.
		shadowOf(activity).clickMenuItem(1);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Main.STATE_PLAY, Main._v[0]);
		shadowOf(activity).clickMenuItem(1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Main.STATE_TITLE, Main._v[0]);
		assertNull(savedBoard());
		assertEquals(activity.getString(R.string.howto_text), shadowOf(latestDialog()).getMessage().toString());
		latestDialog().dismiss();

		startGame();
		Main.m_gameSavePossible = 0;
		// Back to title answered yes with saving impossible also leaves without storing a board.
		shadowOf(activity).clickMenuItem(2);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Main.STATE_TITLE, Main._v[0]);
		assertNull(savedBoard());
	}

	@Test
	public void volumeKeysAndLeavingTheAppReachTheSound() {
		activity.setAudioFlag(0);
		// From volume 0, one key press gives volume 1 and turns the sound flag on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, Main.mAudioVol);
		assertEquals(1, Main._v[6]);
		// The key sent to the open option dialog still raises the volume, to 2.
		openOptions().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("the option dialog hands the keys on", 2, Main.mAudioVol);
		activity.m_optionDialog.dismiss();

		// Track 1 plays on the title and track 5 in play. Stopping the activity silences it, and
		// restarting plays track 5 again.
		assertEquals("title track", 1, BsSoundManager.getBGM());
		startGame();
		assertEquals("play track", 5, BsSoundManager.getBGM());
		controller.pause().stop();
		assertFalse(BsSoundManager.isPlaying());
		controller.restart().start().resume();
		assertTrue(BsSoundManager.isPlaying());
		assertEquals(5, BsSoundManager.getBGM());
	}

	@Test
	public void volSeekSetClampsAndSwitchesTheSound() {
		Main.mAudioVol = 1;
		// Below 0 clamps to 0 and turns the sound off. Above m_nAudioVolumeMax clamps to the
		// maximum, which also reaches the system music stream.
		activity.volSeekSet(-5);
		assertEquals(0, Main.mAudioVol);
		assertEquals(0, Main._v[6]);
		activity.volSeekSet(Main.m_nAudioVolumeMax + 3);
		assertEquals(Main.m_nAudioVolumeMax, Main.mAudioVol);
		assertEquals(Main.m_nAudioVolumeMax, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, Main._v[6]);
		assertTrue(BsSoundManager.isPlaying());
	}

	@Test
	public void setAudioFlagTurnsTheSoundOnOffOrOnlyOff() {
		// 1 turns the sound on at a third of the maximum, using integer division; 0 sets the
		// volume to 0 and stops playback.
		activity.setAudioFlag(1);
		assertEquals(Main.m_nAudioVolumeMax / 3, Main.mAudioVol);
		assertTrue(BsSoundManager.isPlaying());
		activity.setAudioFlag(0);
		assertEquals(0, Main.mAudioVol);
		assertFalse(BsSoundManager.isPlaying());
		activity.volSeekSet(4);
		// 2 stops playback but keeps the volume, so after volSeekSet(4) the volume stays 4.
		activity.setAudioFlag(2);
		assertEquals(4, Main.mAudioVol);
		assertFalse(BsSoundManager.isPlaying());
	}

	@Test
	public void theBgmChoiceRestartsTheTrackOfTheCurrentGroup() {
		RadioGroup bgm = (RadioGroup) openOptions().findViewById(R.id.RadioGroup);
		// Button 02 gives track 2 on the title and 6 once a game runs, just as button 1 gives
		// tracks 1 and 5; in play, button 04 gives 8.
		bgm.check(R.id.RadioButton02);
		assertEquals("title group", 2, BsSoundManager.getBGM());
		activity.m_optionDialog.dismiss();
		startGame();
		assertEquals(6, BsSoundManager.getBGM());
		bgm = (RadioGroup) openOptions().findViewById(R.id.RadioGroup);
		bgm.check(R.id.RadioButton04);
		assertEquals("play group", 8, BsSoundManager.getBGM());
		// With sndidx 0 no group applies, so the new choice is only stored in _v[169] and track 8
		// keeps playing.
		Main.sndidx = 0;
		bgm.check(R.id.RadioButton01);
		assertEquals("no group: only saved", 8, BsSoundManager.getBGM());
		assertEquals(R.id.RadioButton01, Main._v[169]);
	}

	private List<Integer> menu() {
		// Fills a fresh menu and maps each item's title back to its string id, so the list keeps
		// menu order and leaves out titles other than the four known ones.
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		List<Integer> titles = new ArrayList<Integer>();
		for (int i = 0; i < menu.size(); i++) {
			for (int id : new int[] { R.string.menu_option, R.string.menu_help, R.string.menu_sitejump, R.string.menu_back_title }) {
				if (activity.getString(id).contentEquals(menu.getItem(i).getTitle())) titles.add(id);
			}
		}
		return titles;
	}

	private AlertDialog openOptions() {
		// Item 0 opens the option dialog, which shows after one frame.
		shadowOf(activity).clickMenuItem(0);
		frames(1);
		assertTrue(activity.m_optionDialog.isShowing());
		return activity.m_optionDialog;
	}

	private List<EditText> prizeFields() {
		// The prize input dialog's view holds the two text fields as its first two children.
		ViewGroup layout = (ViewGroup) shadowOf(latestDialog()).getView();
		return Arrays.asList((EditText) layout.getChildAt(0), (EditText) layout.getChildAt(1));
	}

	private String savedBoard() {
		// The suspended game's board as stored in preferences, or null when no game is suspended.
		return activity.getSharedPreferences("kiracle", Context.MODE_PRIVATE).getString("save_board", null);
	}

	private AudioManager audio() {
		return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	private org.robolectric.shadows.ShadowVibrator vibrator() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
	}
}
