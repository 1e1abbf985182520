package ac.bufslink.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.bufslink.bcApplication;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashScreenTest extends AppTestBase {

	private ActivityController<SplashScreen> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SplashScreen.class, intent).setup();
	}

	private void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void launcherStartsWithItsLayoutAndApplication() {
		SplashScreen splash = launch().get();
		assertTrue(splash.getApplication() instanceof bcApplication);
		assertEquals("v 0", ((TextView) splash.findViewById(R.id.vtxt)).getText().toString());
		assertNotNull(splash.findViewById(R.id.splash_bg));
	}

	@Test
	public void firstRunUnpacksBundledContent() throws Exception {
		grantStorage();
		noServer();
		final SplashScreen splash = launch().get();
		waitFor(() -> content("uploads/1/question_list.json").exists() && !content("zipfile.zip").exists());
		assertTrue(content("index.html").exists());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.progBar).getVisibility());
	}
}
