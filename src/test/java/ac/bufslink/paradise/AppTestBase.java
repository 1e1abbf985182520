package ac.bufslink.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.bufslink.bcApplication;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * Mounted external storage with no content folder yet, the stand-in server reached through the
 * JVM's http proxy settings, and a wait that runs the main looper while background work ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** netConst.CDIR is fixed when the class first loads, so every test keeps one storage root. */
	private static Path storage;

	static final String CONTENT = "/www/portal.campus.example/mobile/";

	protected StubServer server;

	@Before
	public void mountStorage() throws IOException {
		if (storage == null)
			storage = Files.createTempDirectory("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true);
		deleteTree(Paths.get(netConst.CDIR));
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/** The stand-in server with its data from the given folder, reached for every host the app names. */
	protected void startServer(String data) throws IOException {
		server = new StubServer(Paths.get(data));
		useProxy(server.start(0));
	}

	/** Every connection is refused. */
	protected void noServer() {
		useProxy(1);
	}

	private static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/** The launcher's activity, started as the home screen starts it. */
	static ActivityController<SplashScreen> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SplashScreen.class, intent).setup();
	}

	/** Storage granted and the content already installed, so the splash goes straight to the version check. */
	static ActivityController<SplashScreen> launchInstalled() {
		grantStorage();
		content("uploads/1").mkdirs();
		return launch();
	}

	/** The installed splash once the stand-in server has found its content up to date, waiting for a touch. */
	ActivityController<SplashScreen> launchUpToDate() throws Exception {
		startServer("stubs/server");
		bcApplication.getInstance().setAppVer("1.1");
		ActivityController<SplashScreen> controller = launchInstalled();
		waitFor(() -> controller.get().goState == 200);
		return controller;
	}

	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Touches the splash and returns the activity that it opens. */
	static Intent touch(SplashScreen splash) throws Exception {
		while (shadowOf(splash).getNextStartedActivity() != null)
			;
		splash.findViewById(R.id.splash_bg).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		return nextStarted();
	}

	/** Waits for the next activity that the app starts and takes it. */
	static Intent nextStarted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Hands an intent to the push service, as the push client does, and returns once it is handled. */
	static void deliverToPushService(Intent intent) throws Exception {
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent);
		service.create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	static File content(String path) {
		return new File(netConst.CDIR + CONTENT + path);
	}

	/**
	 * Fills the database from the bundled content the way the splash does after an update, through
	 * a splash that is still waiting for the storage permission.
	 */
	static SQLiteController fillDatabase() throws IOException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		Path from = Paths.get("src/main/content/uploads");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path to = content("uploads").toPath().resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(to);
				else
					Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		splash.sqlSet();
		return new SQLiteController(RuntimeEnvironment.getApplication());
	}

	/** Wi-Fi and mobile entries named as a device names them, connected or not. */
	static void network(boolean wifiConnected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
	}

	private static NetworkInfo networkInfo(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(netConst.SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	private static void deleteTree(Path root) throws IOException {
		if (!Files.exists(root))
			return;
		try (Stream<Path> paths = Files.walk(root)) {
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}
}
