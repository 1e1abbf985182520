/*
 * Drives push messages and the settings screen through Robolectric. receive builds the intent the
 * push client gives the app's service, and the tests read which activities were started from the
 * shadows. The settings test checks that each checkbox is written at once as "0" or "1" and is
 * read back by a new SettingActivity.
 */
package ac.bufslink.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A push message as the push client hands it to the app's service; returns once it is handled. */
	private void receive(String message, String url) throws Exception {
		// This action is GCMBaseIntentService.ACTION_RECEIVE, the only action that reaches
		// onMessage there; any other action would deliver nothing.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("message", message);
		// With a null url the extra is left out entirely, so the service finds it missing, as the
		// second test needs.
		if (url != null)
			intent.putExtra("url", url);
		deliverToPushService(intent);
	}

	@Test
	public void messageOpensAlimAndConfirmOpensItsUrl() throws Exception {
		receive("새 공지가 있습니다", "http://app.service.example/notice/7");
		// The service starts AlimActivity through the application, so that start is recorded on
		// the application's shadow.
		Intent alim = shadowOf(app).getNextStartedActivity();
		assertEquals(AlimActivity.class.getName(), alim.getComponent().getClassName());

		AlimActivity activity = Robolectric.buildActivity(AlimActivity.class, alim).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("알림", shadowOf(dialog).getTitle().toString());
		assertEquals("새 공지가 있습니다", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted to the main looper, so the click's effects have landed before the
		// checks below.
		shadowOf(Looper.getMainLooper()).idle();

		// This start comes from the activity, so it is read from the activity's shadow, not the
		// application's.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreMainActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.service.example/notice/7", page.getStringExtra("url"));
		assertEquals("action", page.getStringExtra("alim"));
		assertEquals("no", page.getStringExtra("info"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushSwitchedOffOrNoUrlOpensNothing() throws Exception {
		receive("주소 없는 알림", null);
		// getNextStartedActivity consumes what it returns, so null here means that nothing was
		// started.
		assertNull(shadowOf(app).getNextStartedActivity());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.push_onoff)).setChecked(false);
		receive("새 공지가 있습니다", "http://app.service.example/notice/7");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void settingsBoxesAreStoredAndClose() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox sound = (CheckBox) settings.findViewById(R.id.sound_onoff);
		assertTrue(sound.isChecked());
		sound.setChecked(false);
		// The "" default tells a missing key apart from the stored "0".
		assertEquals("0", app.getSharedPreferences("tkdsetting", 0).getString("sound_onoff", ""));
		((CheckBox) settings.findViewById(R.id.vibration_onoff)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.vibration_onoff)).setChecked(true);
		// The box was turned off and then on, so "1" shows that the last change is the one stored.
		assertEquals("1", app.getSharedPreferences("tkdsetting", 0).getString("vibration_onoff", ""));
		settings.findViewById(R.id.push_close_btn).performClick();
		assertTrue(settings.isFinishing());

		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A fresh activity reads the stored "0" and shows the box unchecked.
		assertEquals(false, ((CheckBox) again.findViewById(R.id.sound_onoff)).isChecked());
	}
}
