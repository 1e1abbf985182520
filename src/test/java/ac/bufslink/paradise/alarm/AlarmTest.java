/*
 * Tests the alarm screens on their own with Robolectric: the Setalarm editor, the Alarms list, and
 * scheduling through AlarmManager via Util.startFirstAlarm. Alarms are stored through DBAdapter.
 * Their days are a bit mask in which a day's bit is 1 << (Calendar.DAY_OF_WEEK - 1), so the tests
 * build masks from the constants below or from the current day. Scheduling is checked on the
 * AlarmManager shadow, where peekNextScheduledAlarm gives the alarm set or null.
 */
package ac.bufslink.paradise.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.bufslink.paradise.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * MONDAY is 2, so its bit is 1 << 1 = 2. WEDNESDAY is 4, so its bit is 1 << 3 = 8.
	 */
	private static final int MON = 2, WED = 8;

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	private Cursor alarms() {
		// Each call opens a new DBAdapter and reads every stored alarm again, so it shows the
		// state after the last action.
		return new DBAdapter(app).open().fetchAllAlarm();
	}

	private Setalarm setalarm(Intent intent) {
		// A null intent opens the editor for a new alarm. An intent with an "id" extra loads that
		// alarm for editing.
		return Robolectric.buildActivity(Setalarm.class, intent).setup().get();
	}

	private static void check(Activity activity, int id) {
		((CheckBox) activity.findViewById(id)).setChecked(true);
	}

	@Test
	public void setAlarmSavesItAndSchedulesTheNextTime() {
		Setalarm activity = setalarm(null);
		((WheelView) activity.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) activity.findViewById(R.id.mins)).setCurrentItem(30);
		check(activity, R.id.mon);
		check(activity, R.id.wed);
		check(activity, R.id.alarm_set_vibrate);
		((EditText) activity.findViewById(R.id.amemo)).setText("운동");
		activity.findViewById(R.id.ringtone).performClick();
		// The ringtone button starts the system picker for a result.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// An empty result carries no picked tone, which is shown and stored as "무음".
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
		assertEquals("알람음\n 무음", ((TextView) activity.findViewById(R.id.ringtone)).getText().toString());
		// The time is taken before the click, so the scheduled time can be bounded from below.
		long before = System.currentTimeMillis();
		activity.findViewById(R.id.set).performClick();
		assertTrue(activity.isFinishing());

		Cursor row = alarms();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// 2 | 8 = 10.
		assertEquals(MON | WED, row.getInt(row.getColumnIndex("alarmday")));
		assertEquals(7, row.getInt(row.getColumnIndex("hour")));
		assertEquals(30, row.getInt(row.getColumnIndex("minute")));
		assertEquals(1, row.getInt(row.getColumnIndex("vibrate")));
		assertEquals("무음", row.getString(row.getColumnIndex("ring")));
		assertEquals("운동", row.getString(row.getColumnIndex("memo")));

		// the next Monday or Wednesday 07:30: never more than five days away
		long at = shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime;
		// At worst the click comes just after Wednesday 07:30, and the next Monday 07:30 is then
		// just under five days away.
		assertTrue(at > before && at <= before + 5 * 24 * 3600 * 1000L);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(at);
		assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, time.get(Calendar.MINUTE));
		int day = time.get(Calendar.DAY_OF_WEEK);
		assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
	}

	@Test
	public void noDayShowsMessageAndSavesNothing() {
		Setalarm activity = setalarm(null);
		// With no day checked, the click only shows a toast. Nothing is saved or scheduled and the
		// editor stays open.
		activity.findViewById(R.id.set).performClick();
		assertEquals("요일을 선택하세요", ShadowToast.getTextOfLatestToast());
		assertEquals(0, alarms().getCount());
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
		assertFalse(activity.isFinishing());
	}

	/** Touches a list row at x (the list has its rows from its left edge). */
	private static void tapRow(ListView list, int position, float x) {
		View row = list.getChildAt(position);
		// The item click is routed by where this preceding touch fell: on the toggle, on the
		// delete button or elsewhere on the row, as the three taps below show. The y of top + 1
		// keeps the touch inside that row.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, row.getTop() + 1, 0));
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Runs the work the click posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float middle(View view) {
		// This x is in the parent's coordinates, and it is taken as the list's x because the rows
		// start at the list's left edge.
		return (view.getLeft() + view.getRight()) / 2f;
	}

	@Test
	public void listTogglesDeletesEditsAndAdds() {
		DBAdapter db = new DBAdapter(app).open();
		long id = Long.parseLong(db.addAlarm(1, MON | WED, 7, 30, 0, "", "운동"));
		// Schedules the stored alarm, so that turning it off can be seen removing it.
		Util.startFirstAlarm(app);
		// visible() lays out the list, without which getChildAt would return no rows.
		Alarms activity = Robolectric.buildActivity(Alarms.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.alarmlist);
		View row = list.getChildAt(0);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.alarm_row_time)).getText().toString());
		// Each set day is shown as its letter followed by a space, Monday and Wednesday here.
		assertEquals("월 수 ", ((TextView) row.findViewById(R.id.alarm_row_day)).getText().toString());
		assertEquals("운동", ((TextView) row.findViewById(R.id.alarm_row_memo)).getText().toString());
		ImageView toggle = (ImageView) row.findViewById(R.id.toggleBtn);
		assertEquals(R.drawable.clock_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		tapRow(list, 0, middle(toggle));
		Cursor off = alarms();
		off.moveToFirst();
		assertEquals(0, off.getInt(off.getColumnIndex("onoff")));
		assertEquals(R.drawable.clock_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// Turning off the only alarm leaves nothing scheduled.
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

		// The row's centre hits neither the toggle nor the delete button, so the tap opens the
		// editor for that id.
		tapRow(list, 0, row.getWidth() / 2f);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(id, edit.getLongExtra("id", -1));
		Setalarm editor = setalarm(edit);
		assertTrue(((CheckBox) editor.findViewById(R.id.wed)).isChecked());
		((WheelView) editor.findViewById(R.id.hour)).setCurrentItem(8);
		editor.findViewById(R.id.set).performClick();
		Cursor edited = alarms();
		assertEquals(1, edited.getCount());
		edited.moveToFirst();
		// The same _id shows that the edit updated the row in place. onoff is 1 again, so saving
		// turned the alarm back on.
		assertEquals(id, edited.getLong(edited.getColumnIndex("_id")));
		assertEquals(8, edited.getInt(edited.getColumnIndex("hour")));
		assertEquals(1, edited.getInt(edited.getColumnIndex("onoff")));

		tapRow(list, 0, middle(row.findViewById(R.id.alarm_delete)));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("알람을 삭제하시겠습니까?", shadowOf(confirm).getMessage().toString());
		// Only the confirm button deletes the alarm. After it, both the row and the schedule are
		// gone.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, alarms().getCount());
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

		activity.findViewById(R.id.addAlarm).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(Setalarm.class.getName(), add.getComponent().getClassName());
		// Adding opens the editor with no "id", which makes it a new alarm.
		assertFalse(add.hasExtra("id"));
		activity.findViewById(R.id.push_close_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firedAlarmVibratesAndSetsTheNextOne() {
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// The expected next time is this minute a week on, with seconds and milliseconds at 0.
		next.add(Calendar.DAY_OF_MONTH, 7);
		// today's alarm at this minute: it is firing now, so its next time is a week on
		new DBAdapter(app).open().addAlarm(1, 1 << (now.get(Calendar.DAY_OF_WEEK) - 1),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 1, "무음", "");
		Util.startFirstAlarm(app);
		ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		// Firing delivers the alarm's intent; idling runs whatever the app posted when it received
		// it.
		shadowOf(alarmManager).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Today's time is the one that just fired, so the next time scheduled is a week later.
		assertEquals(next.getTimeInMillis(), shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);
	}
}
