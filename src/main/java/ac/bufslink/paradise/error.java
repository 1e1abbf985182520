/*
 * Activity that shows the error layout without a title bar and then calls i77_lib.net_error with
 * itself and 1. Its editor-action and dialog-click callbacks do nothing, and onEditorAction
 * returns false so the event is not consumed.
 */
package ac.bufslink.paradise;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

public class error extends Activity implements TextView.OnEditorActionListener,
		DialogInterface.OnClickListener {
	public static String encoding = "UTF-8";
	Context ctx = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before the content view is set, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.error);

		i77_lib.net_error(ctx, 1);
	} // end of Create

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(DialogInterface d, int i) {
	}

}
