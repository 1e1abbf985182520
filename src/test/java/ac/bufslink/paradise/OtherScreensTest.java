/*
 * Checks the screens and helpers outside login and main. SplashSkip and SplashTitle open the
 * service page or MainActivity depending on the "Information" preference, and stop without a
 * network or in airplane mode. The tests also cover PreMainActivity's page, exit and offline
 * dialogs, the error screen, i77_lib's update dialog, badge, network state and push registration,
 * and MyPageDialog's animated image.
 */
package ac.bufslink.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class OtherScreensTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * A dialog button's handler runs through the main looper, so idling it lets the handler finish
	 * before the caller asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * service_url followed by user_Account_url is the page that SplashSkip sends to
	 * PreMainActivity when there is no info extra.
	 */
	private String servicePage() {
		return app.getString(R.string.service_url) + app.getString(R.string.user_Account_url);
	}

	@Test
	public void splashSkipOpensServicePageThenMainOnceInformationIsStored() throws Exception {
		Robolectric.buildActivity(SplashSkip.class).setup();
		Intent service = nextStarted();
		assertEquals(PreMainActivity.class.getName(), service.getComponent().getClassName());
		assertEquals(servicePage(), service.getStringExtra("url"));

		// With info=yes, SplashSkip stores "Y" under "Information" and opens MainActivity.
		Robolectric.buildActivity(SplashSkip.class, new Intent(app, SplashSkip.class).putExtra("info", "yes")).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Y", app.getSharedPreferences("Information", 0).getString("Information", ""));
	}

	@Test
	public void splashTitleOpensMainWhenInformationIsStored() throws Exception {
		app.getSharedPreferences("Information", 0).edit().putString("Information", "Y").commit();
		Robolectric.buildActivity(SplashTitle.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void splashesStopWithoutNetworkOrInAirplaneMode() throws Exception {
		network(false);
		Robolectric.buildActivity(SplashSkip.class).setup();
		assertEquals("네트워크 설정", shadowOf(dialog()).getTitle().toString());
		// Waiting and then idling shows that no delayed start is still queued after the network
		// dialog.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		network(true);
		// Airplane mode is checked even with Wi-Fi connected, and the dialog's negative button
		// finishes SplashTitle.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		Activity title = Robolectric.buildActivity(SplashTitle.class).setup().get();
		assertEquals("비행기 모드에서는 이용 불가능합니다.", shadowOf(dialog()).getMessage().toString());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(title.isFinishing());
	}

	private PreMainActivity preMain(String url) {
		// These are the same extras AlimActivity sends: url, alim=action and info=no.
		Intent intent = new Intent(app, PreMainActivity.class).putExtra("url", url).putExtra("alim", "action").putExtra("info", "no");
		return Robolectric.buildActivity(PreMainActivity.class, intent).setup().get();
	}

	private static String loaded(PreMainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.pre_main_webview)).getLastLoadedUrl();
	}

	@Test
	public void servicePageLoadsItsUrlOrTheServiceUrl() {
		assertEquals("http://app.service.example/notice/7", loaded(preMain("http://app.service.example/notice/7")));
		// An empty url falls back to service_url.
		assertEquals(app.getString(R.string.service_url), loaded(preMain("")));
	}

	@Test
	public void servicePageAsksToExitWithoutNetworkAndOnBack() {
		PreMainActivity activity = preMain("http://app.service.example/notice/7");
		// A full back press, down then up, brings the exit dialog, and its negative button keeps
		// the activity open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(" 어플 종료 ", shadowOf(dialog()).getTitle().toString());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		network(false);
		// Offline, nothing is loaded and the network-settings dialog shows instead.
		PreMainActivity offline = preMain("http://app.service.example/notice/7");
		assertNull(loaded(offline));
		assertEquals("네트워크 설정", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void networkErrorScreenOpensSettingsAndEndsTheApp() {
		Robolectric.buildActivity(error.class).setup();
		assertEquals("네트워크 연결 상태를 확인하세요!", shadowOf(dialog()).getMessage().toString());
		// The positive button opens system settings and kills the app's own process.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void helpersUpdateDialogBadgeAndNetworkState() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The update dialog's positive button opens the market page for the package.
		i77_lib.update_check(activity, app.getPackageName());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

		// Each update_badge(false) adds one to the count it broadcasts as badge_count, so the
		// second broadcast carries 2. update_badge(true) stores badgenum as 0.
		i77_lib.update_badge(app, false);
		i77_lib.update_badge(app, false);
		assertEquals(2, shadowOf(app).getBroadcastIntents().get(1).getIntExtra("badge_count", -1));
		i77_lib.update_badge(app, true);
		assertEquals(0, app.getSharedPreferences("badgecheck", 0).getInt("badgenum", -1));

		// getNetworkState gives 1 with Wi-Fi connected and -1 with no connected entry.
		assertEquals(1, i77_lib.getNetworkState(app));
		network(false);
		assertEquals(-1, i77_lib.getNetworkState(app));
	}

	@Test
	public void pushRegistrationIsAskedForUntilAnIdArrives() throws Exception {
		// Without a stored id, registGCM returns "" and starts a c2dm REGISTER service. Once the
		// push service handles a REGISTRATION with a registration_id, that id is returned and no
		// request is started.
		assertEquals("", i77_lib.registGCM(app));
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());

		deliverToPushService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", i77_lib.registGCM(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void loadingDialogTurnsItsImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyPageDialog dialog = new MyPageDialog(activity);
		dialog.show();
		ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);
		// Showing the dialog starts an animation on imageView1.
		assertNotNull(image.getAnimation());
		assertTrue(dialog.isShowing());
	}
}
