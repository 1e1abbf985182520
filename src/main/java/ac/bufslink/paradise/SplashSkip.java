/*
 * Splash screen that decides which screen opens next. onCreate first records an incoming info=yes
 * extra as "Y" in the "Information" preferences. It then checks airplane mode and the network
 * state. When both checks pass, a background thread waits 500 ms, reads that flag, and posts
 * message 0 or 1 to a main-thread handler. The handler opens MainActivity for "Y" and
 * PreMainActivity with the account URL otherwise, with no transition animation, and finishes this
 * screen.
 */
package ac.bufslink.paradise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

public class SplashSkip extends Activity {

	private Activity _activity;
	private Context _context;
	private int versionCode;
	private String versionName, packageName; // version
	private Intent intent;
	Handler handlerloading;
	private GCMIntentService gs = new GCMIntentService();
	private BroadcastReceiver receiver;
	private static final int REQUEST_CODE = 0;
	String result;
	String checkRegid;
	int actFlag;
	MyPageDialog myDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashskip);
		_activity = this;
		_context = this;

		// A Handler made without a Looper binds to the thread that creates it, here the main
		// thread, so startActivity and finish run on the UI thread even though the message comes
		// from the splash thread.
		handlerloading = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only 0 and 1 are sent, and each case must set the intent field that the code
				// after the switch uses.
				switch (msg.what) {
				case 0:
					Log.i("webview", "메인 액티비티로 이동");
					intent = new Intent(SplashSkip.this, MainActivity.class);
					Log.i("Splash", "hand:0");
					intent.putExtra("url", "");
					intent.putExtra("alim", "action");
					intent.putExtra("info", "no");
					break;
				case 1:
					Log.i("webview", "회원가입 액티비티로 이동");
					intent = new Intent(SplashSkip.this, PreMainActivity.class);
					Log.i("Splash", "hand:1"+",url:"+getResources().getString(R.string.service_url)+getResources().getString(R.string.user_Account_url));
					intent.putExtra("url",
							getResources().getString(R.string.service_url)+getResources().getString(R.string.user_Account_url));
					intent.putExtra("alim", "action");
					intent.putExtra("info", "no");
					break;
				}
				// The NO_ANIMATION flag and the overridePendingTransition(0, 0) calls around
				// startActivity together suppress the transition, so the next screen appears in
				// place of the splash.
				intent.putExtra("back", "");
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				overridePendingTransition(0, 0);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		};

		registerInit();

		// The flag is saved before the timer thread starts, so a launch carrying info=yes already
		// routes to MainActivity on this same run.
		if (getIntent().getExtras() != null) {
			Intent intent = getIntent();

			if (intent.getExtras().getString("info") != null) {
				String Info = intent.getExtras().getString("info");

				if (Info.equals("yes")) {

					this.savePreferenceInfo("Information", "Y");
				}
			}
		}

		try {
			PackageInfo i = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			versionName = i.versionName;
			versionCode = i.versionCode;
			packageName = i.packageName;

		} catch (PackageManager.NameNotFoundException e) {
		}

		// 비행기 모드가 아닐 때
		if (Settings.System.getInt(this.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0)
		{
			// Only a getNetworkState result of 1 starts the timer; any other result goes to
			// i77_lib.net_error, and no next screen is opened from here.
			if(i77_lib.getNetworkState( this) != 1)
			{
				i77_lib.net_error(this, 1);
			}else{
			// 밀리세컨 시간동안 딜레이
			Thread splashThread = new Thread() {
				@Override
				public void run() {
					try {
						// With waited at 0 and splashTime at 500, the loop sleeps once for 500 ms,
						// waited becomes 500, and the loop ends.
						int waited = 0;
						int splashTime = 500;
						while (waited < splashTime) {
							sleep(splashTime);
							waited += splashTime;
						}
						// This is the same file and key that savePreferenceInfo writes.
						if (getSharedPreferences("Information", Context.MODE_PRIVATE)
								.getString("Information", "N")
								.equals("Y")) {
							handlerloading.sendEmptyMessage(0);
						} else {
							handlerloading.sendEmptyMessage(1);
						}

					} catch (Exception e) {
						// An interrupted sleep or a failed read sends no message, and the splash
						// then stays on screen.
						e.printStackTrace();
					}
				}
			};
			splashThread.start();
			}
		} else
		// 비행기 모드일 때
		{
			// In airplane mode the only way out is the button, which finishes this activity
			// without opening another screen.
			new AlertDialog.Builder(this)
					.setMessage("비행기 모드에서는 이용 불가능합니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish(); // 프로그램의 흐름을 종료시킨다.
								}
							}).create().show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	static int dialog_count = 0;

	/**
	 * Empty hook that onCreate calls before reading the intent; a subclass can override it to do
	 * setup at that point.
	 */
	protected void registerInit() {
	}

	protected void exitDialog() {

		new AlertDialog.Builder(this)
				.setTitle("앱 종료")
				.setIcon(R.drawable.ic_launcher)
				.setMessage("앱을 종료합니다.")

				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// System.exit(0) after finish ends the whole process, not only
								// this activity.
								dialog_count = 0;
								finish();
								System.exit(0);
							}
						}).create().show();
	}

	/**
	 * commit writes synchronously, so the "Y" flag is on disk before the splash thread reads the
	 * same file and key.
	 */
	private void savePreferenceInfo(String itemName, String itemValue) {
		SharedPreferences.Editor prefs = getSharedPreferences("Information",
				Activity.MODE_PRIVATE).edit();
		prefs.putString(itemName, itemValue);
		prefs.commit();
	}

}
