/*
 * Runs the screen that creates or edits one alarm. onCreate gets the system services and calls
 * init, which builds the hour and minute wheels, copies wheel moves into the TimePicker mTime and,
 * when an "id" extra is present, fills the form from intent extras. The ringtone label opens the
 * system picker, whose answer comes back through onActivityResult as a URI string. On save,
 * setAlarm reads the time from mTime and packs the checked weekdays into a bitmask. It then
 * inserts or updates a row through DBAdapter, calls Util.startFirstAlarm and closes the screen.
 */
package ac.bufslink.paradise.alarm;

import ac.bufslink.paradise.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class Setalarm extends Activity
{
	public Calendar calendar;
	private NotificationManager mNotification;
	/**
	 * URI string of the chosen alarm sound, or the text stored when the picker returns no sound;
	 * stays empty if nothing is picked, and can become null in edit mode when the "ring" extra is
	 * missing.
	 */
	private String strRingTone = "";
	private AlarmManager mManager = null;
	private TimePicker mTime = null;
	private EditText edMemo;
	private int mVibrate = 0; // 0=off, 1=on
	private boolean timeChanged = false;
	/**
	 * True while a wheel is being flung, so changedListener skips syncing on every step and the
	 * sync runs once in onScrollingFinished.
	 */
	private boolean timeScrolled = false;
	private int mAlarmHour = 12;
	private int mAlarmMinute = 00;
	
	/**
	 * -1 means a new alarm; any other value is the row id from the "id" extra and makes setAlarm
	 * update that row instead of adding one.
	 */
	private long db_id = -1;
	private String aMemo = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      calendar = Calendar.getInstance();
      mNotification = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

      mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
      
      setContentView(R.layout.setalarm1);
      init();
  }
  
  void init() {
    final WheelView hours = (WheelView) findViewById(R.id.hour);
    // Items run 0 to 23, so the item index equals the hour; cyclic lets scrolling past 23 wrap to
    // 0.
    hours.setAdapter(new NumericWheelAdapter(0, 23));
    hours.setLabel(" 시");
    hours.setCyclic(true);

    final WheelView mins = (WheelView) findViewById(R.id.mins);
    // "%02d" zero-pads the shown minute, so 5 is displayed as "05" while the index stays 5.
    mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    mins.setLabel(" 분");
    mins.setCyclic(true);
      
  //여기에 다른 톤 추가하는 버튼 추가
    ((TextView)findViewById(R.id.ringtone)).setOnClickListener(ringSelectBtnListener);
    
    edMemo = (EditText)findViewById(R.id.amemo);
    aMemo = "";
    
    ((Button)findViewById(R.id.set)).setOnClickListener(new android.view.View.OnClickListener () {
        public void onClick(View v) {
        	setAlarm();
        }
      });
    
    ((Button)findViewById(R.id.setcancel)).setOnClickListener(new android.view.View.OnClickListener () {
        public void onClick(View v) {
      	   finish();
        }
      });
    
    mTime = (TimePicker) findViewById(R.id.time_picker);
    int curHour = calendar.get(Calendar.HOUR_OF_DAY);
    int curMin = calendar.get(Calendar.MINUTE);
    // Start both wheels at the current time; in edit mode these positions are replaced below.
    hours.setCurrentItem(curHour);
    mins.setCurrentItem(curMin);
    
    //get the default audio manager to ensure the ring mode is not silent
       AudioManager audioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
          if (audioMgr.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                  || audioMgr.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
              // The last argument 0 passes no flags, so the volume change shows no UI and plays no
              // sound.
              audioMgr.setStreamVolume(AudioManager.STREAM_ALARM, audioMgr.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
          }
    
    // These listeners only set the label again after each change; the time sync is added
    // separately below.
    addChangingListener(mins, " 분");
    addChangingListener(hours, " 시");
   
    final OnWheelChangedListener changedListener =
    new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Sync the wheels into mTime only for step changes outside a fling, for example a tap;
            // during a fling the scroll listener does it once at the end.
            if (!timeScrolled) {
                timeChanged = true;
            mTime.setCurrentHour(hours.getCurrentItem());
            mTime.setCurrentMinute(mins.getCurrentItem());
              timeChanged = false;
            }
        }
    };
    
    hours.addChangingListener(changedListener);
    mins.addChangingListener(changedListener);
    
    final OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            timeScrolled = true;
        }
        // Copies the final wheel positions into mTime, which setAlarm reads, so the saved time
        // matches the wheels once scrolling stops.
        public void onScrollingFinished(WheelView wheel) {
            timeScrolled = false;
            timeChanged = true;
            mTime.setCurrentHour(hours.getCurrentItem());
            mTime.setCurrentMinute(mins.getCurrentItem());
            timeChanged = false;
        }
    };
    hours.addScrollingListener(scrolledListener);
    mins.addScrollingListener(scrolledListener);
    
    /**
     * 기존에 알람을 설정한 것을 수정하기 위해서는 어떤 알람인지를 알아야 함
     */
	db_id = getIntent().getLongExtra("id", -1);
    // Edit mode: each extra fills its form field, and a missing hour or minute falls back to 12 or
    // 33.
    if(db_id != -1) { // 수정
      mAlarmHour = getIntent().getIntExtra("hour", 12);
      mAlarmMinute = getIntent().getIntExtra("min", 33);
      mVibrate = getIntent().getIntExtra("vib", 0);
      strRingTone = getIntent().getStringExtra("ring");
      aMemo = getIntent().getStringExtra("memo");
      int dayOfWeek = getIntent().getIntExtra("day", 0);
      
      hours.setCurrentItem(mAlarmHour);
      mins.setCurrentItem(mAlarmMinute);
      if(mVibrate==0)
    	  ((CheckBox)findViewById(R.id.alarm_set_vibrate)).setChecked(false);
      else ((CheckBox)findViewById(R.id.alarm_set_vibrate)).setChecked(true);
      
      // Update the label only when a ring extra was passed, so a null value leaves the layout's
      // default text.
      if(strRingTone != null){
           showRingTone(Uri.parse(strRingTone));
      }
      // day bits: 1=sun, 2=mon, 4=tue, 8=wed, 16=thur, 32=fri, 64=sat
      if((dayOfWeek & 1) == 1) ((CheckBox)findViewById(R.id.sun)).setChecked(true);
      if((dayOfWeek & 2) == 2) ((CheckBox)findViewById(R.id.mon)).setChecked(true);
      if((dayOfWeek & 4) == 4) ((CheckBox)findViewById(R.id.tue)).setChecked(true);
      if((dayOfWeek & 8) == 8) ((CheckBox)findViewById(R.id.wed)).setChecked(true);
      if((dayOfWeek & 16) == 16) ((CheckBox)findViewById(R.id.thur)).setChecked(true);
      if((dayOfWeek & 32) == 32) ((CheckBox)findViewById(R.id.fri)).setChecked(true);
      if((dayOfWeek & 64) == 64) ((CheckBox)findViewById(R.id.sat)).setChecked(true);
      if(edMemo!=null) edMemo.setText(aMemo);
    }

  }
  /**
   * Reads the form, saves it and reschedules. Days are ORed into a bitmask, for example Mon, Wed
   * and Fri give 2|8|32 = 42.
   */
  private void setAlarm() {
	// 계산을 위해서 반복 주기를 요일 단위로 해야 함
	  int weekly = 0;
	  if(((CheckBox)findViewById(R.id.alarm_set_vibrate)).isChecked())
		  mVibrate = 1;
	  else mVibrate = 0;
	  
	  
	  // Plain assignment is enough for Sunday because weekly is still 0 at this point.
	  if(((CheckBox)findViewById(R.id.sun)).isChecked()) weekly = 1;
	  if(((CheckBox)findViewById(R.id.mon)).isChecked()) weekly = weekly | 2;
	  if(((CheckBox)findViewById(R.id.tue)).isChecked()) weekly = weekly | 4;
	  if(((CheckBox)findViewById(R.id.wed)).isChecked()) weekly = weekly | 8;
	  if(((CheckBox)findViewById(R.id.thur)).isChecked()) weekly = weekly | 16;
	  if(((CheckBox)findViewById(R.id.fri)).isChecked()) weekly = weekly | 32;
	  if(((CheckBox)findViewById(R.id.sat)).isChecked()) weekly = weekly | 64;
	  
	  // With no day checked, nothing is saved and the screen stays open.
	  if(weekly == 0) { 
		  Toast.makeText(getBaseContext(), "요일을 선택하세요", 7000).show();
		  return;
	  }
	  
	  // The time comes from mTime, not from the wheels; the wheel listeners keep the two in step.
	  mAlarmHour = mTime.getCurrentHour();
	  mAlarmMinute = mTime.getCurrentMinute();
	  
	  aMemo = edMemo.getText().toString();
	  
	  // The adapter is opened before the write and closed before rescheduling and finishing.
	  DBAdapter adapter = new DBAdapter(this);
	  adapter.open();
	  if(db_id == -1) {
		  adapter.addAlarm(1, weekly, mAlarmHour, mAlarmMinute, mVibrate, strRingTone, aMemo);
	  }else {
		  adapter.modifyAlarm(db_id, 1, weekly, mAlarmHour, mAlarmMinute, mVibrate, strRingTone, aMemo);
	  }
	  
	  adapter.close();
	  
	  // Runs only after the row is saved, and before finish() ends the screen.
	  Util.startFirstAlarm(this);// 새로운 알람을 등록했으니 AlarmManager에 최초 알람시간을 설정한다.

	  finish();
  }
  public void onReceive(int i) {
  }
  /**
   * 벨소리의 경로를 받아서 동일 경로로 DB에 넣기
   */
  @Override
  protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
	  
	  // 123 is the request code that ringSelectBtnListener uses to start the picker.
	  if( requestCode == 123 ) {
		  if(resultCode == RESULT_OK){
           Uri uri = data.getParcelableExtra( RingtoneManager.EXTRA_RINGTONE_PICKED_URI );
           Log.d(">>>>>", ">"+uri);
           // A null URI means the user chose no sound, so the text is stored and
           // showRingTone(null) shows the no-sound label.
           if( uri != null ) {
        	   strRingTone = uri.toString();
               showRingTone(uri);
           }
           else{
        	   strRingTone = "무음";
               showRingTone(null);
           }
		  }
	  } 
  }

  
  private View.OnClickListener ringSelectBtnListener = new View.OnClickListener()
  {
      public void onClick(View v)
      {
          Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER );
          
          // TYPE_ALARM makes the picker list alarm sounds.
          intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
          startActivityForResult(intent, 123);
      }
  };
  
  /**
   * Sets the ringtone label to a heading and a sound name. The colour span starts at index 3, just
   * past the three-character heading, so the newline and the name are coloured. If getRingtone
   * returns null, the label keeps its old text.
   */
  private void showRingTone(Uri uri){
      String title = null;
      if ( uri == null ) {
      	SpannableStringBuilder ssb = new SpannableStringBuilder();
      	ssb.append("알람음\n 무음");
      	// 0xFFF4A460 is an ARGB colour with full alpha.
      	ssb.setSpan(new ForegroundColorSpan(0xFFF4A460), 3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      	((TextView)findViewById(R.id.ringtone)).setText(ssb);
      }
      else{
         Ringtone ringTone = RingtoneManager.getRingtone( this, uri );
         if(ringTone != null){
              title = ringTone.getTitle(this);
              title = "알람음\n" + title;
              
              SpannableStringBuilder ssb = new SpannableStringBuilder();
              ssb.append(title);
              ssb.setSpan(new ForegroundColorSpan(0xFFF4A460), 3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          	((TextView)findViewById(R.id.ringtone)).setText(ssb);
         }
      }
  }

  /**
   * Each wheel gets its own listener that sets the same fixed label again on every value change.
   */
  private void addChangingListener(final WheelView wheel, final String label) {
      wheel.addChangingListener(new OnWheelChangedListener() {
          public void onChanged(WheelView wheel, int oldValue, int newValue) {
              wheel.setLabel(label);
          }
      });
  }
  
  @Override
	protected void onDestroy() {
	    super.onDestroy();
	}
  
}
