/*
 * Shows a WebView that loads the launching intent's "url" extra, or the service_url resource when
 * that extra is empty. The page is loaded only when i77_lib reports network state 1. On a
 * successful start, this activity, its context and the WebView are stored in VariableHandler's
 * static fields. Cookies are synced through CookieSyncManager, created here in onCreate, after
 * each page finishes and on pause. The back key always opens an exit dialog rather than
 * navigating, and a Handler starts MainActivity with extras chosen by message code, then finishes.
 */
package ac.bufslink.paradise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PreMainActivity extends Activity {
	Context ctx = this;

	WebView appView;
	Intent intent;

	private String url = "";
	private String info;
	private String alimAction;

	final String FILENAME = "Information";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agree_main);

		appView = (WebView) this.findViewById(R.id.pre_main_webview);
		WebSettings webViewSetting = appView.getSettings();
		webViewSetting.setLoadsImagesAutomatically(true);
		webViewSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webViewSetting.setSupportMultipleWindows(true);
		webViewSetting.setGeolocationEnabled(true);
		webViewSetting.setDomStorageEnabled(true); // DOM 스토리지 사용

		webViewSetting.setNeedInitialFocus(false);
		webViewSetting.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.2; ko-kr;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30/PIBS_APP");

		webViewSetting.setSaveFormData(false);
		webViewSetting.setLoadWithOverviewMode(true);
		webViewSetting.setAllowFileAccess(true);
		webViewSetting.setUseWideViewPort(true);
		webViewSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webViewSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Pages that declare no charset are decoded as EUC-KR.
		webViewSetting.setDefaultTextEncodingName("EUC-KR");

		appView.clearCache(true); // 캐쉬 삭제

		webViewSetting.setJavaScriptEnabled(true);

		// 가로 세로 스크롤바 비활성
		appView.setHorizontalScrollBarEnabled(false);
		appView.setVerticalScrollBarEnabled(false);
		appView.setScrollbarFadingEnabled(false);
		// 화면 최대로 적용
		appView.setInitialScale(1);

		// 쿠키 동기화 매니저 생성
		CookieSyncManager.createInstance(this);
		// The CookieSyncManager.createInstance call just above must come before this client's
		// getInstance, as well as those in onPause and onDestroy. After every load, cookies are
		// synced to storage.
		appView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieSyncManager.getInstance().sync();
			}
		});

		intent = getIntent();

		if (intent != null) {
			// Each of the url, alim and info extras is read with toString, so whoever launches
			// this activity must supply all three.
			url = intent.getExtras().getString("url").toString();
			alimAction = intent.getExtras().getString("alim").toString();
			info = intent.getExtras().getString("info").toString();
			Log.i("webview", "intent on,url:" + url);
		}

		// url이 비었을 경우 서비스 기본 url로 대체
		if ("".equals(url)) {
			// An empty url extra falls back to the service_url string resource.
			url = getResources().getString(R.string.service_url);
		}

		// 네트워크 연결 주소 확인
		int nw = i77_lib.getNetworkState(ctx);
		// Any state other than 1 shows the exit dialog instead. The page is then not loaded and
		// the VariableHandler fields keep their previous values.
		if (nw != 1) {
			i77_lib.showExitDialog("네트워크 설정", "네트워크 연결 상태를 확인하세요!", ctx);
		} else {
			Log.d("setWebViewClient", "Start webpage");
			appView.loadUrl(url);

			// 액티비티,컨넥스트,웹뷰 더미 세팅
			VariableHandler.tmpActivity = this;
			VariableHandler.tmpContext = this;
			VariableHandler.tmpWebView = appView;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sync starts when the activity pauses and stops in onDestroy.
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String url = appView.getUrl();
		System.out.println("back key ===========> " + url);

		// Back is consumed by returning true, so it never steps through the WebView's history;
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			i77_lib.showExitDialog(" 어플 종료 ", "종료 하시겠습니까?", ctx);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message code 0 passes an empty url and code 1 passes service_url followed by
	 * user_Account_url; both set alim to "action". Any other code starts MainActivity without
	 * extras. CLEAR_TOP plus finish() leaves no copy of this screen beneath MainActivity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(PreMainActivity.this, MainActivity.class);

			switch (msg.what) {

			// 일반적으로 main으로 갈 경우
				case 0:
					i.putExtra("url", "");
					i.putExtra("alim", "action");
					break;

			// 알림 (노티피케이션) 으로 갈 경우
				case 1:
					i.putExtra("url", getResources().getString(R.string.service_url) + getResources().getString(R.string.user_Account_url));
					i.putExtra("alim", "action");
					break;
			}

			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	};
}
