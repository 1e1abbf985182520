/*
 * Collects static helpers used across the app: a connectivity check, dialogs for network errors,
 * updates and exit, an app icon badge counter kept in shared preferences, and push registration
 * through GCMRegistrar. Each helper takes the Context it needs as an argument. Apart from the
 * badge count in preferences, none of them keeps state between calls.
 */
package ac.bufslink.paradise;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class i77_lib {
	
	public static double lat = 0;
	public static double lon = 0;
	public static Location mLocation;
	
	public static String cur_address_string;
	
	public static LocationListener locListenD;	//Listener
	
	static Geocoder mGeocoder; //위치기반 서비스 사용위해

	//모바일 또는 WIFI 연결 여부 (연결됨 1, 연결 안 됨 -1)
	public static int getNetworkState(Context context) 
	{

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// Returns 1 when either mobile or Wi-Fi reports connected, otherwise -1. A null
		// NetworkInfo means the device lacks that network type, and it counts as not connected.
		int nState = -1;
	
		if(mobile != null && mobile.isConnected()) nState = 1;
		
		if(wifi != null && wifi.isConnected())	nState = 1;
		
		return nState;
	}
	
	//네트워크 에러 처리
	public static void net_error(final Context ctx, final int flag)
	{
		
		// Dialog offering to open the system settings; flag 1 ends the process once the settings
		// screen is started, and any other flag leaves the app running.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("네트워크 설정");
		builder.setMessage("네트워크 연결 상태를 확인하세요!");
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				Intent wificonf = new Intent(Settings.ACTION_WIFI_SETTINGS);
				wificonf.addCategory(Intent.CATEGORY_DEFAULT);
				wificonf.setFlags	(Intent.FLAG_ACTIVITY_NEW_TASK 
						        | 
						Intent.FLAG_ACTIVITY_SINGLE_TOP
						        | 
						Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				wificonf.setComponent(new ComponentName("com.android.settings",
				        "com.android.settings.wifi.WifiSettings"));
				ctx.startActivity(intent);

				dialog.dismiss();
				
				if(flag==1)//종료해야 할 경우
				{
					Process.killProcess(Process.myPid());
				}
				
			}
		});

		builder.show();
 	}


	//업데이트 사용 유무
	public static void update_check(final Context ctx, final String packagename) 
	{
		new AlertDialog.Builder(ctx)
		.setIcon(R.drawable.ic_launcher)
		.setTitle("업데이트")
		.setMessage("새로운 버전 업데이트가 있습니다.")
		.setPositiveButton("업데이트", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{
				  
				  Uri uri = Uri.parse("market://details?id=" + packagename);
				  Intent it = new Intent(Intent.ACTION_VIEW, uri);
				  ctx.startActivity(it);
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener()
		{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						/* User clicked Cancel */
						dialog.dismiss();
					}
		})
		.show();
	}
	
	/**
	 * Each call adds one to the stored badge count unless bflag is set, in which case 0 is stored;
	 * e.g. a stored 3 becomes 4, or 0 with bflag. The new value is committed before the broadcast,
	 * so the next call counts from it.
	 */
	public static void update_badge(Context context, boolean bflag)
	{
		

		int nCount = 0;
		
	    SharedPreferences myPrefs = context.getSharedPreferences("badgecheck", Context.MODE_PRIVATE);
		nCount = myPrefs.getInt("badgenum", 0); //카운트 +1
		nCount++;	

		//초기화 요청 시 0으로
		if(bflag)
		{
			nCount = 0;
		}
		
		SharedPreferences.Editor settings= myPrefs.edit();
		settings.putInt("badgenum", nCount);
		settings.commit();
		
		// The broadcast carries the count, this package and a class name built by appending
		// ".MainActivity" to the package name, for launchers that listen for this action.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", nCount );
		intent.putExtra("badge_count_package_name",context.getPackageName());
		intent.putExtra("badge_count_class_name",context.getPackageName()+".MainActivity");
		context.sendBroadcast(intent);
		
		
	}

	public static String registGCM(Context context)
	{
		// The device and manifest checks run outside the try, so any exception they throw reaches
		// the caller.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		// The id is read once, before registering, so when none is stored yet the method returns
		// the empty string; a new id is only available from GCMRegistrar after registration
		// completes.
		final String regId = GCMRegistrar.getRegistrationId(context);
		
		
		try
		{
			Log.i("registGCM", "registration id =====&nbsp; " + regId);
			if ("".equals(regId)) 
			{
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
			
			}
		} catch (Exception e) 
		{
		
		}
		
		return regId;
	}
	


	/**
	 * Yes dismisses the dialog and ends the process, with System.exit after killProcess; No closes
	 * the dialog and changes nothing.
	 */
	public static void showExitDialog(String sTitle, String sMsg, final Context ctx) 
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(sTitle);
		builder.setMessage(sMsg);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				Process.killProcess(Process.myPid());
				System.exit(0);
				
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	
}
