/*
 * Runs the launcher activity through its start-up routes and checks where each one leaves it.
 * There are tests for the version label, the unpacking of bundled content on a first run, the
 * download and database load of newer server content, storage permission requests, and offline
 * starts. Each test waits for the goState value that its route ends in: 100 when the app cannot go
 * on, 101, 200 or 201 otherwise. StubServer answers the requests and records the lectures posted
 * to it.
 */
package ac.bufslink.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.bufslink.bcApplication;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashScreenTest extends AppTestBase {

	private static String version(SplashScreen splash) {
		// The label reads "v " followed by the content version, so "v 0" means that no newer
		// version was loaded.
		return ((TextView) splash.findViewById(R.id.vtxt)).getText().toString();
	}

	@Test
	public void launcherStartsWithItsLayoutAndApplication() {
		SplashScreen splash = launch().get();
		assertTrue(splash.getApplication() instanceof bcApplication);
		assertEquals("v 0", version(splash));
		assertNotNull(splash.findViewById(R.id.splash_bg));
	}

	@Test
	public void firstRunUnpacksBundledContent() throws Exception {
		grantStorage();
		noServer();
		SplashScreen splash = launch().get();
		// Both conditions are needed, because the zip is only gone once its content has been
		// unpacked.
		waitFor(() -> content("uploads/1/question_list.json").exists() && !content("zipfile.zip").exists());
		assertTrue(content("index.html").exists());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.progBar).getVisibility());
	}

	@Test
	public void newerServerVersionIsDownloadedUnpackedAndLoaded() throws Exception {
		// This folder's version.txt holds the version that the check offers, and its content/
		// folder is zipped for the download.
		startServer("stubs/server");
		SplashScreen splash = launchInstalled().get();
		waitFor(() -> splash.goState == 200);
		assertEquals("1.1", prefs().getString("ver", ""));
		assertEquals("v 1.1", version(splash));
		assertTrue(content("index.html").exists());
		SQLiteController db = new SQLiteController(splash);
		// getData returns the rows whose column equals the value. A count of 1 shows that the
		// downloaded data was written into the category, lecture and contents tables.
		assertEquals(1, db.getData("category", "cateno", 11).getCount());
		assertEquals(1, db.getData("lecture", "lid", 4).getCount());
		Cursor contents = db.getData("contents", "cid", 5);
		contents.moveToFirst();
		assertEquals("How much is this?", contents.getString(contents.getColumnIndex("foreignlan")));
	}

	@Test
	public void updateUnpacksIntoFoldersItMakesAndSkipsItemsWithANullField() throws Exception {
		Path zip = Files.createTempFile("update", ".zip");
		// The zip has no folder entries, so unzip must create uploads/2 and the missing "fresh"
		// folder itself.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("uploads/2/question_list.json"));
			out.write("{}".getBytes());
		}
		Path root = Files.createTempDirectory("root").resolve("fresh");
		new UnzipUtility().unzip(zip.toString(), root.toString());
		// The entries land under www/portal.campus.example/mobile below the target folder.
		assertTrue(Files.exists(root.resolve("www/portal.campus.example/mobile/uploads/2/question_list.json")));

		// The first item has a null question_language and is skipped. The second one is kept.
		JsonParser parser = new JsonParser("{\"category\":[],\"question\":[],\"item\":["
				+ "{\"seq\":1,\"uid\":1,\"question_language\":null,\"question_item_bracket_front\":\"a\",\"question_item_bracket_rear\":\"b\"},"
				+ "{\"seq\":2,\"uid\":1,\"question_language\":\"en\",\"question_item_bracket_front\":\"Hi\",\"question_item_bracket_rear\":\"안녕\"}]}");
		parser.parser();
		assertEquals(1, parser.getContents_array().size());
		// The cid is 2, the kept item's seq, not its index 0 in the list.
		assertEquals(2, parser.getContents_array().get(0).cid);
	}

	@Test
	public void recheckWithTheServerGoneGoesOnWithoutUpdate() throws Exception {
		ActivityController<SplashScreen> controller = launchUpToDate();
		SplashScreen splash = controller.get();

		noServer();
		bcApplication.getInstance().setIsmainback(true);
		controller.pause().resume();
		// Resuming while setIsmainback is set starts a new check with goState reset to 0. With no
		// server, the check still ends in 200 with the content already present.
		assertEquals(0, splash.goState);
		waitFor(() -> splash.goState == 200);
	}

	@Test
	public void deniedStorageIsAskedAgainOnlyWhileItMayBe() {
		String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		SplashScreen splash = launch().get();
		PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		// The first launch asks for storage at once.
		assertEquals(storage, asked.requestedPermissions[0]);

		shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
		splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
		// While a rationale may be shown, a denial is followed by a new request, which is a
		// different object.
		assertNotSame(asked, again);

		shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
		splash.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		// Once no rationale may be shown, a denial asks nothing, so the last request is still the
		// same object.
		assertSame(again, shadowOf(splash).getLastRequestedPermission());
	}

	@Test
	public void errorAnswerLeavesTheStateThatEndsTheApp() throws Exception {
		// This folder has no version.txt, so checkVersion answers result "0" and the app ends up
		// in state 100.
		startServer("stubs/server/no-such-data");
		SplashScreen splash = launchInstalled().get();
		waitFor(() -> splash.goState == 100);
		assertEquals("v 0", version(splash));
	}

	@Test
	public void failedDownloadShowsItsMessage() throws Exception {
		Path data = Files.createTempDirectory("server");
		// Version 2.0 is offered but there is no content/ folder, so the zip download gets a 404.
		Files.writeString(data.resolve("version.txt"), "2.0");
		startServer(data.toString());
		SplashScreen splash = launchInstalled().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Connection available, but downloading failed. Please restart.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("v 0", version(splash));
	}

	@Test
	public void touchWhenLoggedInSendsLastLectureAndOpensMain() throws Exception {
		SQLiteController db = fillDatabase();
		// The title's &, + and = must survive URL encoding in the posted form, which StubServer
		// decodes before it is compared.
		db.getWritableDatabase().execSQL("update lecture set title = 'Q&A 1+1=2' where lid = 3");
		for (int step = 1; step <= 4; step++)
			db.updateProgress(0, "1", "2", "1", Integer.toString(step));
		prefs().edit().putBoolean("loggedin", true).putString("username", "student1").commit();
		startServer("stubs/server");
		// This matches the server's version 1.1, so nothing is downloaded and the route ends in
		// 201.
		bcApplication.getInstance().setAppVer("1.1");
		SplashScreen splash = launchInstalled().get();
		waitFor(() -> splash.goState == 201);

		assertEquals(MainActivity.class.getName(), touch(splash).getComponent().getClassName());
		// Exactly one lecture was posted to jindo_insert.php: lecture 3, with the user from the
		// preferences.
		assertEquals(1, server.lessons().size());
		Map<String, String> sent = server.lessons().get(0);
		assertEquals("3", sent.get("lid"));
		assertEquals("Q&A 1+1=2", sent.get("title"));
		assertEquals("student1", sent.get("uid"));
		Cursor lecture = db.getData("lecture", "lid", 3);
		lecture.moveToFirst();
		// A sendop of 1 marks the lecture as sent, as recorded after the post.
		assertEquals(1, lecture.getInt(lecture.getColumnIndex("sendop")));
	}

	@Test
	public void offlineRoutes() throws Exception {
		noServer();
		network(false);
		SplashScreen notLoggedIn = launchInstalled().get();
		// With no network and no login, the state is 100 and a toast asks for a connection.
		assertEquals(100, notLoggedIn.goState);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("네트웍연결이 필요합니다"));

		prefs().edit().putBoolean("loggedin", true).commit();
		SplashScreen loggedIn = launch().get();
		// With a login stored, the same offline start reaches 101, and touching still opens
		// MainActivity.
		assertEquals(101, loggedIn.goState);
		assertEquals(MainActivity.class.getName(), touch(loggedIn).getComponent().getClassName());
	}
}
