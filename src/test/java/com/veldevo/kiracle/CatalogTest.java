/*
 * Drives the app catalog end to end against a local portal server: a tap on the footer starts a
 * background fetch, waitFor runs frames until the dialog appears, and the tests then read the
 * static fields of kiracle and Main that the fetch fills. Each test starts a new portal and
 * activity and clears the static dialog field first, because that field outlives an activity. The
 * tests cover four cases: starting an installed app, sending a missing app to its store page,
 * closing the dialog so the next tap fetches again, and an unreachable portal.
 */
package com.veldevo.kiracle;

import static com.veldevo.kiracle.GameTestSupport.frames;
import static com.veldevo.kiracle.GameTestSupport.latestDialog;
import static com.veldevo.kiracle.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Gallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	private static final int CATALOG_X = 320 + 96;	// fourth of the five footer slots
	/**
	 * A y on the 640x960 logical screen that GameTestSupport.touch scales to the view: 480 + 369 =
	 * 849.
	 */
	private static final int FOOTER_Y = 960 / 2 + 369;

	private PortalServer portal;
	private kiracle activity;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start(PortalServer.PORT, PortalServer.CATALOG);
		// The dialog field is static, so without this a dialog left by an earlier test would
		// satisfy the waitFor conditions at once.
		kiracle.m_appliCatalogDialog = null;
		activity = GameTestSupport.start();
		frames(1);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private void tapCatalog() {
		// Reset before every tap, so each tap meets the footer with the same stored touch time,
		// whatever an earlier tap left there.
		FooterView.lFooterTouchTime = 0;
		GameTestSupport.tap(CATALOG_X, FOOTER_Y);
	}

	@Test
	public void theCatalogIsFetchedShownAndStartsAnInstalledApp() throws Exception {
		tapCatalog();
		waitFor("catalog shown", () -> kiracle.m_appliCatalogDialog != null && kiracle.m_appliCatalogDialog.isShowing());
		AlertDialog catalog = kiracle.m_appliCatalogDialog;
		// Four entries are listed. The first three use pictures bundled in the app, so
		// m_thum_buf[0] stays null, while m_main_buf[3] holds a downloaded picture.
		assertEquals(4, Main.m_nAppCtlgNum);
		assertEquals(1, Main.m_appliListFlag);
		assertNull("bundled pictures for the first three", Main.m_thum_buf[0]);
		assertNotNull("downloaded pictures from the fourth", Main.m_main_buf[3]);
		assertEquals(4, ((Gallery) catalog.findViewById(R.id.gallery)).getAdapter().getCount());

		tapCatalog();
		// The sleep gives a background fetch time to run if the second tap had started one; the
		// same dialog object must still be the open one.
		Thread.sleep(100);
		frames(2);
		assertSame("no second fetch while open", catalog, kiracle.m_appliCatalogDialog);

		// With activity checking on, Robolectric starts an intent only if it resolves, so
		// registering the game's activity here is what makes it count as installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.veldevo.othello", "com.veldevo.othello.OthelloActivity"));
		catalog.findViewById(R.id.switcher).performClick();
		frames(1);
		GameTestSupport.answer(AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.veldevo.othello.OthelloActivity", started.getComponent().getClassName());
		assertFalse(catalog.isShowing());
		assertTrue(activity.isFinishing());

		// A fresh activity must be able to fetch and show the catalog again after the previous one
		// finished through the catalog.
		activity = GameTestSupport.start();
		frames(1);
		tapCatalog();
		waitFor("a new kiracle shows the catalog again", () -> kiracle.m_appliCatalogDialog != null && kiracle.m_appliCatalogDialog.isShowing());
	}

	@Test
	public void aMissingAppLeadsToItsStorePage() throws Exception {
		tapCatalog();
		waitFor("catalog shown", () -> kiracle.m_appliCatalogDialog != null && kiracle.m_appliCatalogDialog.isShowing());
		((Gallery) kiracle.m_appliCatalogDialog.findViewById(R.id.gallery)).setSelection(3);
		frames(1);
		// Index 3 selects the fourth entry, whose activity is never registered, so starting it
		// cannot resolve.
		assertEquals(3, kiracle.viewPos);

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		kiracle.m_appliCatalogDialog.findViewById(R.id.switcher).performClick();
		frames(1);
		GameTestSupport.answer(AlertDialog.BUTTON_POSITIVE);
		// The failed start leads to a store prompt, whose message is checked before it is
		// answered.
		assertEquals(activity.getString(R.string.market_message), shadowOf(latestDialog()).getMessage().toString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);	// a browser is there
		// Yes on the prompt opens the store page for the fourth entry's package as a view intent
		// and finishes the activity.
		GameTestSupport.answer(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://market.example/details?id=com.veldevo.shogi", store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closingTheCatalogLetsItBeFetchedAgain() throws Exception {
		tapCatalog();
		waitFor("catalog shown", () -> kiracle.m_appliCatalogDialog != null && kiracle.m_appliCatalogDialog.isShowing());
		AlertDialog first = kiracle.m_appliCatalogDialog;
		// Closing with the positive button releases the catalog data: the list flag returns to 0
		// and the JSON and picture buffers are dropped.
		GameTestSupport.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Main.m_appliListFlag);
		assertNull(Main.m_AppJsonObj);
		assertNull(Main.m_main_buf);

		tapCatalog();
		// Comparing against the first dialog makes sure the new fetch built a new dialog instead
		// of reshowing the old one.
		waitFor("shown again", () -> kiracle.m_appliCatalogDialog != first && kiracle.m_appliCatalogDialog.isShowing());
		// Cancelling goes through the cancel path rather than the button, and it must release the
		// data as well.
		kiracle.m_appliCatalogDialog.cancel();
		frames(1);
		assertEquals(0, Main.m_appliListFlag);
		assertNull(Main.m_thum_buf);
	}

	@Test
	public void withThePortalDownTheUserIsToldAndCanTryAgain() throws Exception {
		portal.stop();
		tapCatalog();
		// With nothing listening on the port the fetch fails and the flag falls back to 0; the
		// extra frame lets the error dialog appear.
		waitFor("told", () -> Main.m_appliListFlag == 0);
		frames(1);
		assertEquals(activity.getString(R.string.catalog_error), shadowOf(latestDialog()).getMessage().toString());
		assertNull(kiracle.m_appliCatalogDialog);
		// Restarted so that tearDown has a running server to stop.
		portal = PortalServer.start(PortalServer.PORT, PortalServer.CATALOG);
	}
}
