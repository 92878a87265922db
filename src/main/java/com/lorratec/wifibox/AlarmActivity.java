/*
 * Shows an alarm-time screen with an hour and minute picker that starts at the current time, plus
 * seven day rows that act as on/off toggles. The picker view is built by getDataPick and appended
 * to the layout's linear container. onCreate must set the content view and obtain the inflater
 * before that call, and must run init afterwards so its findViewById lookups resolve. Each row
 * click flips that day's boolean and shows or hides its check image. Those flags and images are
 * the only state kept here, and nothing in this class stores or schedules the chosen time.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorratec.wifibox.wheelview.NumericWheelAdapter;
import com.lorratec.wifibox.wheelview.WheelView;

import java.util.Calendar;

public class AlarmActivity extends Activity {
	/**
	 * Set in onCreate before getDataPick uses it, and null until then, so getDataPick cannot run
	 * earlier.
	 */
	private LayoutInflater inflater = null;
	private WheelView hour, minute;
	private ImageView id_iv_monday,id_iv_tudsday,id_iv_wednesday,id_iv_thursday,
	id_iv_friday,id_iv_saturday,id_iv_sunday;
	private RelativeLayout id_rl_1,id_rl_2,id_rl_3,id_rl_4,id_rl_5,id_rl_6,id_rl_7;
	/**
	 * Per-day flags, all true at start; a true flag means that day's check image is hidden, so
	 * each flag stays the opposite of its image's visibility after every click.
	 */
	private boolean isMonday = true,isTusday = true,isWensday = true,isThirday = true,
			isFriday = true,isSaturday = true,isSunday = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll = (LinearLayout) findViewById(R.id.ll);
		// addView appends, so the picker appears after any children the layout already declares in
		// ll.
		ll.addView(getDataPick());
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private LinearLayout ll;
	private void init(){
		id_iv_monday = (ImageView) findViewById(R.id.id_iv_monday);
		id_iv_tudsday = (ImageView) findViewById(R.id.id_iv_tudsday);
		id_iv_wednesday = (ImageView) findViewById(R.id.id_iv_wednesday);
		id_iv_thursday = (ImageView) findViewById(R.id.id_iv_thursday);
		id_iv_friday = (ImageView) findViewById(R.id.id_iv_friday);
		id_iv_saturday = (ImageView) findViewById(R.id.id_iv_saturday);
		id_iv_sunday = (ImageView) findViewById(R.id.id_iv_sunday);
		
		// All check images start hidden to match the initial true flags.
		id_iv_monday.setVisibility(View.INVISIBLE);
		id_iv_tudsday.setVisibility(View.INVISIBLE);
		id_iv_wednesday.setVisibility(View.INVISIBLE);
		id_iv_thursday.setVisibility(View.INVISIBLE);
		id_iv_friday.setVisibility(View.INVISIBLE);
		id_iv_saturday.setVisibility(View.INVISIBLE);
		id_iv_sunday.setVisibility(View.INVISIBLE);
		
		id_rl_1 = (RelativeLayout) findViewById(R.id.id_rl_1);
		id_rl_2 = (RelativeLayout) findViewById(R.id.id_rl_2);
		id_rl_3 = (RelativeLayout) findViewById(R.id.id_rl_3);
		id_rl_4 = (RelativeLayout) findViewById(R.id.id_rl_4);
		id_rl_5 = (RelativeLayout) findViewById(R.id.id_rl_5);
		id_rl_6 = (RelativeLayout) findViewById(R.id.id_rl_6);
		id_rl_7 = (RelativeLayout) findViewById(R.id.id_rl_7);
		
		// Each row gets its own listener instance, but all instances change the same activity
		// fields, and the switch on the clicked view's id decides which day changes.
		id_rl_1.setOnClickListener(new LayourOnclickLisnterer());
		id_rl_2.setOnClickListener(new LayourOnclickLisnterer());
		id_rl_3.setOnClickListener(new LayourOnclickLisnterer());
		id_rl_4.setOnClickListener(new LayourOnclickLisnterer());
		id_rl_5.setOnClickListener(new LayourOnclickLisnterer());
		id_rl_6.setOnClickListener(new LayourOnclickLisnterer());
		id_rl_7.setOnClickListener(new LayourOnclickLisnterer());
		
	}

	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMinute = c.get(Calendar.MINUTE);
		// Inflated with no parent, so nothing attaches it here; the caller adds the returned view
		// to ll.
		View datePickView = inflater.inflate(R.layout.wheel_date_picker, null);
		hour = (WheelView) datePickView.findViewById(R.id.hour);
		// The adapter covers 0 through 23 inclusive, so with cyclic scrolling the hour wheel
		// shows 00 after 23.
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setLabel("时");
		hour.setCyclic(true);
		minute = (WheelView) datePickView.findViewById(R.id.minute);
		// The minute wheel likewise shows 00 after 59.
		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setLabel("分");
		minute.setCyclic(true);
		// setCurrentItem takes an index, and both adapters start at 0, so the index equals the
		// value; at 14:07 the wheels select items 14 and 7.
		hour.setCurrentItem(curHour);
		minute.setCurrentItem(curMinute);
		return datePickView;
	}

	class LayourOnclickLisnterer implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Example: the first tap on the Monday row turns isMonday from true to false and shows
			// its check; a second tap restores both.
			switch (v.getId()) {
			case R.id.id_rl_1:
				 if(isMonday == true){
					isMonday = false;
					id_iv_monday.setVisibility(View.VISIBLE);
				 }else{
					isMonday = true;
					id_iv_monday.setVisibility(View.INVISIBLE);
				 }
			
				break;
			case R.id.id_rl_2:
				 if(isTusday == true){
					isTusday = false;
					id_iv_tudsday.setVisibility(View.VISIBLE);
				 }else{
					 isTusday = true;
					 id_iv_tudsday.setVisibility(View.INVISIBLE);
				 }
				
				break;
			case R.id.id_rl_3:
				 if(isWensday == true){
					 isWensday = false;
					 id_iv_wednesday.setVisibility(View.VISIBLE);
				 }else{
					 isWensday = true;
					 id_iv_wednesday.setVisibility(View.INVISIBLE);
				 }
				
				break;
			case R.id.id_rl_4:
				 if(isThirday == true){
					 isThirday = false;
					 id_iv_thursday.setVisibility(View.VISIBLE);
				 }else{
					 isThirday = true;
					 id_iv_thursday.setVisibility(View.INVISIBLE);
				 }
				
				break;
			case R.id.id_rl_5:
				 if(isFriday == true){
					 isFriday = false;
					 id_iv_friday.setVisibility(View.VISIBLE);
				 }else{
					 isFriday = true;
					 id_iv_friday.setVisibility(View.INVISIBLE);
				 }
				
				break;
			case R.id.id_rl_6:
				if(isSaturday == true){
					 isSaturday = false;
					 id_iv_saturday.setVisibility(View.VISIBLE);
				 }else{
					 isSaturday = true;
					 id_iv_saturday.setVisibility(View.INVISIBLE);
				 }
				
				break;
			case R.id.id_rl_7:
				if(isSunday == true){
					 isSunday = false;
					 id_iv_sunday.setVisibility(View.VISIBLE);
				 }else{
					 isSunday = true;
					 id_iv_sunday.setVisibility(View.INVISIBLE);
				 }
				
				break;

			// Clicks from any other view id change nothing.
			default:
				break;
			}
			
		}
		
	}
}
