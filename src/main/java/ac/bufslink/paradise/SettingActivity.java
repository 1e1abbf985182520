/*
 * Settings screen with three checkboxes for push, sound and vibration. Each box's state is stored
 * as the string "1" or "0" in the "tkdsetting" shared preferences. onCreate attaches the listener
 * first, then restores each box from storage with "1" as the default, so a fresh install shows all
 * three checked. Each later toggle goes through onCheckedChanged, which writes the new value
 * straight back.
 */
package ac.bufslink.paradise;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SettingActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		((CheckBox) findViewById(R.id.push_onoff)).setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.sound_onoff)).setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.vibration_onoff)).setOnCheckedChangeListener(this);

		// The listener is already attached here, so a setChecked that changes the box calls
		// onCheckedChanged and saves the same value again; any stored value other than "1" leaves
		// the box unchecked.
		String push_onoff = "";
		push_onoff = this.getPreferences("push_onoff", "1");
		if ((push_onoff.equals("1")))
			((CheckBox) findViewById(R.id.push_onoff)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.push_onoff)).setChecked(false);

		String sound_onoff = "";
		sound_onoff = this.getPreferences("sound_onoff", "1");
		if ((sound_onoff.equals("1")))
			((CheckBox) findViewById(R.id.sound_onoff)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.sound_onoff)).setChecked(false);

		String vibration_onoff = "";
		vibration_onoff = this.getPreferences("vibration_onoff", "1");
		if ((vibration_onoff.equals("1")))
			((CheckBox) findViewById(R.id.vibration_onoff)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.vibration_onoff)).setChecked(false);

		// 닫기
		findViewById(R.id.push_close_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closing needs no save step because every toggle was already committed
						// when it happened.
						finish();
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The view id picks the preference key; a view whose id matches none of the three cases
		// changes nothing.
		int item_id = buttonView.getId();

		switch (item_id) {
		case R.id.push_onoff:
			if (isChecked)
				this.savePreferences("push_onoff", "1");
			else
				this.savePreferences("push_onoff", "0");
			break;
		case R.id.sound_onoff:
			if (isChecked)
				this.savePreferences("sound_onoff", "1");
			else
				this.savePreferences("sound_onoff", "0");
			break;
		case R.id.vibration_onoff:
			if (isChecked)
				this.savePreferences("vibration_onoff", "1");
			else
				this.savePreferences("vibration_onoff", "0");
			break;
		}// end of switch
	}// end of onCheckedChanged

	// 값 읽기
	private String getPreferences(String itemName, String defValue) {
		// Reads the same "tkdsetting" file that savePreferences writes, and returns defValue when
		// the key has never been saved.
		SharedPreferences pref = this.getSharedPreferences("tkdsetting",
				Activity.MODE_PRIVATE);
		String value = pref.getString(itemName, defValue);
		return value;
	}

	// 값 셋팅
	private void savePreferences(String itemName, String itemValue) {
		SharedPreferences.Editor prefs = getSharedPreferences("tkdsetting",
				Activity.MODE_PRIVATE).edit();
		prefs.putString(itemName, itemValue);
		prefs.commit();
	}

}
