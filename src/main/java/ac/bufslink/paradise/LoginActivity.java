/*
 * Login screen that checks the ID and password locally, posts them to a login endpoint on a
 * background thread, and handles the JSON reply on the main thread. login() validates the input
 * and disables the button, getLOGJSON() sends the HTTP POST and passes the body or the exception
 * text to lgHandler, and checkResponse() reads the "result" field. On result "1" it stores the
 * login state in the "BufsLink_paradise" preferences and replaces itself with MainActivity. The
 * _islogchkNet flag, set by the network thread, tells the handler whether the reply came with HTTP
 * 200.
 */
package ac.bufslink.paradise;

import ac.bufslink.bcApplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private static final String TAG = "LoginActivity";
    private static final int REQUEST_SIGNUP = 0;
    ProgressDialog progressDialog;
    EditText _stdnumText,_passwordText;
    Button _loginButton;

    String usernick = "";
    public static final int LOAD_SUCCESS = 101;
    public static final String surl = "http://login.example/main/check_login.php";
    /**
     * Created when the activity is constructed, so messages posted from the worker thread are
     * handled on the main thread.
     */
    private lgHandler mHandler = new lgHandler(this);
    /**
     * Written by the network thread and read by the handler; when false, the reply goes to the
     * generic error path.
     */
    boolean _islogchkNet=false;
    TextView _logtext;
	public static final String REQUEST_TAG = "LOG_REQUEST_TAG";
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;
        _stdnumText = (EditText) findViewById(R.id.input_stdnum);
        _passwordText = (EditText) findViewById(R.id.input_email);
        _loginButton = (Button) findViewById(R.id.btn_login);
        _logtext = (TextView) findViewById(R.id.log_signup);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Disabling the button before the request keeps a second tap from starting another request
     * until a reply path re-enables it.
     */
    public void login() {
        Log.d(TAG, "Login");

        if (!validate())
        {
            onLoginFailed();
            return;
        }
        _loginButton.setEnabled(false);
        getLOGJSON();
    }

    public void onLoginSuccess()
    {
        _loginButton.setEnabled(true);
        finish();
    }

    public void onLoginFailed()
    {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }

    /**
     * Both fields must be 4 to 18 characters long. Both are checked even when the first fails, so
     * each can get its own error marker. For example, a 3-character password with a 10-character
     * ID returns false with only the password field flagged.
     */
    public boolean validate()
    {
        boolean valid = true;

        String stdnum = _stdnumText.getText().toString();
        String stpwd = _passwordText.getText().toString();

        if (stpwd.isEmpty() || stpwd.length() < 4 || stpwd.length() > 18)
        {
            _passwordText.setError("비번이 필요합니다");
            valid =false;
        }
        else
        {
            _passwordText.setError(null);
        }

        if(stdnum.isEmpty() || stdnum.length() < 4 || stdnum.length() > 18)
        {
            _stdnumText.setError("ID가 필요합니다");
            valid =false;
        }
        else
        {
            _stdnumText.setError(null);
        }

        return valid;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Shared failure path for non-200 replies and unparsable bodies; it re-enables the button so
     * the user can retry.
     */
    void netErrorInverCheck()
    {
        Toast.makeText(context, "로그인 정보를 확인하세요", Toast.LENGTH_SHORT).show();
        _logtext.setText("로그인 정보를 확인하세요!");
        _loginButton.setEnabled(true);
    }

    private void checkResponse(String json){

        if(bcApplication.getInstance().isIsdebug())Log.d("log check=====", "checkResponse");

        JSONObject jobjResult = null;
        try {
            // A body that does not parse as a JSON object is reported as a login failure.
            jobjResult = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            netErrorInverCheck();
            return;
        }
        if(bcApplication.getInstance().isIsdebug())Log.d("log check=====", jobjResult.toString() + "<ver:"+bcApplication.getInstance().getAppVer() );
        _islogchkNet = true;
        try {

            // Every reply must contain "result" and "usernm", even a failed one; if either key is
            // missing, control jumps to the catch below.
            String stResult = (String) jobjResult.get("result");

            usernick = (String) jobjResult.get("usernm");

            if(bcApplication.getInstance().isIsdebug())Log.d("RESULT=====", stResult + "  ,");
            // Results "0" and "2" are handled identically.
            if (stResult.equals("0")) {

                Toast.makeText(context, "로그인 정보를 확인하세요", Toast.LENGTH_SHORT).show();
                _logtext.setText("로그인 정보를 확인하세요!");
                _loginButton.setEnabled(true);


            }else if (stResult.equals("2")) {

                Toast.makeText(context, "로그인 정보를 확인하세요", Toast.LENGTH_SHORT).show();
                _logtext.setText("로그인 정보를 확인하세요!");
                _loginButton.setEnabled(true);

            }else if(stResult.equals("1")) {

                SharedPreferences prefs = context.getSharedPreferences("BufsLink_paradise",MODE_PRIVATE);

                SharedPreferences.Editor edit = prefs.edit();

                Log.d(TAG, "@@@@@ : " + usernick);

                // The stored username is the ID as typed, not a value taken from the reply.
                String stdnum = _stdnumText.getText().toString();

                String usertype =  jobjResult.get("usertype").toString();

                edit.putBoolean("loggedin", true);
                edit.putString("username", stdnum);
                edit.putString("userNickname", usernick);
                edit.putString("usertype", usertype);

                // commit() writes synchronously and returns only after the preferences are saved.
                edit.commit();


                Log.d(TAG, "@@@@@ id : " + prefs.getString("username", "") );
                Log.d(TAG, "@@@@@ name : " + prefs.getString("userNickname", "") );

                // finish() only schedules the teardown, so starting MainActivity afterwards still
                // works and leaves no login screen in the back stack.
                finish();
                Intent homeIntent = new Intent(context, MainActivity.class);
                startActivity(homeIntent);


            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getLOGJSON() {
        // Network I/O runs on a new thread because the platform rejects it on the main thread;
        // results come back through mHandler.
        new Thread(new Runnable() {
            public void run() {
                URL urll;

                HttpURLConnection con;
                InputStream is;
                StringBuilder sb;
                String return_val = "";

                String _id = _stdnumText.getText().toString();
                String _pwd = _passwordText.getText().toString();

                try {

                    // 입력값은 URL 인코딩해서 요청 본문에 담는다.
                    String parameter = "id="+URLEncoder.encode(_id, "UTF-8")
                            +"&password="+URLEncoder.encode(_pwd, "UTF-8")+"&cate=1";

                    if(bcApplication.getInstance().isIsdebug())Log.d("LoginActivity", surl);

                    urll = new URL(surl);

                    con = (HttpURLConnection) urll.openConnection();
                    // Connect and read are each limited to three seconds; a timeout throws, and
                    // its text becomes the reply.
                    con.setReadTimeout(3000 /* milliseconds */);
                    con.setConnectTimeout(3000 /* milliseconds */);

                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setRequestMethod("POST");
                    con.setUseCaches(false);
                    con.connect();
                    OutputStream os = con.getOutputStream();
                    // The body is the form-encoded string built above, always with cate=1; for
                    // example, an ID of "a&b" is sent as "a%26b".
                    os.write(parameter.getBytes("UTF-8"));
                    os.close();


                    // Non-200 replies are still read, from the error stream, so their body gets
                    // logged; the flag then sends them to the error path.
                    if(con.getResponseCode() ==  HttpURLConnection.HTTP_OK) {
                        // 정상 호출 되었다면 InputStream을 얻어서
                        // 문자열로 변환한다.
                        is = con.getInputStream();
                        _islogchkNet = true;
                    } else {
                        // 오류인 경우 에러 내용을 InputStream을 얻어서
                        // 문자열로 변환한다.
                        is = con.getErrorStream();
                        _islogchkNet = false;
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                    // 접속을 해제한다.
                    reader.close();
                    con.disconnect();
                    return_val = sb.toString().trim();

                } catch (Exception e) {
                    // Any exception replaces the body with its text, and the flag keeps whatever
                    // value it last held, so the handler decides from that value.
                    return_val = e.toString();
                    // 오류가 있는 경우 오류처리
                }

                Log.d("LoginActivity", "@@@@@@" + return_val);

                // LOAD_SUCCESS is sent for every outcome; success or failure is decided in the
                // handler.
                Message msg = mHandler.obtainMessage(LOAD_SUCCESS, return_val);
                mHandler.sendMessage(msg);
            }
        }).start();
    }


    private class lgHandler extends Handler {
        private final WeakReference<LoginActivity> weakReference;
        public lgHandler(LoginActivity activity) {
            weakReference = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case LOAD_SUCCESS:
                    	
                        String response = (String) msg.obj;
                        Log.d("netlogCheck=====", "json>--------->>" + response);
                        // Reads the flag as it stands when the message is handled, not when it was
                        // sent.
                        if (_islogchkNet == false) {
                            netErrorInverCheck();
                        } else {
                            checkResponse( response );
                        }
                        break;
                }
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the application's back flag before finishing, and the key is still passed on
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            bcApplication.getInstance().setIsmainback(true);

            finish();

        }
        return super.onKeyDown(keyCode, event);
    }


}
