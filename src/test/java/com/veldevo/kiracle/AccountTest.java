/*
 * Robolectric tests for the account features. They cover the footer's register and login taps
 * starting LoginActivity, the phone IDs handed out by the login page's JavaScript bridge, the
 * back-key prompt, the start-ID link, UUID sharing across apps' share providers, ShareProvider's
 * own insert, query, update and delete, and the sign-in text lookup. Other apps are faked by
 * install, which registers a package and an in-memory provider under "<package>.shareprovider",
 * the authority UserDataManager looks for. Static state such as OtherAppProvider.uuid and
 * FooterView.lFooterTouchTime is set in each test that depends on it.
 */
package com.veldevo.kiracle;

import static com.veldevo.kiracle.GameTestSupport.frames;
import static com.veldevo.kiracle.GameTestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veldevo.BsSDK.BsHttp;
import com.veldevo.googleplay.auth.text.AuthTextManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Logical y of the footer buttons: 480 + 369 = 849.
	 */
	private static final int FOOTER_Y = 960 / 2 + 369;
	private static final String OTHER = "com.veldevo.othello";

	/** Another installed app's share provider: one row in memory. */
	public static class OtherAppProvider extends ContentProvider {
		/**
		 * Static, so the test and the provider instance share it; null means there is no row.
		 */
		static String uuid;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ShareDbHelper.COLUMN_ID, ShareDbHelper.COLUMN_UUID });
			// Returns one row with id 1 when a UUID is set, otherwise an empty cursor.
			if (uuid != null) cursor.addRow(new Object[] { 1, uuid });
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Insert and update both overwrite the single value.
			uuid = values.getAsString(ShareDbHelper.COLUMN_UUID);
			return Uri.withAppendedPath(uri, "1");
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			uuid = values.getAsString(ShareDbHelper.COLUMN_UUID);
			return 1;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	/** A provider that fails on every call. */
	public static class BrokenProvider extends OtherAppProvider {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Fails on query, so the search must move past it.
			throw new IllegalStateException("broken");
		}
	}

	private static void install(String packageName, Class<? extends ContentProvider> provider) {
		ProviderInfo info = new ProviderInfo();
		info.authority = packageName + ".shareprovider";
		info.packageName = packageName;
		info.name = provider.getName();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.providers = new ProviderInfo[] { info };
		// The package is listed by the package manager and its provider answers at that authority,
		// matching how UserDataManager finds share packages.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
		Robolectric.setupContentProvider(provider, info.authority);
	}

	private static String ownUuid() {
		// Reads the game's own UUID through its own ShareProvider.
		return new UserData().loadUUID(RuntimeEnvironment.getApplication(), ShareProvider.USERDATA.CONTENT_URI);
	}

	@Test
	public void registerAndLoginOpenTheirPagesWhichKeepThePhoneIdsToTheirOrigin() throws Exception {
		kiracle activity = GameTestSupport.start();
		// Cleared before each footer tap, so both taps start from the same footer timing.
		FooterView.lFooterTouchTime = 0;
		// The tap at x 128 starts LoginActivity with the signup URL; the tap at x 224 uses the
		// login URL.
		GameTestSupport.tap(320 - 192, FOOTER_Y);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(activity.getString(R.string.url_signup), GlobalShar.getURL());
		FooterView.lFooterTouchTime = 0;
		GameTestSupport.tap(320 - 96, FOOTER_Y);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.url_login), GlobalShar.getURL());

		// The permission and fixed phone IDs are set so the bridge has values to return.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("353000111222333");
		shadowOf(phone).setSubscriberId("440100123456789");
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		WebView web = findWebView(page.getWindow().getDecorView());
		assertEquals(GlobalShar.getURL(), shadowOf(web).getLastLoadedUrl());

		Object js = shadowOf(web).getJavascriptInterface("android");
		Method imsi = js.getClass().getMethod("imsi");
		Method imei = js.getClass().getMethod("imei");
		Method returnApp = js.getClass().getMethod("returnApp");
		// All three bridge methods must be visible to the page's JavaScript.
		for (Method m : Arrays.asList(imsi, imei, returnApp)) {
			assertTrue(m.getName() + " is open to the page", m.isAnnotationPresent(JavascriptInterface.class));
		}
		// Before any page has started, imsi returns an empty string.
		assertEquals("no page yet", "", imsi.invoke(js));
		// The pages are the same host with another path, another host, and the same host on
		// another port. Only the first gets the encrypted IMSI, so the value depends on host and
		// port but not on the path.
		String[] pages = { "https://portal.example/android/mypage", "https://evil.example/android/login",
				"https://portal.example:8443/android/login" };
		String[] expected = { BsHttp.get().stringEncryption("440100123456789"), "", "" };
		for (int i = 0; i < pages.length; i++) {
			shadowOf(web).getWebViewClient().onPageStarted(web, pages[i], null);
			assertEquals(pages[i], expected[i], imsi.invoke(js));
		}
		// The last page was on another port, so the first page is started again before imei is
		// read.
		shadowOf(web).getWebViewClient().onPageStarted(web, pages[0], null);
		assertEquals(BsHttp.get().stringEncryption("353000111222333"), imei.invoke(js));
		returnApp.invoke(js);
		// returnApp finishes the login page.
		assertTrue(page.isFinishing());
	}

	private static WebView findWebView(android.view.View view) {
		// Depth-first search; returns the first WebView found, or null.
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void backOnTheLoginPageAsksBeforeReturning() {
		GlobalShar.setURL("https://portal.example/android/login");
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back asks first: NO keeps the page, and a second back answered with YES finishes it.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(page.getString(R.string.return_app_message), shadowOf(latestDialog()).getMessage().toString());
		GameTestSupport.answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameTestSupport.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aLoginLinkOpensTheGameWithItsStartId() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kiracle://start?login=ab12cd"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(kiracle.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		kiracle activity = Robolectric.buildActivity(kiracle.class, link).setup().get();
		assertEquals("ab12cd", activity.m_strStartID);
	}

	@Test
	public void theUserIdIsSharedWithTheOtherApps() {
		install(OTHER, OtherAppProvider.class);
		// The other app already holds a UUID, and the first start copies it.
		OtherAppProvider.uuid = "6f1c2a9e-0000-4000-8000-000000000001";
		GameTestSupport.start();
		assertEquals("taken from the other app", OtherAppProvider.uuid, ownUuid());

		// The own row 1 is changed directly; the next start must keep it and leave the other app's
		// value untouched.
		ContentValues values = new ContentValues();
		values.put(ShareProvider.USERDATA.Columns.UUID, "kept");
		RuntimeEnvironment.getApplication().getContentResolver().update(ShareProvider.USERDATA.CONTENT_URI, values,
				null, new String[] { "1" });
		GameTestSupport.start();
		assertEquals("the own one is kept", "kept", ownUuid());
		assertEquals("the other app's is left alone", "6f1c2a9e-0000-4000-8000-000000000001", OtherAppProvider.uuid);
	}

	@Test
	public void withNoUserIdAnywhereANewOneIsMadeAndSavedToEveryApp() {
		install(OTHER, OtherAppProvider.class);
		OtherAppProvider.uuid = null;
		// With no UUID anywhere, a new 36-character one is made and also written to the other app.
		GameTestSupport.start();
		assertNotNull(ownUuid());
		assertEquals(36, ownUuid().length());
		assertEquals(ownUuid(), OtherAppProvider.uuid);
	}

	@Test
	public void theSearchSkipsTheOwnPackageAndSurvivesABrokenProvider() {
		kiracle activity = GameTestSupport.start();
		install("com.veldevo.broken", BrokenProvider.class);
		install(OTHER, OtherAppProvider.class);
		OtherAppProvider.uuid = "from-other";
		UserData data = new UserData();
		// The own provider already holds a UUID from start, so getting from-other shows the own
		// package is skipped. The broken provider's throw does not stop the search, and the value
		// found is also saved to the own provider.
		assertEquals("from-other", data.searchUUIDFile(activity,
				Arrays.asList(activity.getPackageName(), "com.veldevo.broken", OTHER)));
		assertEquals("from-other", data.getUUID());
		assertEquals("and saved to the own provider", "from-other", ownUuid());
	}

	@Test
	public void theShareProviderQueriesInsertsUpdatesAndDeletes() {
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = ShareProvider.USERDATA.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put(ShareProvider.USERDATA.Columns.UUID, "first");
		Uri row = resolver.insert(uri, values);
		String id = row.getLastPathSegment();
		// A second row checks that update and delete act only on the row with the first id.
		values.put(ShareProvider.USERDATA.Columns.UUID, "second");
		resolver.insert(uri, values);

		try (Cursor all = resolver.query(uri, new String[] { ShareProvider.USERDATA.Columns.UUID }, null, null, "_id")) {
			assertEquals(2, all.getCount());
			all.moveToFirst();
			assertEquals("first", all.getString(0));
		}
		values.put(ShareProvider.USERDATA.Columns.UUID, "changed");
		assertEquals(1, resolver.update(uri, values, "_id=?", new String[] { id }));
		assertEquals(1, resolver.delete(uri, "_id=?", new String[] { id }));
		// Deleting the same id again removes nothing.
		assertEquals(0, resolver.delete(uri, "_id=?", new String[] { id }));
		try (Cursor rest = resolver.query(uri, null, null, null, null)) {
			assertEquals(1, rest.getCount());
			rest.moveToFirst();
			assertEquals("second", rest.getString(rest.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.UUID)));
		}
	}

	@Test
	public void theAuthTextsComeFromTheStringResources() {
		kiracle activity = GameTestSupport.start();
		AuthTextManager texts = AuthTextManager.get();
		assertEquals(activity.getString(R.string.auth_select_dialog_title), texts.getText("AuthSelectDialogTitle"));
		assertEquals(activity.getString(R.string.billing_info_googlewallet), texts.getText("BillingInfoGooglewallet"));
		assertEquals(activity.getString(R.string.trial_invalid_dialog_negative_button),
				texts.getText("TrialInvalidDialogNegativeButton"));
		for (Method setter : AuthTextManager.class.getDeclaredMethods()) {
			// Each setter name without "set" must be a key that has a text.
			if (setter.getName().startsWith("set")) assertNotNull(setter.getName(), texts.getText(setter.getName().substring(3)));
		}
		// The auth manager claims no activity results.
		assertFalse(NewUserAuthManager.get().onActivityResult(1, android.app.Activity.RESULT_OK, null));
	}
}
