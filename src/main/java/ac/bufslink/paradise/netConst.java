/*
 * Holds shared constants for preference keys, server paths, a download file name, a hidden
 * directory on external storage and network timeouts.
 */
package ac.bufslink.paradise;

import android.os.Environment;

public class netConst {

	public static final String APPNAMES = "BufsLink_paradise";

	public static final String SHARED_PREF_NAME = APPNAMES;
	
	public static final String VER_SHARED_PREF = "ver";
	public static final String LOGGEDIN_SHARED_PREF = "loggedin";
	public static final String LOGIN_SUCCESS = "success";
	public static final String USER_SHARED_PREF = "username";
	public static final String USERNICKNAME_SHARED_PREF = "userNickname";
	public static final String USERTYPE_SHARED_PREF = "usertype";
	public static final String sAddr = "http://app-server.example";
	
	public static final String cate = "cate";
	public static final String Category = "1";
	
	public static final String verURL = "/main/check_version.php";
	public static final String logURL = "/main/check_login.php";
	public static final String dnURL = "/mobile/uploads/1/zipfile.zip";
	public static final String IDIR = "/www/app-site.example/mobile/index.html";
	
	public static final String zipname = "zipfile.zip";
	
	/**
	 * Built once when the class loads from the external storage path, "/." and the app name; e.g.
	 * storage at /sdcard gives /sdcard/.BufsLink_paradise, whose leading dot marks a hidden
	 * folder.
	 */
	public static final String CDIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+APPNAMES;
	public static final String ROOTPATH = CDIR;
	
	public static final String username = "id";
	public static final String userNickname = "nickname";
	public static final String password = "password";
	
	/**
	 * Unlike the other constants, these two timeouts are not final, so code can change them at
	 * runtime.
	 */
	public static int ConnectTimeout = 10000;
	public static int ReadTimeout = 10000;
	
}
