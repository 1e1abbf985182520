/*
 * Static fields reachable from anywhere in the app: two boolean flags, shared Activity, Context
 * and WebView references, and a message string that starts empty; nothing synchronizes access.
 */
package ac.bufslink.paradise;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public class VariableHandler {

	public static boolean AppLive;
	public static boolean AppStop;

	public static Activity tmpActivity;
	public static Context tmpContext;
	public static WebView tmpWebView;
	public static String msgStr = "";

}
