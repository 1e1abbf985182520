package ac.bufslink.paradise.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.util.Calendar;

/**
 * Keeps the app's one pending alarm in AlarmManager at the next time of the earliest enabled
 * alarm, and, as its receiver, rings or vibrates as that alarm was stored and sets the next one.
 */
public class Util extends BroadcastReceiver {

	/**
	 * 켜진 알람 중 가장 빠른 다음 시각을 AlarmManager 에 등록한다. 켜진 알람이 없으면 아무것도 하지 않는다.
	 */
	public static void startFirstAlarm(Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.fetchAllAlarm();
		Calendar now = Calendar.getInstance();
		long first = 0;
		String ring = null;
		int vibrate = 0;
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndex(DBAdapter.ALARM_ON)) != 1)
				continue;
			long next = nextTime(now, c.getInt(c.getColumnIndex(DBAdapter.ALARM_ARMDAY)),
					c.getInt(c.getColumnIndex(DBAdapter.ALARM_HOUR)), c.getInt(c.getColumnIndex(DBAdapter.ALARM_MINUTE)));
			if (next != 0 && (first == 0 || next < first)) {
				first = next;
				ring = c.getString(c.getColumnIndex(DBAdapter.ALARM_RINGTONE));
				vibrate = c.getInt(c.getColumnIndex(DBAdapter.ALARM_VIBRATE));
			}
		}
		c.close();
		db.close();
		if (first == 0)
			return;

		Intent intent = new Intent(context, Util.class);
		intent.putExtra(DBAdapter.ALARM_RINGTONE, ring);
		intent.putExtra(DBAdapter.ALARM_VIBRATE, vibrate);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC_WAKEUP, first, pendingAlarm(context, intent));
	}

	/**
	 * 등록된 알람을 취소한다.
	 */
	public static void cancelAlarm(Context context) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingAlarm(context, new Intent(context, Util.class)));
	}

	/**
	 * The first time after now at hour:minute on a day whose bit is set (1=Sun ... 64=Sat), or 0
	 * when no day is set.
	 */
	static long nextTime(Calendar now, int days, int hour, int minute) {
		Calendar time = (Calendar) now.clone();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 8; i++) {
			if (time.after(now) && (days & (1 << (time.get(Calendar.DAY_OF_WEEK) - 1))) != 0)
				return time.getTimeInMillis();
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		return 0;
	}

	private static PendingIntent pendingAlarm(Context context, Intent intent) {
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 알람 시각: 저장된 알람음을 울리고 (없거나 "무음"이면 조용히), 진동이 켜져 있으면 진동한 뒤 다음 알람을 등록한다.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String ring = intent.getStringExtra(DBAdapter.ALARM_RINGTONE);
		if (ring != null && ring.length() > 0 && !"무음".equals(ring)) {
			Ringtone ringTone = RingtoneManager.getRingtone(context, Uri.parse(ring));
			if (ringTone != null)
				ringTone.play();
		}
		if (intent.getIntExtra(DBAdapter.ALARM_VIBRATE, 0) == 1) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(2000);
		}
		startFirstAlarm(context);
	}
}
