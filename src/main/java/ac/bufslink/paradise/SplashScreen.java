/*
 * Runs the launch sequence: it asks for external storage write permission, unpacks a bundled
 * content zip on first run, then checks a remote version endpoint and, when the server reports a
 * newer version, downloads, unpacks and loads the new content into the SQLite database. Network
 * and unzip work run off the UI thread, and their results come back through MyHandler or
 * AsyncTask.onPostExecute. Each result path ends by setting goState and showing the touch prompt.
 * The touch listener reads goState to exit, open the login screen or open the main screen, and
 * isTouched limits it to one action until onResume resets both.
 */
package ac.bufslink.paradise;

import ac.bufslink.bcApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

	private static final String TAG = "SplashScreen";
	private static final int REQUEST_CODE = 0;
	private Intent intent;
	private BroadcastReceiver receiver;
	MyPageDialog myDialog;
	private GCMIntentService gs = new GCMIntentService();
    /**
     * Set to true by getVERJSON on an HTTP 200 reply and by checkResponse once the reply parses as
     * JSON. Set to false on a non-200 reply or an exception. MyHandler reads it to choose between
     * checkResponse and netErrorInverCheck.
     */
    boolean _isvchkNet = false;
	private int versionCode;
	private String versionName;
	private String packageName;
	/**
	 * Touch action selector: 0 means taps do nothing, 100 exits, 101 is offline but logged in, 200
	 * is not logged in and 201 is logged in. Only 100, 101, 200 and 201 are handled by the touch
	 * listener.
	 */
	int goState = 0;
	/**
	 * Set by the first accepted tap so later taps are ignored. onResume clears it again when it
	 * reruns the version check.
	 */
	boolean isTouched = false;
	boolean isDning = false;
	boolean isunziping = false;
	ImageView handImage;
	/**
	 * Static so the inner tasks and the handler can reach the debug flag and the app version. It
	 * is assigned at the start of onCreate, before any of them run.
	 */
	static bcApplication app;

	String result;
	RingProgressBar _prog;
	TextView _progText;

	static int dialog_count;
	/**
	 * Delay in milliseconds between an accepted tap and starting the next activity.
	 */
	private final static int SPLASH_TIME = 50;

	private Activity _activity;
	private Context _context;
	int actFlag;
	String checkRegid;
	TextView stxt,vtxt;
	//버전들 받아올 url
	public static final  String vurl = "http://updates.example/main/check_version.php";

	public static final String VERREQUEST_TAG = "VER_REQUEST_TAG";
	/**
	 * LOAD_SUCCESS is the only message code MyHandler acts on, and getVERJSON sends it for both
	 * success and failure. WRITE_EXTERNAL_STORAGE_PERMISSION is the request code matched in
	 * onRequestPermissionsResult.
	 */
	public static final int LOAD_SUCCESS = 101,WRITE_EXTERNAL_STORAGE_PERMISSION = 111;

	/**
	 * Holds the server version while an update downloads and unpacks. DecompressUpdates saves it
	 * as the app version on success and then puts it back to "0".
	 */
	String nver = "0";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		app = (bcApplication) getApplication();
		if(app.isIsdebug())Log.i("splash=====","스플래시 스크린 호출");
		setContentView(R.layout.splash);
		_activity = this;
		_context = this;
		Log.d("@@@@@=====","@"+"@@@@@@@@@");
		
		// If the package lookup fails, the catch is empty, so versionName, versionCode and
		// packageName keep their defaults (null, 0, null).
		try {
			PackageInfo i = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = i.versionName;
			versionCode = i.versionCode;
			packageName = i.packageName;
		} catch (PackageManager.NameNotFoundException e1) {
		}

		// onResume runs right after onCreate and starts netVerCheck only when this flag is set.
		// Clearing it here keeps the launch to the single check that initDatas starts.
		bcApplication.getInstance().setIsmainback(false);
		vtxt  =(TextView) findViewById(R.id.vtxt);
		_prog = (RingProgressBar) findViewById(R.id.progBar);
		_progText = (TextView) findViewById(R.id.ptext);
		// The progress ring and its label stay hidden until DecompressAST shows them during the
		// first-run extraction.
		_prog.setVisibility(View.INVISIBLE);
		_progText.setVisibility(View.INVISIBLE);
		vtxt.setText("v "+app.getAppVer());
		
		stxt = (TextView) findViewById(R.id.stxt);
		handImage = (ImageView) findViewById(R.id.imageViewHand);

		// Without the permission, initDatas waits for onRequestPermissionsResult. With it, setup
		// starts at once.
		if (ActivityCompat.checkSelfPermission(getApplicationContext(),
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						WRITE_EXTERNAL_STORAGE_PERMISSION);
		}else {
			initDatas();
		}
        // Returning true consumes every touch on the background, whether or not an action runs.
        findViewById(R.id.splash_bg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(app.isIsdebug())Log.d("OnTouchListener=====","OnTouchListenerOnTouchListener");
                if(!isTouched){
                    if(app.isIsdebug())Log.d("onTouch=====",">>>>>"+goState);
                    // goState 0, the value while a check is still running, falls outside this
                    // range, so early taps are ignored and isTouched stays false.
                    if(goState >= 100 && goState <= 201){
                        isTouched = true;
                        // Passing false hides both the prompt and the hand image once a tap has
                        // been accepted.
                        showMsgTxt("화면을 터치하세요...", false);
                        switch (goState) {
                            // Offline with no saved login: the app shows a toast, finishes the
                            // activity and ends the process.
                            case 100:
                                Toast.makeText(_context,"네트웍 연결이 필요합니다.\r\n네트웍연결후 다시 시작하십시요!", Toast.LENGTH_LONG).show();
                                finish();
                                System.exit(0);
                                break;
                            // Opens the login screen after SPLASH_TIME. Unlike the 201 and 101
                            // paths, this activity is not finished.
                            case  200:
                                new Handler().postDelayed(new splashhandler(), SPLASH_TIME);
                                break;
                            // Logged in: the last-lecture record is updated through
                            // SQLiteController before the main screen opens and this activity
                            // finishes.
                            case  201:
                                SQLiteController sq = new SQLiteController(getApplicationContext());
                                sq.UpdateLastLecture();
                                new Handler().postDelayed(new splashhandler201(), SPLASH_TIME);
                                break;
                            // Same action as 201. It is reached when there is no network but a
                            // login is saved, so the user can continue offline.
                            case  101:
                                SQLiteController sq10 = new SQLiteController(getApplicationContext());
                                sq10.UpdateLastLecture();
                                new Handler().postDelayed(new splashhandler201(), SPLASH_TIME);
                                break;
                        }
                    }
                }
                return true;
            }
        });

    }
	/**
	 * Resets goState to 0 so taps are ignored until a result arrives. With a connection, the state
	 * is set later by MyHandler. Without one, a saved login gives 101 and the prompt, and no login
	 * gives 100 with a toast, so the next tap exits.
	 */
	void netVerCheck(){
		if(app.isIsdebug())Log.d("netVerCheck=====","");
		SharedPreferences ref1 = getSharedPreferences("BufsLink_paradise",Context.MODE_PRIVATE);
		boolean loggedin = ref1.getBoolean("loggedin", false);
		goState = 0;
		if(haveNetworkConnection()){
			getVERJSON();
			if(app.isIsdebug())Log.d("splash=====","wifi,3g-----------");
		}else{
			if( loggedin ){
				goState = 101;
				// This text ends with dots, so it does not equal the exact string showMsgTxt
				// tests. The prompt shows, but the hand image stays hidden.
				showMsgTxt("화면을 터치하세요...", true);
			}else{
				goState = 100;
				Toast.makeText(_context,"네트웍연결이 필요합니다!!\r\n네트웍 연결후 다시 시작하십시요.", Toast.LENGTH_LONG).show();
			}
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

	protected void exitDialog() {
		// The only button resets dialog_count, finishes the activity and ends the process.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("앱 종료").setIcon(R.drawable.ic_launcher).setMessage("앱을 종료합니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog_count = 0;
						finish();
						System.exit(0);
					}
				});
		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	private void savePreferenceInfo(String key, String str) {
		// Writes to a separate "Information" preferences file. commit() writes synchronously
		// before returning.
		SharedPreferences pref = getSharedPreferences("Information",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, str);
		editor.commit();
	}
	
	/**
	 * Scans every NetworkInfo entry by type name. The method returns true if any WIFI or MOBILE
	 * entry is connected, and other network types do not count.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo[] = conMgr.getAllNetworkInfo();
		for(NetworkInfo ni : netInfo){
			if(ni.getTypeName().equalsIgnoreCase("WIFI"))if(ni.isConnected())haveConnectedWifi=true;
			if(ni.getTypeName().equalsIgnoreCase("MOBILE"))if(ni.isConnected())haveConnectedMobile=true;
		}
		return haveConnectedWifi||haveConnectedMobile;
	}

	public void noConnection(){
		// Non-cancelable dialog whose only button finishes the activity. failedReach and
		// failedDownload build the same dialog with different messages.
		AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
		// Setting Dialog Title
		alertDialog.setTitle("Connection");
		// Setting Dialog Icon
		alertDialog.setIcon(android.R.drawable.stat_sys_warning);
		// Setting Dialog Message
		alertDialog.setMessage("Data connection not available. Please restart.");
		alertDialog.setCancelable(false);
		// OnPress Button
		alertDialog.setButton("Exit", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SplashScreen.this.finish();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}
	
	public void failedReach(){
		AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
		// Setting Dialog Title
		alertDialog.setTitle("Connection");
		// Setting Dialog Icon
		alertDialog.setIcon(android.R.drawable.stat_sys_warning);
		// Setting Dialog Message
		alertDialog.setMessage("Connection available, but server could not be reached. Please restart.");
		alertDialog.setCancelable(false);
		// OnPress Button
		alertDialog.setButton("Exit", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SplashScreen.this.finish();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Called from DecompressUpdates.onPostExecute when unpacking the downloaded update returns -1.
	 */
	public void failedDownload(){
		AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).create();
		// Setting Dialog Title
		alertDialog.setTitle("Connection");
		// Setting Dialog Icon
		alertDialog.setIcon(android.R.drawable.stat_sys_warning);
		// Setting Dialog Message
		alertDialog.setMessage("Connection available, but downloading failed. Please restart.");
		alertDialog.setCancelable(false);
		// OnPress Button
		alertDialog.setButton("Exit", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SplashScreen.this.finish();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Downloads the file. upon completion, the file is unzipped and saved to
	 * the defined path. 
	 */
	private void downloadAndUnzipContent() {
		// Shows a non-cancelable progress dialog and hides the hand image. It then hands the
		// download to DownloadFileAsync, whose downloadDone callback starts the unzip.
		if(app.isIsdebug())Log.d("download check=====","downloadAndUnzipContent------------"+"http://updates.example/mobile/uploads/1/zipfile.zip");
		final Dialog progressDialog = new Dialog(SplashScreen.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.custom_dialog_progress);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setCancelable(false);
		progressDialog.show();
		showMsgTxt("잠시 기다려주세요...", true);
		handImage.setVisibility(View.INVISIBLE);

		// Download destination. The callback rebuilds the same path from the directory plus
		// "zipfile.zip" to find the file it unpacks.
		String dirPath = netConst.CDIR +"/www/portal.campus.example/mobile/zipfile.zip";

		if(app.isIsdebug())Log.d("download check=====","dirPath------------"+dirPath);

		DownloadFileAsync dfa = new DownloadFileAsync(dirPath,  SplashScreen.this,  new DownloadFileAsync.PostDownload() {

		@Override

		public void downloadDone(File file) {
		if(app.isIsdebug())Log.i(TAG, "file download completed");

		// The dialog is closed before the unzip starts, and DecompressUpdates then opens its own
		// progress dialog.
		if(progressDialog != null) {
		progressDialog.cancel();
		progressDialog.hide();
		}
			String FilePath = netConst.CDIR +"/www/portal.campus.example/mobile/";
			// The update is unpacked into netConst.ROOTPATH, while the first-run bundle in
			// CopyAssets is unpacked into the mobile directory itself.
			String to = netConst.ROOTPATH;
			if(app.isIsdebug())Log.d("unzip check=====","unzip------------"+FilePath+"zipfile.zip to:"+to);
			/* 다운로드 완료후 압축을 푸는 쓰레드를 생성하여 runnable 처리한다. */
			new DecompressUpdates(FilePath+"zipfile.zip",to,_context).execute();
			}
		});
		dfa.execute("http://updates.example/mobile/uploads/1/zipfile.zip");

	}

	/**
	 * Does nothing when external storage is not mounted, leaving goState at 0. Example: on a first
	 * run the mobile directory is missing, so it is created and CopyAssets runs; the version check
	 * only starts later, after DecompressAST finishes. When both the mobile and uploads/1
	 * directories exist, netVerCheck runs at once.
	 */
	void initDatas(){
		if(app.isIsdebug())Log.d("initDatas=====","initDatas");
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//////////////////////////////////////////////////////////////////
			//// sdcard 하위 디렉토리 생성 (1)
			//////////////////////////////////////////////////////////////////
			File file = new File(netConst.CDIR +"/www/portal.campus.example/mobile/");
			if(!file.exists()) {
				Log.d(TAG, "###### : 생성");
				file.mkdirs();
				if(app.isIsdebug())Log.d("initDatas=====","initDatas F I R S T");
				CopyAssets();
			}else{
				Log.d(TAG, "###### B : 생성되징낳음");
				// The mobile directory exists but its uploads/1 subdirectory does not, so the
				// bundled content is copied and unpacked again.
				file = new File(netConst.CDIR +"/www/portal.campus.example/mobile/uploads/1");
				if(!file.exists()) {
					file.mkdirs();
					if(app.isIsdebug())Log.d("initDatas=====","initDatas F I R S T");
					CopyAssets();
				}else{
					Log.d(TAG, "###### C :");
					netVerCheck();
				}
			}
		}
	}



	/**
	 * Copies each asset under "zips" to the same zipfile.zip. With several assets, each copy
	 * overwrites the one before, so only the last one listed is left to unpack.
	 */
	private void CopyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("zips");
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}
		String filePath = netConst.CDIR +"/www/portal.campus.example/mobile/";
		for(String filename : files) {
			if(app.isIsdebug())Log.d(TAG, "File name => "+filename);
			try {
				InputStream in = assetManager.open("zips/"+filename);
				OutputStream out = new FileOutputStream(filePath+"zipfile.zip");
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch(Exception e) {
				Log.e("tag", e.getMessage());
			}
		}

		// Extraction starts only after the copy loop, so the zip is complete when DecompressAST
		// opens it.
		new DecompressAST(filePath+"zipfile.zip",filePath,_context).execute();

	}
	/**
	 * Copies in 1 KB chunks until read returns -1. Closing the streams is left to the caller.
	 */
	void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Returns true when the path existed and a delete was attempted. The result of delete() itself
	 * is not checked.
	 */
	private boolean deleteFiles(File path){
		boolean result = false;
		if(path != null){
			if(path.exists()){
				path.delete();
				result = true;
			}
		}
		return result;
	}
	/**
	 * Async Task that decompresses a downloaded update zip in the background
	 * and then reloads the database from the unpacked content.
	 * 
	 *  <item>Zip file path is required</item>
	 */

	public class DecompressUpdates extends AsyncTask<Void, Integer, Integer> {
		private String zipFile;
		private String location;
		private static final String TAG = "DecompressUpdates";
		Dialog progressDialog1;
		Context ctx;

		/**
		 * Creates the target directory as soon as the task is built, before execute() runs.
		 */
		public DecompressUpdates(String zipFile, String location,Context ctx) {
			this.zipFile = zipFile;
			this.location = location;
			this.ctx = ctx;
			dirChecker("");
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is created on the UI thread against the activity context, and
			// onPostExecute closes it.
			super.onPreExecute();
			progressDialog1 = new Dialog(_context);
			progressDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog1.setContentView(R.layout.custom_dialog_progress1);
			progressDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog1.setCancelable(false);
			progressDialog1.show();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Any exception from UnzipUtility returns -1, which onPostExecute turns into the
			// failure dialog. On success, Ttlfile is never incremented, so the task returns 0.
			UnzipUtility unzipUtility = new UnzipUtility();
			int Ttlfile = 0;
			try
			{
				unzipUtility.unzip(zipFile,  location);
			}
			catch (Exception ex){
				ex.printStackTrace();
				return -1;
			}
			if(app.isIsdebug())Log.d(TAG, "unzip Completed. 111111 "+result);
			// The database is rebuilt from the unpacked JSON on this background thread, before
			// onPostExecute records the new version.
			sqlSet();
			return Ttlfile;
		}
		@Override
		protected void onPostExecute(Integer result) {
			
			if(app.isIsdebug())Log.d(TAG, "Completed. Total size: "+ result);
			if(progressDialog1 != null) {
				progressDialog1.cancel();
				progressDialog1.hide();
			}
			// On failure the version is left unchanged and nver keeps the server value. The user
			// sees only the exit dialog.
			if(result < 0) {
				failedDownload();
				return;
			}

			// The server version becomes the app version and is saved under "ver" in the login
			// preferences. The label is then refreshed.
			app.setAppVer(nver);
			String GotVer = app.getAppVer();
			SharedPreferences ref = _context.getSharedPreferences("BufsLink_paradise",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = ref.edit();
			editor.putString("ver", GotVer);
			editor.commit();
			vtxt.setText("v "+app.getAppVer());
			nver = "0";
			String filePath = netConst.CDIR +"/www/portal.campus.example/mobile/";
			// The downloaded zip is removed only after a successful unpack.
			deleteFiles(new File(filePath+"zipfile.zip"));
			// This exact text matches the test in showMsgTxt, so the hand image blinks as well.
			showMsgTxt("화면을 터치하세요", true);
			boolean loggedin = ref.getBoolean("loggedin", false);
			// Sends the next tap to the login screen (200) or to the main screen (201).
			if(!loggedin){
				goState = 200;
			}else{
				goState = 201;
			}
		}

		/**
		 * Set dirChecker function by passing String aDirPath as argument
		 * If specified path does not exists then it will create it.
		 */
		private void dirChecker(String aDirPath) {
			// location plus an empty suffix is the unzip target itself, and mkdirs also creates
			// any missing parent directories.
			File f = new File(location+aDirPath);
			if(app.isIsdebug())Log.v("Decompress", "dirChecker "+location+aDirPath);
			if(!f.isDirectory()) {
				f.mkdirs();
			}
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
	}



	private class splashhandler implements Runnable {
		/**
		 * Opens the login screen and leaves this activity in place.
		 */
		public void run() {
			startActivity(new Intent(SplashScreen.this, LoginActivity.class));
		}
	}
	private class splashhandler201 implements Runnable {
		/**
		 * Opens the main screen and finishes this activity.
		 */
		public void run() {
			startActivity(new Intent(SplashScreen.this, MainActivity.class));
			SplashScreen.this.finish();
		}
	}
	private class nethandler implements Runnable {
		/**
		 * Posted by DecompressAST after the first-run extraction, so the version check follows the
		 * unpacking.
		 */
		public void run() {
			netVerCheck();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Granted: setup continues in initDatas. Denied but a rationale may still be shown: the
		// permission is requested again. Denied with no rationale: nothing runs, and goState stays
		// 0, so taps are ignored.
		if(requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION){
			for (int i=0; i<permissions.length; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];

				if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (grantResult == PackageManager.PERMISSION_GRANTED) {
						initDatas();
					} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
								WRITE_EXTERNAL_STORAGE_PERMISSION);
					}
				}
			}
		}
	}

	void netErrorInverCheck(){
		// Reached only when _isvchkNet is false, so the inner test always passes on this path. The
		// user goes on to login (200) or main (201) even though the server was not reached or
		// answered with an error.
		if(app.isIsdebug())Log.d("version check=====","netErrorInverCheck");
		SharedPreferences ref1 = getSharedPreferences("BufsLink_paradise",Context.MODE_PRIVATE);
		boolean loggedin = ref1.getBoolean("loggedin", false);
		goState = 0;
		if(!_isvchkNet){
			if( !loggedin ){
				goState = 200;
			}else{
				goState = 201;
			}
		}

        showMsgTxt("화면을 터치하세요", true);

    }
	/**
	 * Invalid JSON sets goState to 100 without showing the prompt, so the next tap exits.
	 */
	private void checkResponse(String obj) {
		if(app.isIsdebug())Log.d("version check=====","-----checkResponse");
		JSONObject dataObject = null;
		try {
			dataObject = new JSONObject(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			goState = 100;
			return;
		}
		_isvchkNet = true;
		SharedPreferences ref1 = _context.getSharedPreferences("BufsLink_paradise", Context.MODE_PRIVATE);
		String nver1 = app.getAppVer();
		try {
			// A missing "result" or "version" key throws JSONException. It is only printed, and
			// goState stays 0.
			String result = (String) dataObject.get("result");
            String ver = (String) dataObject.get("version");
            if(app.isIsdebug())Log.d("RESULT=====",result+"  ,"+ ver);
			// Versions are compared as floats. Example: local "1.2" and server "1.10" become 1.2
			// and 1.1, so no update runs. Local "1.2" and server "1.3" start the download.
			if (result.equals("1")) {
				if(Float.parseFloat(nver1) < Float.parseFloat(ver)){
					nver = ver;
					downloadAndUnzipContent();
				}else {
					boolean loggedin = ref1.getBoolean("loggedin", false);
					if (!loggedin) {
						goState = 200;
					} else {
						goState = 201;
					}
					showMsgTxt("화면을 터치하세요", true);
				}
			}else{
				//버전통신에 오류가 생긴긔..
				goState = 100;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Runs a GET with cate=1 on a new thread, with 3-second connect and read timeouts. Any
	 * exception puts the exception text in result and clears _isvchkNet.
	 */
	public void getVERJSON() {
		if(app.isIsdebug())Log.d("version check=====","------getVERJSON");
		
		Thread thread = new Thread(new Runnable() {
            public void run() {
				String result = null;
				BufferedReader bufreader = null;
				HttpURLConnection urlConnection = null;
				try {
					String urlstr = vurl+"?"+"cate="+1;
					Log.d(TAG,urlstr);
					HttpURLConnection con1 = (HttpURLConnection) new URL(urlstr).openConnection();
					con1.setReadTimeout(3000);
					con1.setConnectTimeout(3000);
					con1.setDoOutput(true);
					con1.setDoInput(true);
					con1.setRequestMethod("GET");
					con1.setUseCaches(false);

					con1.connect();
					int responseCode = con1.getResponseCode();
					InputStream inputStream;
					// On a non-200 status the error stream is read, so the reply body still
					// reaches the handler and _isvchkNet routes it to netErrorInverCheck.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						inputStream = con1.getInputStream();
						_isvchkNet = true;
						urlConnection = con1;
					} else {
						// 오류 응답이면 에러 스트림 본문을 읽는다
						inputStream = con1.getErrorStream();
						_isvchkNet = false;
						urlConnection = con1;
					}

					StringBuilder sb = new StringBuilder();
					bufreader = new BufferedReader(
							new InputStreamReader(inputStream,
									"UTF-8"));
					String line;
					// readLine drops the line breaks, so the body is joined into one string and
					// then trimmed before parsing.
					while ((line = bufreader.readLine()) != null) {
						sb.append(line);
					}
					bufreader.close();
					urlConnection.disconnect();
					result = sb.toString().trim();

				} catch (Exception e) {
					result = e.toString();
					_isvchkNet = false;
				}
                // The message is sent on failure too, and the handler uses _isvchkNet, not the
                // text, to tell the two cases apart.
                Message msg = mHandler.obtainMessage(LOAD_SUCCESS, result);
                mHandler.sendMessage(msg);
            }
        });
        thread.start();

	}

    /**
     * Created during field setup on the main thread, so handleMessage runs there and can touch
     * views.
     */
    private MyHandler mHandler = new MyHandler(this);

    private class MyHandler extends Handler {
        /**
         * Messages are dropped once the weak referent has been cleared.
         */
        private final WeakReference<SplashScreen> weakReference;

        public MyHandler(SplashScreen reference) {
            weakReference = new WeakReference<SplashScreen>(reference);
        }

        public void handleMessage(Message msg) {
            final SplashScreen activity = weakReference.get();
            if (activity != null) {
                if (msg.what == LOAD_SUCCESS) {
                    String jsonResult = (String) msg.obj;
					if(app.isIsdebug())Log.d("netVerCheck=====","json>"+"--------->>"+jsonResult);
					if(!_isvchkNet){
						netErrorInverCheck();
					}else {
						checkResponse(jsonResult);
					}

                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the version label. When the ismainback flag is set, it resets goState and
        // isTouched, reruns the version check and clears the flag.
        super.onResume();
		if(app.isIsdebug())Log.d("onResume=====","onResume");
		vtxt.setText("v "+app.getAppVer());
        if (bcApplication.getInstance().isIsmainback()) {
            goState = 0;
            isTouched = false;
            netVerCheck();
            bcApplication.getInstance().setIsmainback(false);
        }
    }


	/**
	 * Blinks the text by fading alpha from 0 to 1 over 550 ms, reversing endlessly. If ac is true,
	 * the text shows, and the hand image only for the exact text "화면을 터치하세요". If ac is false, both
	 * are hidden.
	 */
	void showMsgTxt(CharSequence msg,boolean ac){
		stxt.setText(msg);
		AlphaAnimation av_tv = new AlphaAnimation(0.0f, 1.0f);
		av_tv.setDuration(550);
		av_tv.setStartOffset(20);
		av_tv.setRepeatMode(Animation.REVERSE);
		av_tv.setRepeatCount(Animation.INFINITE);
		stxt.startAnimation(av_tv);
		if(ac){
			stxt.setVisibility(View.VISIBLE);
			if(msg.equals("화면을 터치하세요")){
				handImage.setVisibility(View.VISIBLE);
				handImage.startAnimation(av_tv);
			}
		}else{
			stxt.setVisibility(View.INVISIBLE);
			handImage.setVisibility(View.INVISIBLE);}
	}
	
	/**
	 * For each entry in the uploads directory, reads its question_list.json, parses it and reloads
	 * the tables through SQLiteController. If any entry lacks the file, FileNotFoundException
	 * leaves the loop and skips the remaining entries.
	 */
	public void sqlSet(){
		SQLiteController controller = new SQLiteController(getApplicationContext());
	    try  {
	    	String FilePath = Environment.getExternalStorageDirectory().toString()+"/.BufsLink_paradise/www/portal.campus.example/mobile/uploads";
	    	File directory = new File(FilePath);
	    	File[] files = directory.listFiles();
	        for(int i = 0; i < files.length; i++){
		    	FileInputStream fis;			
		    	fis = new FileInputStream(new File(Environment.getExternalStorageDirectory() +"/.BufsLink_paradise/www/portal.campus.example/mobile/uploads/"+files[i].getName(),"question_list.json"));
		    	InputStreamReader isr = new InputStreamReader(fis);
		    	BufferedReader bufferReader = new BufferedReader(isr);
		    	StringBuilder builder = new StringBuilder();
		    	String line;
		    	while ((line = bufferReader.readLine()) != null) {
		    		builder.append(line);
		    	}
		    	fis.close();
		    	String json = builder.toString();
		    	Log.e("JsonLog!!! : ",json);		    	
		    	JsonParser JsonParser = new JsonParser(json);
		    	JsonParser.parser();
		    	// delTables runs before the inserts for each entry.
		    	controller.delTables();		    	
		    	for(int k=0;k<JsonParser.getCategory_array().size();k++){
		    		controller.addCategory(JsonParser.getCategory_array().get(k));
		    	}		    	
		    	for(int k=0;k<JsonParser.getContents_array().size();k++){
		    		controller.addContents(JsonParser.getContents_array().get(k));
		    	}		    	
		    	for(int k=0;k<JsonParser.getLecture_array().size();k++){
		    		controller.addLecture(JsonParser.getLecture_array().get(k));
		    	}		    	
		    	// Eight fixed word rows with ids 1 to 8. The fourth argument equals the id in each
		    	// row.
		    	controller.addWord(1,"ㄱ-ㄴ",1,1,0);
		    	controller.addWord(2,"ㄷ-ㄹ",1,2,0);
		    	controller.addWord(3,"ㅁ-ㅂ",1,3,0);
		    	controller.addWord(4,"ㅅ-ㅇ",1,4,0);
		    	controller.addWord(5,"ㅈ-ㅊ",1,5,0);
		    	controller.addWord(6,"ㅋ-ㅌ",1,6,0);
		    	controller.addWord(7,"ㅍ-ㅎ",1,7,0);
		    	controller.addWord(8,"etc",1,8,0);
		    	// Runs after all inserts for the entry, so both comparisons see the reloaded rows.
		    	controller.compareLecture();
		    	controller.compareFavorite();
	        }
	    } catch (FileNotFoundException e) {
	    	Log.e("File Not Found","File Not Found");
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Unpacks the bundled first-run zip with zip4j one entry at a time, advancing the ring after
	 * each entry.
	 */
	public class DecompressAST extends AsyncTask<Void, Integer, Integer> {
		private static final String TAG = "Decompress";
		private String zipFile;
		private String location;
		Context ctx;
		public DecompressAST(String zipFile, String location,Context ctx) {
			this.zipFile = zipFile;
			this.location = location;
			this.ctx = ctx;
			Log.d(TAG, "################ DecompressAST : "+ctx);
			dirChecker("");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The ring starts at 0 and becomes visible before extraction begins.
			_prog.setProgress(0);
			_prog.setVisibility(View.VISIBLE);
			_progText.setVisibility(View.VISIBLE);
			Log.d(TAG, "################ : onPreExecute 실행");
		}
		@Override
		protected Integer doInBackground(Void... params) {
			int Ttlfile = 0;
			try {
		        // A ZipException ends the loop, and the method returns the number of entries
		        // extracted so far. That value is only logged.
		        ZipFile zFile = new ZipFile(zipFile);
				List fileList = zFile.getFileHeaders();
		        // The ring maximum is the entry count, so progress reads as entries done out of
		        // total.
		        _prog.setMax(fileList.size());
		        Ttlfile=0;
		        for (int i = 0; i < fileList.size(); i++) {
		            FileHeader fileHeader = (FileHeader)fileList.get(i);
		            zFile.extractFile(fileHeader, location);
		            Ttlfile++;
		            // onProgressUpdate runs on the UI thread. Example: after 3 of 10 entries, the
		            // ring shows 3 with a maximum of 10.
		            this.publishProgress(Ttlfile);
		        }
		        if(app.isIsdebug())Log.d(TAG, "unzip Completed. Total size: "+ result);
		    }  catch (ZipException e) {
		        e.printStackTrace();
		    } 
			if(app.isIsdebug())Log.d(TAG, "unzip Completed. 111111 "+result);
			return Ttlfile;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			_prog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(app.isIsdebug())Log.d(TAG, "Completed. Total size: "+ result);

			// Hides the ring, deletes the zip and, after 1000 ms, posts nethandler to start the
			// version check. This runs even when extraction stopped early.
			_prog.setProgress(0);
			_prog.setVisibility(View.INVISIBLE);
			_progText.setVisibility(View.INVISIBLE);
			String filePath = netConst.CDIR +"/www/portal.campus.example/mobile/";
			deleteFiles(new File(filePath+"zipfile.zip"));
			Handler handler2 = new Handler();
			handler2.postDelayed(new nethandler(), 1000);
		}

		/**
		 * Set dirChecker function by passing String aDirPath as argument
		 * If specified path does not exists then it will create it.
		 */
		private void dirChecker(String aDirPath) {
			File f = new File(location+aDirPath);
			if(app.isIsdebug())Log.v(TAG, "dirChecker "+location+aDirPath);
			if(!f.isDirectory()) {
				f.mkdirs();
			}
		}
	}

}
