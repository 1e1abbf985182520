/*
 * Hosts one WebView that loads a local index.html under netConst.CDIR and exposes this activity to
 * that page's scripts as "android". shouldOverrideUrlLoading filters navigation. Video files go to
 * an external player. Notice and terms pages load only while a network is up, one main-page
 * address is sent back to the local page, and every other link is cancelled. Page scripts call
 * position to record the current large, middle and small numbers in the curr_ fields, and later
 * progress and favorite calls write through SQLiteController with those values. Login details come
 * from the "BufsLink_paradise" preferences, and lastNotice blocks its caller until a background
 * request returns.
 */
package ac.bufslink.paradise;

import ac.bufslink.bcApplication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Created in initBrowser. Every lifecycle and bridge method uses it, so nothing may touch it
     * before onCreate finishes.
     */
    private WebView mWebview;
    private WebView mWebviewPop;
    private FrameLayout mContainer;
    /**
     * Application context set in initComponents. The bridge toast methods read it, so it must
     * exist before the page can call them.
     */
    private Context mContext;
    private boolean show_content = true;
    private boolean showToolBar = true;
    private int backKeyCount = 0;
    /**
     * Start page address built in initBrowser. onKeyDown declares its own local of the same name
     * rather than using this field.
     */
    private String url = "";
    private Stack<String> stack = new Stack<String>();
    private boolean flag = true;
    /**
     * Position last reported by position(large, middle, small). progress_save, favorite_check and
     * changeFavorit read it. All three stay 0 until the page first reports a position.
     */
    public int curr_large = 0;
    public int curr_middle = 0;
    public int curr_small = 0;
    public int curr_mini = 0;
    String newNoticeJson = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	// initComponents runs before initBrowser because the page may call toast methods that need
	// mContext as soon as it loads.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	initComponents();
	initBrowser();
    }

    private void initComponents() {
	mContext = getApplicationContext();
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initBrowser() {
	CookieManager.getInstance().setAcceptCookie(true);
	mWebview = (WebView) findViewById(R.id.main_webview);
	mContainer = (FrameLayout) findViewById(R.id.webview_frame);
	WebSettings webViewSetting = mWebview.getSettings();
	// JavaScript must stay on for the page to reach the "android" bridge added below.
	webViewSetting.setJavaScriptEnabled(true);
	webViewSetting.setAppCacheEnabled(true); // Application Caches 기능 on
	webViewSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	webViewSetting.setJavaScriptCanOpenWindowsAutomatically(true);
	webViewSetting.setSupportMultipleWindows(true);
	webViewSetting.setGeolocationEnabled(true);
	// DOM 스토리지, DB 사용
	webViewSetting.setDomStorageEnabled(true);
	webViewSetting.setDatabaseEnabled(true);
	webViewSetting.setGeolocationEnabled(true);
	// The geolocation permission database is kept under the app's private files directory.
	webViewSetting.setGeolocationDatabasePath(getFilesDir().getPath());
	webViewSetting.setLoadsImagesAutomatically(true);

	webViewSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
	webViewSetting.setNeedInitialFocus(false);
	webViewSetting
		.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.4.2; ko-kr;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30/PIBS_APP");

	// 폼 데이터는 저장 안함 기본값 true
	webViewSetting.setSaveFormData(false);

	// 컨텐츠 크기 맞추기
	webViewSetting.setLoadWithOverviewMode(true);

	// 파일 접근 허용
	webViewSetting.setAllowFileAccess(true);

	webViewSetting.setUseWideViewPort(true); // 컨텐츠 크기 맞추기

	webViewSetting.setAllowFileAccess(true);

	webViewSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
	// No-cache mode together with clearCache below makes each load fetch content again rather than
	// reuse stored copies.
	webViewSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

	webViewSetting.setSupportZoom(false);
	webViewSetting.setBuiltInZoomControls(false);
	webViewSetting.setDisplayZoomControls(false);

	mWebview.clearCache(true); // 캐쉬 삭제
	mWebview.setHorizontalScrollBarEnabled(false);
	mWebview.setVerticalScrollBarEnabled(false);
	mWebview.setScrollbarFadingEnabled(false);
	// Starts at the lowest scale so that, with wide viewport and overview mode, the page opens
	// fitted to the screen width.
	mWebview.setInitialScale(1);
	mWebview.getSettings().setJavaScriptEnabled(true);

	mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
	mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
	// Every @JavascriptInterface method of this activity becomes callable from page scripts as
	// window.android. On API 17 and later only the annotated methods are reachable.
	mWebview.addJavascriptInterface(this, "android");

	// 크롬 디버깅할 때
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
	    WebView.setWebContentsDebuggingEnabled(true);
	}

	// Android 4.4 and later get a hardware layer and 4.0.3 to 4.3 a software layer. Older versions
	// keep the default layer type.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	    // 4.0.3 <= ver < 4.4 (ver = current android version)
	    mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	mWebview.setWebViewClient(new WebViewClient() {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		if (bcApplication.getInstance().isIsdebug()) {
		    Log.d("", "shouldOverrideUrlLoading ====>>>>> " + " " + url);
		}

		Log.d("", "shouldOverrideUrlLoading ====>>>>> " + " " + url);
		backKeyCount = 0;

		// videoView 인 경우
		if (url.endsWith(".mp4") || url.endsWith(".avi") || url.endsWith(".3gp") || url.endsWith(".flv") || url.endsWith(".wmv")) {
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.parse(url), "video/*");
		    startActivity(intent);

		    return true;
		}

		// Patterns are substring matches tried in this order. When offline, a toast is shown and
		// the load is cancelled, so the user stays on the current page.
		if (url.contains("NoticeList")) {
		    if (haveNetworkConnection() == false) {
			Toast.makeText(getApplicationContext(), "네트웍연결이 필요합니다!!\r\n네트웍 연결후 다시 시도해주세요.", Toast.LENGTH_LONG).show();
			return true;
		    } else {
			return false;
		    }
		}
		
		else if (url.contains("NoticeView")) {
		    if (haveNetworkConnection() == false) {
			Toast.makeText(getApplicationContext(), "네트웍연결이 필요합니다!!\r\n네트웍 연결후 다시 시도해주세요.", Toast.LENGTH_LONG).show();
			return true;
		    } else {
			return false;
		    }
		}
		
		else if (url.contains("TermsView")) {
		    if (haveNetworkConnection() == false) {
			Toast.makeText(getApplicationContext(), "네트웍연결이 필요합니다!!\r\n네트웍 연결후 다시 시도해주세요.", Toast.LENGTH_LONG).show();
			return true;
		    } else {
			return false;
		    }
		}
		
		else {

		    // 메인 페이지 주소는 로컬 메인 페이지로 로딩하고, 그 외 주소는 로딩하지 않음.
		    if (url.contains("http://app.service.example/mobile/view/mobile/index.html#/Main/1")) {
			mWebview.loadUrl("file:///" + netConst.CDIR + "/www/portal.campus.example/mobile/index.html");
			return true;
		    }

		    // Any other URL, including external http links, is cancelled without loading.
		    return true;
		}
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		// The WebView becomes visible after every finished page, not only the first.
		showContent();
	    }
	});

	// Gives the WebView focus on touch down and up, since initial focus is turned off above.
	// Returning false leaves normal touch handling to the WebView.
	mWebview.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		    if (v.hasFocus() == false) {
			v.requestFocus();
		    }
		    break;
		}

		return false;
	    }
	});

	mWebview.setWebChromeClient(new FullscreenableChromeClient(MainActivity.this));
	backKeyCount = 0;

	// This exact string also appears in the redirect, onBackPressed and loadNotice. onBackPressed
	// compares against it, so all copies must stay identical.
	url = "file:///" + netConst.CDIR + "/www/portal.campus.example/mobile/index.html";

	System.out.println("url  =================>>>>>>>>>>>> " + url);
	if (bcApplication.getInstance().isIsdebug()) {
	    System.out.println("url changed =================>>>>>>>>>>>> " + url);
	}

	mWebview.loadUrl(url);
    }

    /**
     * Public and called from onPageFinished on each load.
     */
    public void showContent() {
	if (bcApplication.getInstance().isIsdebug()) {
	    Log.d("", "showContent");
	}

	mWebview.setVisibility(View.VISIBLE);
    }

    // Network 연결 체크
    private boolean haveNetworkConnection() {
	boolean haveConnectedWifi = false;
	boolean haveConnectedMobile = false;

	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo[] netInfo = cm.getAllNetworkInfo();

	for (NetworkInfo ni : netInfo) {
	    if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
		if (ni.isConnected())
		    haveConnectedWifi = true;
	    }
	    if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
		if (ni.isConnected())
		    haveConnectedMobile = true;
	    }
	}

	return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Pauses the WebView's processing until onResume. CookieSyncManager.getInstance requires
	// createInstance to have been called earlier in the process, as PreMainActivity does;
	// otherwise it throws.
	mWebview.onPause();
	CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onBackPressed() {
	if (mWebview.canGoBack()) {
	    // getOriginalUrl is compared with the start page address built in initBrowser, so any
	    // change to that path must be made here too.
	    if (mWebview.getOriginalUrl().equalsIgnoreCase("file:///" + netConst.CDIR + "/www/portal.campus.example/mobile/index.html")) {
		super.onBackPressed();
	    } else {
		if (mWebview.canGoBack()) {
		    mWebview.goBack();
		} else {
		    super.onBackPressed();
		}
	    }

	} else {
	    super.onBackPressed();
	}

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only logs the URL. Every key, back included, reaches the default handling, which routes back
	// presses to onBackPressed.
	String url = mWebview.getUrl();
	System.out.println("back key ===========> " + url);

	if (keyCode == KeyEvent.KEYCODE_BACK) {

	}

	else if (keyCode == KeyEvent.KEYCODE_HOME) {
	    System.out.println("Resume-Home");
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
	System.out.println("Resume");
	// Resumes the WebView paused in onPause.
	mWebview.onResume();
	super.onResume();
    }

    @Override
    protected void onStop() {
	System.out.println("Resume");
	super.onStop();
    }

    @Override
    public void onDestroy() {
	System.out.println("Resume");
	super.onDestroy();
    }

    private void savePreferenceInfo(String var, String value) {
	// Writes to the "Information" file, not the "BufsLink_paradise" file the login getters read.
	// commit writes synchronously and blocks until stored.
	SharedPreferences sharedPref1 = getSharedPreferences("Information", MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPref1.edit();
	editor.putString(var, value);
	editor.commit();
    }

    /**
     * Creates the player lazily on first call, and synchronized makes concurrent callers share one
     * instance. On API 19 and later, reflection builds a SubtitleController with a fresh Handler
     * and attaches it as the subtitle anchor. Any reflection failure is swallowed and the player
     * is returned without it.
     */
    private synchronized MediaPlayer getMediaPlayer() {
	if (mMediaPlayer == null) {
	    mMediaPlayer = new MediaPlayer();

	    // 리플렉션으로 SubtitleController 를 만들어 MediaPlayer 에 연결
	    if (Build.VERSION.SDK_INT >= 19) {
		try {

		    Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");

		    Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");

		    Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");

		    Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

		    Constructor constructor = cSubtitleController.getConstructor(new Class[] { Context.class, cMediaTimeProvider,
			    iSubtitleControllerListener });

		    Object subtitleInstance = constructor.newInstance(AccessController.getContext(), (Object[]) null, (Object[]) null);

		    Field f = cSubtitleController.getDeclaredField("mHandler");

		    f.setAccessible(true);
		    try {
			f.set(subtitleInstance, new Handler());
		    } catch (IllegalAccessException e) {
			return mMediaPlayer;
		    } finally {
			// Runs even when the catch above returns early, restoring the field's access flag.
			f.setAccessible(false);
		    }

		    Method setsubtitleanchor = mMediaPlayer.getClass().getMethod("setSubtitleAnchor",
			    new Class[] { cSubtitleController, iSubtitleControllerAnchor });
		    setsubtitleanchor.invoke(mMediaPlayer, subtitleInstance, null);
		} catch (Exception e) {
		}
	    }

	}
	return mMediaPlayer;
    }
    
    /**
     * 핸드폰 home 키 
     */
    @Override
    protected void onUserLeaveHint() {
        // Called when the user sends the activity to the background, such as with the Home key.
        // The cache is cleared and the page reloaded, so the user returns to freshly fetched
        // content.
        super.onUserLeaveHint();
        
        mWebview.clearCache(true); // 캐쉬 삭제
        mWebview.reload();
        
        if(bcApplication.getInstance().isIsdebug()) {
           Log.d("onUserLeaveHint", "home key clicked");
        }
    }
    
    
    /**
     * Set only by getMediaPlayer; read it through that method so the lazy creation stays under its
     * lock.
     */
    private MediaPlayer mMediaPlayer;

    @JavascriptInterface
    public void position(String large, String middle, String small) {
	curr_large = Integer.parseInt(large);
	curr_middle = Integer.parseInt(middle);
	curr_small = Integer.parseInt(small);
	
	SQLiteController db = new SQLiteController(getApplicationContext());
	// Records the new position with state "1" through SQLiteController.
	db.updateProgress(0, Integer.toString(curr_large), Integer.toString(curr_middle), Integer.toString(curr_small), "1");
    }

    @JavascriptInterface
    public void position(String large, String middle) {

    }

    @JavascriptInterface
    public void testp(String str) {
	Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void progress_save(String str) {
	SQLiteController db = new SQLiteController(getApplicationContext());
	db.updateProgress(0, Integer.toString(curr_large), Integer.toString(curr_middle), Integer.toString(curr_small), str);
    }

    @JavascriptInterface
    public int progress_middle_check(String large, String middle) {
	SQLiteController db = new SQLiteController(getApplicationContext());
	return db.progress_middle_check(large, middle);
    }

    @JavascriptInterface
    public int progress_small_check(String large, String middle, String small) {
	SQLiteController db = new SQLiteController(getApplicationContext());
	return db.progress_small_check(large, middle, small);
    }

    @JavascriptInterface
    public String test(String str) {
	Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
	return str;
    }

    @JavascriptInterface
    public String search(String str) {
	Log.d("test", "검색할 단어 : " + str);
	JSONObject jsonResult = new JSONObject();
	JSONArray jsonArray = new JSONArray();

	SQLiteController db = new SQLiteController(getApplicationContext());
	Cursor cursor = db.getSearchResult(str);
	Log.d("test", "결과 갯수 : " + cursor.getCount());

	int id, level1, level2, level3, level4;
	while (cursor.moveToNext()) {
	    id = cursor.getInt(cursor.getColumnIndex("lid"));
	    String url, sentence;
	    String lan = cursor.getString(cursor.getColumnIndex("lan"));
	    String korean = cursor.getString(cursor.getColumnIndex("korean"));
	    sentence = korean;

	    // Each lid returned by the search must have a lecture row, because the sub-cursor is read
	    // without checking what moveToNext returns.
	    Cursor sub_cursor = db.getData("lecture", "lid", id);
	    sub_cursor.moveToNext();
	    level1 = sub_cursor.getInt(sub_cursor.getColumnIndex("level1"));
	    level2 = sub_cursor.getInt(sub_cursor.getColumnIndex("level2"));
	    level3 = sub_cursor.getInt(sub_cursor.getColumnIndex("level3"));
	    level4 = sub_cursor.getInt(sub_cursor.getColumnIndex("level4"));
	    url = level1 + "__" + level2 + "__" + level3 + "__" + level4 + "__" + lan;
	    sub_cursor.close();

	    try {
		JSONObject object = new JSONObject();
		object.put("sentence", sentence);
		object.put("url", url);

		jsonArray.put(object);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	cursor.close();

	try {
	    jsonResult.put("result", jsonArray);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	Log.d("test", "검색 결과 : " + jsonResult.toString());
	return jsonResult.toString();
    }

    //로컬 디비에 쌓여있는 favorite(반응형) 체크 + 업데이트
    @JavascriptInterface
    public void favorite_check(String kor, String lec_url) {
	SQLiteController db = new SQLiteController(getApplicationContext());
	db.favorite_data_check(Integer.toString(curr_large), Integer.toString(curr_middle), Integer.toString(curr_small), kor, lec_url);
    }

    @JavascriptInterface
    public int changeFavorit(String kor, String lec_url) {
	SQLiteController db = new SQLiteController(getApplicationContext());
	int favorit_state;
	favorit_state = db.selectFavoriteState(Integer.toString(curr_large), Integer.toString(curr_middle), Integer.toString(curr_small), kor, lec_url);
	return favorit_state;
    }

    @JavascriptInterface
    public void favorite_check_wv(String kor) {
	SQLiteController db = new SQLiteController(getApplicationContext());
	db.favorite_data_check_wv("1", kor, "0");
    }

    @JavascriptInterface
    public int changeFavorit_wv(String kor) {
	SQLiteController db = new SQLiteController(getApplicationContext());
	int favorit_state;
	favorit_state = db.selectFavoriteState_wv("1", kor, "0");
	return favorit_state;
    }

    @JavascriptInterface
    public String MainFavorite(String favorit) {
	SQLiteController db = new SQLiteController(getApplicationContext());

	String lec_url = db.selectMainFavorite(Integer.parseInt(favorit));
	return lec_url;
    }

    
    
    
    
    // Webview 로그인정보 값 넖을 메서드
    @JavascriptInterface
    public String returnUsertype() {
	String usertype = "";

	// 로그인정보 불러오기
	SharedPreferences sp = getSharedPreferences("BufsLink_paradise", MODE_PRIVATE);
	usertype = sp.getString("usertype", "");
	Log.d("usertypeLog", "usertypeLog" + usertype);

	return usertype;
    }

    @JavascriptInterface
    public String returnUserName() {
	String userNickname = "";

	// 로그인정보 불러오기
	SharedPreferences sp = getSharedPreferences("BufsLink_paradise", MODE_PRIVATE);
	// Reads the key "userNickname" and returns "" when it is absent.
	userNickname = sp.getString("userNickname", "");
	Log.d("userNickLog", "userNickLog" + userNickname);

	return userNickname;
    }

    // 최근 강의 저장된 id 전달
    @JavascriptInterface
    public String returnLastLecture() {
	String last_lid = "";

	SQLiteController db = new SQLiteController(getApplicationContext());

	// 최신 강의 id(last_view_date가 제일 큰) 불러오기
	last_lid = db.selectLastLecture();

	return last_lid;
    }

    @JavascriptInterface
    public String returnUserid() {
	String userid;

	// 로그인정보 불러오기
	SharedPreferences sp = getSharedPreferences("BufsLink_paradise", MODE_PRIVATE);
	// The user id is stored under the key "username". An absent value gives "".
	userid = sp.getString("username", "");

	return userid;
    }

    // 메인 페이지 다시 로딩 (브리지 스레드에서 불리므로 UI 스레드에서 로딩)
    @JavascriptInterface
    public void loadNotice() {
	mWebview.post(new Runnable() {
	    public void run() {
		// Despite the method's name, this reloads the local start page.
		mWebview.loadUrl("file:///" + netConst.CDIR + "/www/portal.campus.example/mobile/index.html");
	    }
	});
    }

    /**
     * Static, so the task holds no reference to the activity. Runs
     * RequestHttpURLConnection.request off the calling thread, and callers read the returned
     * string through get().
     */
    public static class NetworkTask extends AsyncTask<Void, Void, String> {

	private String url;
	private ContentValues values;

	public NetworkTask(String url, ContentValues values) {
	    this.url = url;
	    this.values = values;
	}

	@Override
	protected String doInBackground(Void... params) {
	    String result;
	    RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
	    result = requestHttpURLConnection.request(url, values);
	    return result;
	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	}
    }

    // 최신 공지 번호 받아오기
    @JavascriptInterface
    public String lastNotice() throws ExecutionException, InterruptedException {
	String usertype = "";

	// 로그인정보 불러오기
	SharedPreferences sp = getSharedPreferences("BufsLink_paradise", MODE_PRIVATE);
	usertype = sp.getString("usertype", "");

	ContentValues values = new ContentValues();
	values.put("utype", usertype);

	NetworkTask networkTask = new NetworkTask("http://admin.service.example/admin/newNotice.php", values);
	return networkTask.execute().get();
    }
    
    @JavascriptInterface
    public void comebackhome()
    {
	
    }

}
