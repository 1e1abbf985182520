/*
 * Receives push messages through the GCM client library and opens AlimActivity for each one.
 * onMessage needs both a "message" and a "url" extra. It also needs the "push_onoff" value in the
 * "tkdsetting" preferences to be "1", which is the default when the value is unset. If any of
 * these is missing, the push is dropped without notice. Registration callbacks do nothing, and
 * errors are only logged.
 */
package ac.bufslink.paradise;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이 파일은 푸시서비스의 진입점입니다.
 */
public class GCMIntentService extends GCMBaseIntentService {
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private final static String TAG = "===GCMIntentService===";

    String c2dm_msg = null;

    public GCMIntentService() {
        // The superclass receives the sender ID.
        super(SENDER_ID);
    }

    public void onReceive(Context context, Intent intent) {
    }

    /**
     * 푸시 도착
     */
    @Override
    protected void onMessage(Context context,Intent intent) {
        Log.i(TAG,"CONTEXT : = "+context);
        Bundle extras = intent.getExtras();

        String sendflag = "";

        if (extras != null) {
            if (extras.getString("message") == null)
                return;

            if (extras.getString("url") == null)
                return;

            if (extras != null) {
                if (extras.getString("sendflag") != null)
                    sendflag = extras.getString("sendflag");
                else
                    sendflag = "";
            }

            // A missing preference reads as "1", so pushes are shown unless another value has been
            // stored.
            SharedPreferences sharedPrefs = getSharedPreferences("tkdsetting", MODE_PRIVATE);
            String on_off = sharedPrefs.getString("push_onoff", "1");
            if (on_off.equals("1")) {
                if (extras != null) {
                    try {
                        JSONObject json = new JSONObject().put("event", "message").put("message", extras.getString("message"));
                        // The message text and the url are passed on as the "msg" and "url"
                        // extras.
                        Intent intent2 = new Intent(context, AlimActivity.class);
                        intent2.putExtra("msg", extras.getString("message"));
                        intent2.putExtra("url", extras.getString("url"));
                        // NEW_TASK is needed to start an activity from a service context, and
                        // MULTIPLE_TASK lets each push open its own task instead of reusing an
                        // existing one.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        context.startActivity(intent2);
                    } catch (JSONException e) {
                    }
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }


    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Leaves the retry decision to the library's default.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
    }

    @Override
    protected void onUnregistered(Context context, String regId) {

    }

}
