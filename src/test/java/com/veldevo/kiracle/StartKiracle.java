package com.veldevo.kiracle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldevo.BsSDK.BsSoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import portal.PortalServer;

/**
 * Starts kiracle on Robolectric, the stand-in device, with the portal stand-in running: create,
 * start, resume, a second of frames, then prints what the screen holds.
 * Run with: mvn -q test -Dtest=StartKiracle (the suite leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartKiracle {
	@Test
	public void start() throws Exception {
		PortalServer portal = PortalServer.start(PortalServer.PORT, PortalServer.CATALOG);
		try {
			Robolectric.buildActivity(kiracle.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			System.out.println("kiracle is running");
			System.out.println("  state:  " + (Main._v[0] == Main.STATE_TITLE ? "title" : "_v[0] = " + Main._v[0]));
			System.out.println("  footer: " + footerItems());
			System.out.println("  BGM:    track " + BsSoundManager.getBGM() + ", music volume " + Main.mAudioVol + " of "
					+ Main.m_nAudioVolumeMax + (BsSoundManager.isPlaying() ? " (playing)" : " (silent)"));
			System.out.println("  score:  " + Main.get().m_score);
		} finally {
			portal.stop();
		}
	}

	/** The footer's shown items by type, read from FooterView's private lists. */
	private static String footerItems() throws Exception {
		Field items = FooterView.class.getDeclaredField("mMenuItems");
		Field shown = FooterView.class.getDeclaredField("mMenuDrawItems");
		items.setAccessible(true);
		shown.setAccessible(true);
		List<?> all = java.util.Arrays.asList((Object[]) items.get(FooterView.get()));
		StringBuilder out = new StringBuilder();
		for (Object item : (List<?>) shown.get(FooterView.get())) {
			out.append(FooterView.ItemType.values()[all.indexOf(item)]).append(' ');
		}
		return out.toString().trim();
	}
}
