/*
 * Runs MainActivity with its WebView, whose "android" JavaScript interface is a MainActivity
 * object. The tests cover the index page loaded from the content folder, link routing in the
 * WebViewClient, back handling and full-screen video. They also cover the bridge's progress,
 * search, favourite, last-lecture, user and notice calls, with the database calls run after
 * fillDatabase.
 */
package ac.bufslink.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	/**
	 * The local index page is loaded first, replaces the service's main-page link, and is the page
	 * where back finishes the activity instead of going back.
	 */
	private static String index() {
		return "file:///" + netConst.CDIR + CONTENT + "index.html";
	}

	private MainActivity activity;

	private WebView webView() {
		return (WebView) activity.findViewById(R.id.main_webview);
	}

	/** The main screen, and the bridge object that its page calls as "android". */
	private MainActivity bridge() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (MainActivity) shadowOf(webView()).getJavascriptInterface("android");
	}

	@Test
	public void loadsContentIndexWithBridge() {
		assertNotNull(bridge());
		assertEquals(index(), shadowOf(webView()).getLastLoadedUrl());
	}

	@Test
	public void linkRules() {
		bridge();
		WebViewClient client = shadowOf(webView()).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(webView(), "http://media.example/lesson.mp4"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());

		// A service link loads in place while online. Offline, a service link is blocked and a
		// toast asks for a network connection.
		assertFalse(client.shouldOverrideUrlLoading(webView(), "http://app.service.example/NoticeList"));
		network(false);
		assertTrue(client.shouldOverrideUrlLoading(webView(), "http://app.service.example/NoticeView?id=1"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("네트웍연결이 필요합니다"));

		webView().loadUrl("about:blank");
		// The service's mobile main-page address loads the local index instead, and a link to any
		// other host is also blocked.
		assertTrue(client.shouldOverrideUrlLoading(webView(), "http://app.service.example/mobile/view/mobile/index.html#/Main/1"));
		assertEquals(index(), shadowOf(webView()).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(webView(), "http://elsewhere.example/"));
	}

	@Test
	public void backGoesBackInPagesAndLeavesFromIndex() {
		bridge();
		webView().loadUrl("file:///" + netConst.CDIR + CONTENT + "lesson.html");
		shadowOf(webView()).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		webView().loadUrl(index());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videoGoesFullScreenAndBack() {
		bridge();
		WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int children = decor.getChildCount();
		final boolean[] hidden = { false };
		// Showing adds the custom view to the decor view and sets FLAG_FULLSCREEN. Hiding removes
		// the view, clears the flag and calls the callback passed at show time.
		chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);
		assertEquals(children + 1, decor.getChildCount());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		chrome.onHideCustomView();
		assertEquals(children, decor.getChildCount());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(hidden[0]);
	}

	@Test
	public void progressStepsOneAtATimeAndChecksNeedAllBelowFinished() throws Exception {
		fillDatabase();
		MainActivity page = bridge();
		// Steps count one at a time. After position("1","1","1"), saving 2 then 4 leaves
		// small_check at 0; only saving 3 and then 4 again makes it 1. Middle 1/1 then counts as
		// finished, while middle 1/2 stays 0.
		page.position("1", "1", "1");
		page.progress_save("2");
		page.progress_save("4");
		assertEquals(0, page.progress_small_check("1", "1", "1"));
		page.progress_save("3");
		page.progress_save("4");
		assertEquals(1, page.progress_small_check("1", "1", "1"));
		assertEquals(1, page.progress_middle_check("1", "1"));
		assertEquals(0, page.progress_middle_check("1", "2"));
	}

	@Test
	public void searchAnswersMatchingContents() throws Exception {
		fillDatabase();
		MainActivity page = bridge();
		// search answers JSON with a result array. Each url joins four numbers and a language code
		// with double underscores, and an English term finds a row as well.
		JSONArray found = new JSONObject(page.search("반갑")).getJSONArray("result");
		assertEquals(1, found.length());
		assertEquals("만나서 반갑습니다", found.getJSONObject(0).getString("sentence"));
		assertEquals("1__1__1__1__en", found.getJSONObject(0).getString("url"));

		assertEquals(1, new JSONObject(page.search("window")).getJSONArray("result").length());
		assertEquals(0, new JSONObject(page.search("없는 문장")).getJSONArray("result").length());
	}

	@Test
	public void favouritesToggleAndNewestAreListed() throws Exception {
		SQLiteController db = fillDatabase();
		MainActivity page = bridge();
		page.position("1", "2", "1");
		// changeFavorit reads the state: 0 before favorite_check and 1 after it. The _wv pair
		// works the same way by number.
		assertEquals(0, page.changeFavorit("1", "en"));
		page.favorite_check("1", "en");
		assertEquals(1, page.changeFavorit("1", "en"));
		page.favorite_check_wv("2");
		assertEquals(1, page.changeFavorit_wv("2"));

		JSONArray newest = new JSONObject(page.MainFavorite("5")).getJSONArray("result");
		assertEquals(2, newest.length());
		// The entry with division 0 is the lecture one, and its url carries no language code,
		// unlike search results.
		JSONObject lecture = newest.getJSONObject(0).getInt("division") == 0 ? newest.getJSONObject(0) : newest.getJSONObject(1);
		assertEquals("탑승 수속하기", lecture.getString("sentence"));
		assertEquals("[탑승 수속] 공항", lecture.getString("syntitle"));
		assertEquals("1__2__1__1", lecture.getString("url"));
		assertEquals(Arrays.asList("생활 영어 > 여행 > 공항"), db.getFavorList(""));

		// A second check toggles off: favorite_check with "ko" still clears the "en" favourite,
		// and MainFavorite then lists nothing.
		page.favorite_check("1", "ko");
		assertEquals(0, page.changeFavorit("1", "en"));
		page.favorite_check_wv("2");
		assertEquals(0, page.changeFavorit_wv("2"));
		assertEquals(0, new JSONObject(page.MainFavorite("5")).getJSONArray("result").length());
	}

	@Test
	public void upgradeRecreatesEveryTableAndFinishTimesAreSeconds() throws Exception {
		SQLiteController db = fillDatabase();
		// updateLectureProgress stamps passdate with today's date as yyyy.MM.dd. onUpgrade from 1
		// to 2 then leaves category and lecture empty rather than keeping their rows.
		db.updateLectureProgress(3, "student1", 4);
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		assertEquals(today, new JSONObject(db.selectLastLecture()).getJSONArray("result").getJSONObject(0).getString("passdate"));

		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals(0, db.getData("category").getCount());
		assertEquals(0, db.getData("lecture").getCount());
	}

	@Test
	public void userValuesAndLastFinishedLecture() throws Exception {
		fillDatabase();
		prefs().edit().putString("username", "student1").putString("userNickname", "홍길동").putString("usertype", "1").commit();
		MainActivity page = bridge();
		assertEquals("student1", page.returnUserid());
		assertEquals("홍길동", page.returnUserName());
		assertEquals("1", page.returnUsertype());
		// With nothing finished, returnLastLecture still gives one entry with an empty url.
		// Finishing steps 2 to 4 after position("1","2","1") makes it that lecture, with its
		// middle and small titles.
		assertEquals("", new JSONObject(page.returnLastLecture()).getJSONArray("result").getJSONObject(0).getString("url"));

		page.position("1", "2", "1");
		for (int step = 2; step <= 4; step++)
			page.progress_save(Integer.toString(step));
		JSONObject last = new JSONObject(page.returnLastLecture()).getJSONArray("result").getJSONObject(0);
		assertEquals("여행", last.getString("middleTitle"));
		assertEquals("공항", last.getString("smallTitle"));
		assertEquals("1__2__1__1", last.getString("url"));
	}

	@Test
	public void newestNoticeForTheUserTypeReloadAndToasts() throws Exception {
		startServer("stubs/server");
		prefs().edit().putString("usertype", "2").commit();
		MainActivity page = bridge();
		// lastNotice answers "4" for usertype 2 from the stubs/server data. loadNotice, called off
		// the main thread as bridge calls are, reloads index only once the main looper runs.
		assertEquals("4", page.lastNotice());

		webView().loadUrl("about:blank");
		Thread javaBridge = new Thread(page::loadNotice);
		javaBridge.start();
		javaBridge.join();
		assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(index(), shadowOf(webView()).getLastLoadedUrl());
		// test echoes its argument, and testp shows its argument as a toast.
		assertEquals("안녕", page.test("안녕"));
		page.testp("공지");
		assertEquals("공지", ShadowToast.getTextOfLatestToast());
	}
}
