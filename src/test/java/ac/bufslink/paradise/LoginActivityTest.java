/*
 * Drives LoginActivity by typing into input_stdnum and input_email and clicking btn_login. The
 * tests check what a known user stores in shared preferences, and how a refused, unreachable or
 * too-short login is reported. They also check that the back key returns to a splash that runs its
 * check again.
 */
package ac.bufslink.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.bufslink.bcApplication;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	/**
	 * Builds a set-up LoginActivity and clicks login. The outcome arrives later, so callers wait
	 * on the button or on the next started activity.
	 */
	private LoginActivity login(String id, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.input_stdnum)).setText(id);
		((EditText) activity.findViewById(R.id.input_email)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	@Test
	public void knownUserIsStoredAndOpensMain() throws Exception {
		startServer("stubs/server");
		LoginActivity activity = login("student1", "pass1234");
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(prefs().getBoolean("loggedin", false));
		assertEquals("student1", prefs().getString("username", ""));
		assertEquals("홍길동", prefs().getString("userNickname", ""));
		assertEquals("1", prefs().getString("usertype", ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedOrUnreachableLoginShowsMessageAndEnablesButton() throws Exception {
		startServer("stubs/server");
		LoginActivity wrong = login("student1", "wrong-pass");
		Button button = (Button) wrong.findViewById(R.id.btn_login);
		// The button stays disabled while the request runs and is enabled again once the answer is
		// handled, which marks the end of the attempt.
		assertFalse(button.isEnabled());
		waitFor(button::isEnabled);
		assertEquals("로그인 정보를 확인하세요", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("loggedin", false));

		// With every connection refused, the message appears in _logtext with a trailing "!"
		// instead of as the toast. Correct credentials typed into a new screen give the same text.
		noServer();
		wrong.findViewById(R.id.btn_login).performClick();
		waitFor(button::isEnabled);
		assertEquals("로그인 정보를 확인하세요!", wrong._logtext.getText().toString());

		LoginActivity offline = login("student1", "pass1234");
		waitFor(offline.findViewById(R.id.btn_login)::isEnabled);
		assertEquals("로그인 정보를 확인하세요!", offline._logtext.getText().toString());
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void shortIdGetsFieldErrorAndSendsNothing() {
		noServer();
		// The short id is rejected at once: only the id field gets an error, the button stays
		// enabled and the toast reads "Login failed".
		LoginActivity activity = login("abc", "pass1234");
		assertNotNull(((EditText) activity.findViewById(R.id.input_stdnum)).getError());
		assertNull(((EditText) activity.findViewById(R.id.input_email)).getError());
		assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyReturnsToTheSplashWhichChecksAgain() throws Exception {
		ActivityController<SplashScreen> splashController = launchUpToDate();
		SplashScreen splash = splashController.get();
		Intent intent = touch(splash);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		splashController.pause().stop();

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertFalse(splash.isFinishing());

		// The restarted splash resets isTouched and goState to 0 and runs its check again until
		// goState reaches 200, and ismainback ends false.
		splashController.restart().resume();
		assertFalse(splash.isTouched);
		assertEquals(0, splash.goState);
		waitFor(() -> splash.goState == 200);
		assertFalse(bcApplication.getInstance().isIsmainback());
	}
}
