/*
 * Shows every stored alarm as a list row sorted by time, and lets the user switch an alarm on or
 * off, delete it, open it for editing in Setalarm or add a new one. One shared cursor,
 * currentCursor, backs the whole screen. init opens DBAdapter and queries it, the custom adapter
 * draws rows from it, and each database change requeries it and swaps the result into the adapter.
 * A touch listener stores where and how the list was last touched, and the item click handler uses
 * that x position to decide which part of the row was hit. onDestroy detaches the cursor and then
 * closes the database.
 */
package ac.bufslink.paradise.alarm;

import ac.bufslink.paradise.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Alarms extends Activity {
	private DBAdapter db;
	private Cursor currentCursor;
	private alarmCursorAdapter adapter;
	private ListView alarmlist;
	Button imagebutton;
	Button imagebuttonclose;
	/**
	 * Column indexes resolved once in init from the first query; later cursors come from the same
	 * query over all columns, so the indexes stay valid for them.
	 */
	private static int colID, colONOFF, colDAY, colHOUR, colMINUTE, colRING, colVIBR, colMEMO;	
	/**
	 * Written by TouchListener on each touch and read by itemClickListener; being static, these
	 * values are shared by every instance of this activity.
	 */
	private static float CheckedColumn_x;//리스트에서 터치된 X 좌표값
    private static int QuickMenuEvent; //리스트에서 마지막으로 발생한 터치 Action

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarms);
		
		init();//리소스 초기화
	}
	
	/**
	 * 이벤트 리스너
	 */
    View.OnTouchListener TouchListener = new View.OnTouchListener(){
		// Returns false so the event is not consumed and the ListView still turns the touch into
		// an item click, which then reads the stored x and action.
		public boolean onTouch(View v, MotionEvent event) {
			
			//리스뷰와 Touch이벤트가 발생했을 때
	        CheckedColumn_x = event.getX();	//이벤트가 발생한 좌표 값을 저장
	        QuickMenuEvent = event.getAction(); //이벤트가 발생한 Action을 저장 
			return false;		
		}
    };  
    
    /**
     * ListView 클릭 이벤트링
     */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
    	// Picks an action by where the row was touched: the toggle image toggles on/off, the
    	// delete image asks to delete, and anywhere else opens the editor. The cursor is moved to
    	// the row position first so every column read below refers to this row.
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    	{
    		
    		currentCursor.moveToPosition(position);
    		ImageView iimg = (ImageView) view.findViewById(R.id.toggleBtn);
    		ImageView delbtn = (ImageView) view.findViewById(R.id.alarm_delete);
    		
    		// Only acts when the last recorded touch action was a release; any other stored action
    		// makes the click do nothing.
    		if(QuickMenuEvent==MotionEvent.ACTION_UP)
    		{
    			
    			// Only the x coordinate is tested, so a touch at any height whose x falls strictly
    			// between the image's left and right edges counts; e.g. with left 20 and right 80,
    			// x 50 selects the toggle and x 80 does not.
    			if(iimg.getLeft() < CheckedColumn_x && CheckedColumn_x < iimg.getRight())
    			{
    				//toggle 을 클릭했을때
    	        	long aID = currentCursor.getLong(colID);
    	        	
    				int aONOFF = currentCursor.getInt(colONOFF);
    				// Flips the stored state: 0 becomes 1, and any other value, normally 1,
    				// becomes 0.
    				int naONOFF=0;
    				
    				if(aONOFF==0)
    					naONOFF = 1;
    				
    				db.modifyAlarmOn(aID, naONOFF);
    				Log.d(">setonoff>>", ">"+naONOFF+" : "+aID);
    				 
    				// The adapter reads the currentCursor field directly, so the field is
    				// requeried before it is handed to the adapter.
    				currentCursor = db.fetchAllAlarm();
    				adapter.changeCursor(currentCursor);
    				// The clicked row's image is set directly so it changes at once, while the
    				// requery above keeps the cursor data in step.
    				if(naONOFF==1)
    				{
    					iimg.setImageResource(R.drawable.clock_on);
    					Toast.makeText(getBaseContext(),"알람이 설정 되었습니다. ",Toast.LENGTH_SHORT).show();
    				}
    				else 
    				{
    					iimg.setImageResource(R.drawable.clock_off);
    					Util.cancelAlarm(Alarms.this);
    					Toast.makeText(Alarms.this,"알람이 해제됐습니다.",Toast.LENGTH_SHORT).show();
    					
    				}
    				// Runs after both branches, so Util.startFirstAlarm is called after every
    				// toggle, following Util.cancelAlarm when switching off.
    				Util.startFirstAlarm(Alarms.this);
    				
    			}  
    			// DELETE 버튼을 클릭했을때 이곳으로 옴
    			else if (delbtn.getLeft() < CheckedColumn_x && CheckedColumn_x < delbtn.getRight())
    			{
    				// The id is read now, before a redraw can move the shared cursor.
    				final long deleteCare = currentCursor.getLong(colID);
    				// Deletion waits for confirmation; the dialog is not cancelable, so only its
    				// two buttons close it.
    				AlertDialog.Builder b = new AlertDialog.Builder(Alarms.this);
    	            b.setMessage("알람을 삭제하시겠습니까?")
    				  .setCancelable(false)
    				  .setPositiveButton("예", 
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int id){
    								// delAlarm takes the id as a string, hence the concatenation
    								// with an empty string; afterwards the list is requeried and
    								// Util's cancel and start calls run in the same order as when
    								// switching off.
    								db.delAlarm(deleteCare+"");
    								currentCursor = db.fetchAllAlarm();
    								adapter.changeCursor(currentCursor);
    								Util.cancelAlarm(Alarms.this);
    								Util.startFirstAlarm(Alarms.this);
    							}
    					})
    					.setNegativeButton("아니요",null)	  
    					.show();
    			}
    			
    			else 
    			{
    				long aID = currentCursor.getLong(colID);
    				
    				// Every field of the row is passed as a named extra, unlike the add button,
    				// which starts Setalarm with none.
    				Intent i = new Intent(Alarms.this,Setalarm.class);
    				
    				i.putExtra("id", aID);
    				i.putExtra("day", currentCursor.getInt(colDAY));
    				i.putExtra("hour",currentCursor.getInt(colHOUR));
    				i.putExtra("min", currentCursor.getInt(colMINUTE));
    				i.putExtra("ring",currentCursor.getString(colRING));
    				i.putExtra("vib", currentCursor.getInt(colVIBR));
    				i.putExtra("memo",currentCursor.getString(colMEMO));
    				
    				startActivity(i);
    			}
    			
    		}
    	}
     };
	
	// 초기화
	void init(){
		// The database must be opened before the first query, and the cursor must exist before the
		// adapter is built from it.
		db = new DBAdapter(this);
        db.open();
        currentCursor = db.fetchAllAlarm();
        alarmlist = (ListView) findViewById(R.id.alarmlist);
        alarmlist.setOnItemClickListener(itemClickListener);
        alarmlist.setOnTouchListener(TouchListener);
        // These from/to mappings go to the base class, but getView below fills each row itself,
        // including the memo and toggle image.
        String[] columns = new String[] {"hour","minute"};
        adapter = new alarmCursorAdapter(alarmlist.getContext(), R.layout.alarm_row, currentCursor,columns, new int[] {R.id.alarm_row_time,R.id.alarm_row_day});
        
        alarmlist.setAdapter(adapter);
        
        // 리스트뷰 아이디 값
        colID = currentCursor.getColumnIndex("_id");
		colONOFF = currentCursor.getColumnIndex("onoff");
		colDAY = currentCursor.getColumnIndex("alarmday");
		colHOUR = currentCursor.getColumnIndex("hour");
		colMINUTE = currentCursor.getColumnIndex("minute");
		colRING = currentCursor.getColumnIndex("ring");
		colVIBR = currentCursor.getColumnIndex("vibrate");
		colMEMO = currentCursor.getColumnIndex("memo");
		
		imagebutton = (Button) this.findViewById(R.id.addAlarm);
		imagebutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Alarms.this, Setalarm.class);
                startActivity(i);
			}
		});
		
		imagebuttonclose = (Button) this.findViewById(R.id.push_close_btn);
		imagebuttonclose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
		
	@Override
    protected void onResume() {
        super.onResume();
        // Requerying here makes the list reflect changes written while another screen, such as
        // Setalarm, was in front.
        currentCursor = db.fetchAllAlarm();
        adapter.changeCursor(currentCursor);
    }
    
    /**
     *	현재 사용하지 않음
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     *	커서와 DB 닫기
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Passing null makes the adapter close its current cursor, the last one assigned to
    	// currentCursor, before the database is closed.
    	adapter.changeCursor(null);
    	db.close();
    }
    
    
    /**
	 * 시, 분 -> "HH:mm" 형식 문자열
	 */
	public String getTimeString(int hour, int minute){
		// Hour and minute are set on a Calendar holding the current time, and only they appear in
		// the output; e.g. 7 and 5 give "07:05", and 19 and 30 give "19:30".
		Calendar datetime = Calendar.getInstance();
		datetime.set(Calendar.HOUR_OF_DAY, hour);
		datetime.set(Calendar.MINUTE, minute);
		
		SimpleDateFormat alarm_row_format = new SimpleDateFormat("HH:mm");
		
		alarm_row_format.setCalendar(datetime);
		
		return alarm_row_format.format(datetime.getTime());
	}
	

	/**
	 * Copies the database file under the data directory to a fixed file name in the external
	 * storage root when that storage is writable and the file exists, then shows the backup path
	 * in a toast. Any exception ends the copy without a message.
	 */
	private void dbCheckBackup() {
		try {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();

	        if (sd.canWrite()) {
	            String currentDBPath = "//data//net.mudokorea.konglishman//databases//konglishman";
	            String backupDBPath = "konglishman.db3";
	            File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, backupDBPath);

	            if (currentDB.exists()) {
	                FileChannel src = new FileInputStream(currentDB).getChannel();
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                // transferFrom copies src.size() bytes starting at position 0, the whole file,
	                // into the new or overwritten backup file.
	                dst.transferFrom(src, 0, src.size());
	                src.close();
	                dst.close();
	                Toast.makeText(this, backupDB.toString(), Toast.LENGTH_LONG).show();
	            }
	        }
	    } catch (Exception e) {}
	}
	
	// 커스텀 어댑터
	private class alarmCursorAdapter extends SimpleCursorAdapter {
		private int mRowLayout;
		Context mcontext; 	
        /**
         * mRowLayout and mcontext are kept so that getView can inflate rows itself instead of
         * using the base class's view creation.
         */
        public alarmCursorAdapter(Context context, int layout, Cursor c,String[] from, int[] to) {
                super(context, layout, c, from, to);
                mcontext = context;
                mRowLayout = layout;
        }

        /**
         * Counts the currentCursor field, which each requery also hands to the adapter in place of
         * the old cursor, so the old one is closed.
         */
        public int getCount(){
        	return currentCursor.getCount();
        }
        
        /**
         * Ignores the adapter's own cursor and reads currentCursor after moving it to position. A
         * recycled convertView reuses the ViewHolder stored in its tag, so findViewById runs only
         * when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        //-- check recycle or not
        currentCursor.moveToPosition(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mRowLayout,parent,false);
            
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.toggleBtn);
            holder.time = (TextView)convertView.findViewById(R.id.alarm_row_time);
            holder.day = (TextView)convertView.findViewById(R.id.alarm_row_day);
            holder.memo = (TextView)convertView.findViewById(R.id.alarm_row_memo);
            
            convertView.setTag(holder);
        	} else{
        		holder = (ViewHolder) convertView.getTag();
        	}
	        holder.time.setText(getTimeString(currentCursor.getInt(colHOUR),currentCursor.getInt(colMINUTE)));
			// alarmday is a bit mask of weekdays from Sunday in bit 0 to Saturday in bit 6; e.g.
			// 42 = 2 + 8 + 32 gives "월 수 금 " (Mon, Wed, Fri), and 0 gives an empty label.
			int alday = currentCursor.getInt(colDAY);
			String ret="";
			if((alday&1)==1 ) ret += "일 ";
			if((alday&2)==2) ret += "월 ";
			if((alday&4)==4) ret += "화 ";
			if((alday&8)==8) ret += "수 ";
			if((alday&16)==16) ret += "목 ";
			if((alday&32)==32) ret += "금 ";
			if((alday&64)==64) ret += "토";
			holder.day.setText(ret);
			holder.memo.setText(currentCursor.getString(colMEMO));
			// An onoff value of 1 shows the on image; any other value shows the off image.
			if(currentCursor.getInt(colONOFF)==1)
				holder.icon.setImageResource(R.drawable.clock_on);
			else
				holder.icon.setImageResource(R.drawable.clock_off);
	        return convertView;
        }
        
        private class ViewHolder {
            ImageView icon;
            TextView time;
            TextView day;
            TextView memo;
        }
	    }
}
