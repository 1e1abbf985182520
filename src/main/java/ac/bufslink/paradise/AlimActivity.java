/*
 * Shows a push message from the "msg" extra in a dialog that cannot be cancelled. The confirm
 * button opens PreMainActivity with the "url" extra, alim=action and info=no, then finishes. The
 * close button only finishes.
 */
package ac.bufslink.paradise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * 푸시 알림 화면: 메시지를 보여주고, 확인하면 그 url 을 PreMainActivity 로 연다.
 */
public class AlimActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String msg = getIntent().getStringExtra("msg");
		final String url = getIntent().getStringExtra("url");

		// Because the dialog is not cancelable, back cannot dismiss it, so one of the two buttons
		// is the only way out, and each of them finishes this activity.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("알림")
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(AlimActivity.this, PreMainActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("alim", "action");
						intent.putExtra("info", "no");
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}
}
