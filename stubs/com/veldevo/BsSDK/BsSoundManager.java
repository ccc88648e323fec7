/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK): the sound device, which is not
 * rebuilt. It keeps the sound switch, the volume, the current BGM track and whether it plays;
 * there are no audio files.
 */
package com.veldevo.BsSDK;

public class BsSoundManager {
	private static boolean soundOn = true;
	private static int volume = 0;
	private static int bgm = 0;
	private static boolean playing = false;

	public static void setSoundFlg(boolean on) {
		soundOn = on;
	}

	public static void setVolume(int vol) {
		volume = vol;
	}

	/** Starts the track from its beginning; loop 1 repeats it. */
	public static void playBGM(int track, int loop) {
		bgm = track;
		playing = true;
	}

	public static void stopBGM() {
		playing = false;
	}

	public static void stopAll() {
		playing = false;
		bgm = 0;
	}

	public static int getBGM() {
		return bgm;
	}

	/** True while a track plays and can be heard. */
	public static boolean isPlaying() {
		return playing && soundOn && volume > 0;
	}
}
