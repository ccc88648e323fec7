/*
 * Robolectric tests of the title screen's footer. One test starts the game and taps the footer on
 * the title screen, and the others drive FooterView.get() directly through update with press and
 * release events. recordClicks gives each item type a listener that appends to clicked, and
 * clickEachSlot presses the slots from left to right on row FOOTER_Y, so clicked shows which item
 * sits in which slot. The footer ignores events for a second after a press, so the tests set
 * FooterView.lFooterTouchTime to 0 before a press. The footer singleton and its static touch
 * fields carry over between tests.
 */
package com.veldevo.kiracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Evaluates to 849, the row on which every footer press is made; x is taken around 320.
	 */
	private static final int FOOTER_Y = 960 / 2 + 369;
	/**
	 * Filled in click order by the listeners from recordClicks; clickEachSlot clears it before its
	 * presses.
	 */
	private final List<FooterView.ItemType> clicked = new ArrayList<FooterView.ItemType>();

	@Test
	public void startsOnTheTitleWithItsFooterAndOptionDialog() {
		kiracle activity = GameTestSupport.start();
		GameTestSupport.frames(10);

		assertEquals(Main.STATE_TITLE, Main._v[0]);
		assertNotNull(Main.image[Main.IMG_JEWEL]);
		assertNotNull(Main.image[Main.IMG_FOOTER]);
		// the footer's Option item shows the option dialog, built with no user signed in
		FooterView.lFooterTouchTime = 0;
		// x 512 (320 plus 192) is the fifth of five slots, which the last assertion shows is
		// OPTION for a non-member.
		GameTestSupport.tap(320 + 192, FOOTER_Y);
		GameTestSupport.frames(1);
		assertTrue(activity.m_optionDialog.isShowing());
		TextView userId = (TextView) activity.m_optionDialog.findViewById(R.id.label_userid_core);
		assertEquals("----------------", userId.getText().toString());
		activity.m_optionDialog.dismiss();
		// not a member: Register, Login, Takeover, Catalog, Option
		recordClicks();
		assertEquals(Arrays.asList(FooterView.ItemType.REGIST, FooterView.ItemType.LOGIN, FooterView.ItemType.TAKEOVER,
				FooterView.ItemType.APPCATALOG, FooterView.ItemType.OPTION), clickEachSlot(5));
	}

	@Test
	public void footerItemsFollowTheTypeAndMembership() {
		FooterView footer = FooterView.get();
		footer.initialize(Main.SCREEN_W, Main.SCREEN_H, new Main.BsDrawEx());
		recordClicks();
		// Each check clicks as many slots as the expected string has words. For example, NOAVATAR
		// as a member has four words, so the four-slot offsets are used.
		check(FooterView.FooterType.AVATAR, true, "AVATAR TAKEOVER APPCATALOG SITE OPTION");
		check(FooterView.FooterType.AVATAR, false, "REGIST LOGIN AVATAR TAKEOVER OPTION");
		check(FooterView.FooterType.NOAVATAR, true, "TAKEOVER APPCATALOG SITE OPTION");
		check(FooterView.FooterType.NOAVATAR, false, "REGIST LOGIN TAKEOVER APPCATALOG OPTION");
		check(FooterView.FooterType.SMARTPASS_AVATAR, false, "PROFILE HOWTO APPCATALOG OPTION");
		check(FooterView.FooterType.SMARTPASS_NOAVATAR, true, "HOWTO APPCATALOG SITE OPTION");
	}

	@Test
	public void aClickCallsTheItemsListenerOnceAndRepeatsAreIgnoredForASecond() {
		FooterView footer = FooterView.get();
		footer.initialize(Main.SCREEN_W, Main.SCREEN_H, new Main.BsDrawEx());
		footer.setFooterType(FooterView.FooterType.NOAVATAR);
		footer.setMember(false);
		recordClicks();
		FooterView.lFooterTouchTime = 0;
		FooterView.bTouchFlag = false;
		int optionX = 320 + 192;

		// pressed, then released outside: no click
		assertEquals(-1, footer.update(optionX, FOOTER_Y, MotionEvent.ACTION_DOWN));
		// At 749, 100 above the footer row, the release falls outside the item, so it gives -1 and
		// no listener runs.
		assertEquals(-1, footer.update(optionX, FOOTER_Y - 100, MotionEvent.ACTION_UP));
		assertTrue(clicked.isEmpty());

		// within a second of that press every event is ignored until the next release
		assertEquals(1000, footer.update(optionX, FOOTER_Y, MotionEvent.ACTION_DOWN));
		assertEquals(1000, footer.update(optionX, FOOTER_Y, MotionEvent.ACTION_UP));
		assertFalse(FooterView.bTouchFlag);
		assertTrue(clicked.isEmpty());

		// Moves the last press 1001 ms into the past, just over the second, so the next press is
		// taken.
		FooterView.lFooterTouchTime -= 1001;
		footer.update(optionX, FOOTER_Y, MotionEvent.ACTION_DOWN);
		// OPTION is fifth of REGIST LOGIN TAKEOVER APPCATALOG OPTION, so this release returns 4,
		// its slot counted from 0.
		assertEquals(4, footer.update(optionX, FOOTER_Y, MotionEvent.ACTION_UP));
		assertEquals(Arrays.asList(FooterView.ItemType.OPTION), clicked);
	}

	private void recordClicks() {
		for (final FooterView.ItemType type : FooterView.ItemType.values()) {
			// MAX gets no listener; every other type records its own name.
			if (type == FooterView.ItemType.MAX) continue;
			FooterView.get().setListener(type, new OnFooterClickListener() {
				public void onClick() {
					clicked.add(type);
				}
			});
		}
	}

	private void check(FooterView.FooterType type, boolean member, String expected) {
		FooterView.get().setFooterType(type);
		FooterView.get().setMember(member);
		// The word count picks the slot layout in clickEachSlot, four or five.
		int count = expected.split(" ").length;
		StringBuilder got = new StringBuilder();
		for (FooterView.ItemType item : clickEachSlot(count)) got.append(got.length() == 0 ? "" : " ").append(item);
		assertEquals(type + (member ? " member" : ""), expected, got.toString());
	}

	/** Clicks the footer's slots from left to right and returns the items whose listeners ran. */
	private List<FooterView.ItemType> clickEachSlot(int count) {
		// Four slots lie 120 apart from x 140 to 500; five lie 96 apart from x 128 to 512.
		int[] offsets = count == 4 ? new int[] { -180, -60, 60, 180 } : new int[] { -192, -96, 0, 96, 192 };
		clicked.clear();
		for (int offset : offsets) {
			// Zeroed before each press so the one-second guard set by the previous slot's press
			// doesn't swallow it.
			FooterView.lFooterTouchTime = 0;
			FooterView.get().update(320 + offset, FOOTER_Y, MotionEvent.ACTION_DOWN);
			FooterView.get().update(320 + offset, FOOTER_Y, MotionEvent.ACTION_UP);
		}
		// A copy, so the clear in the next call doesn't empty the list returned here.
		return new ArrayList<FooterView.ItemType>(clicked);
	}
}
