/*
 * Shows the battery level, an estimated standby time and a charging countdown, using three
 * receivers and four worker threads that each post a message to a main-thread Handler about once a
 * second. The onBatteryChanged receiver stores the level, mBRBattery turns the status into the
 * batLeft text and the standby time, and mBRScreen records screen on or off in checkSleep.
 * BackThread drives updateHandler, which draws the level bar and runs a state machine over the
 * volatile check flags that starts and stops the other threads. Each thread loop ends when its
 * flag is set to 1 or its field no longer points to it.
 */
package com.garrovan.SpeedPatch2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

public class battery extends Activity {
	
	/**
	 * Bar image whose width updateHandler rescales to the level on every tick.
	 */
	private ImageView mLevelBar = null;
	
	/**
	 * Raw EXTRA_LEVEL value, written only by the onBatteryChanged receiver and read as a 0 to 100
	 * percent by the bar, the text and the estimates.
	 */
	double level;
	
	/**
	 * Next percent the charging logic waits for, kept as a fraction: a reset at level 70 sets it
	 * to 0.71, which Math.round(100 * batLevel) turns back into 71.
	 */
	double batLevel;
	
	/**
	 * Stage of the per-percent timing in updateHandler: 0 waits for the next percent, 1 counts
	 * seconds through one percent, 2 stops the old countdown, 3 holds the measured estimate.
	 */
	int checkTime;
	
	/**
	 * Written on the main thread and read by the worker loops, hence volatile; each flag only
	 * takes 0 or 1, and checkSleep is 1 for screen on.
	 */
	volatile int checkCount, checkFast, checkFull, checkLastSleep, checkSleep, checkStart, checkDown;
	
	/**
	 * Remaining time of the charge estimate that fastHandler counts down.
	 */
	int fastDate_hour, fastDate_minute, fastDate_second;
	
	/**
	 * Ten minute countdown that timeHandler runs once the level reaches 100 while charging.
	 */
	int date_hour, date_minute, date_second;
	
	/**
	 * totalSecond counts StartThread ticks over one percent; fullChargeMinutes is the full charge
	 * time derived from it.
	 */
	int fullChargeMinutes, totalSecond;
	
	TextView mBatteryStandLabel;
	
	TextView mStandby;
	
	TextView mCountDown;
	
	TextView mCountDownLabel;
	
	TextView mBatteryLevel;
	
	String batLeft = "";
	
	volatile FastThread fastThread;
	
	TimeThread timeThread;
	
	StartThread startThread;
	
	volatile BackThread updateThread;
	
	/**
	 * Level last delivered to mBRBattery, used for the standby estimate.
	 */
	int ratio;
	
	/**
	 * Records the screen state in checkSleep, which updateHandler compares with checkLastSleep
	 * while charging.
	 */
	BroadcastReceiver mBRScreen = new BroadcastReceiver()
	{
		@Override

		public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		
		if (action.equals(Intent.ACTION_SCREEN_OFF))
		{
			checkSleep = 0;
		}
		if (action.equals(Intent.ACTION_SCREEN_ON))
		{
			checkSleep = 1;
		}
		}
		};
	
	BroadcastReceiver mBRBattery = new BroadcastReceiver()
	{
		@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_BATTERY_CHANGED))
				{
					onBatteryChanged(intent);
				}
			}

		// Sets batLeft from the status extra and shows a standby estimate of 180 minutes per
		// percent.
		public void onBatteryChanged(Intent intent)
		{
			int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			ratio = level;
			
			// Every plug value takes the default branch, so only the status chooses the text.
			switch (plug)
			{
			default: 
				switch (status) 
				
				{
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					batLeft = "방전중";
					break;
					
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					batLeft = "충전중 아님";
					break;
					
				case BatteryManager.BATTERY_STATUS_CHARGING: 
					batLeft = "충전중";
					break;
					
				// A full battery gets the same text as charging, so the equals checks in
				// updateHandler treat both alike.
				case BatteryManager.BATTERY_STATUS_FULL:
					batLeft = "충전중";
					break;
					
				default:
					batLeft = "알 수가 없어";
					break;
					
				}
				
				double value = 0.01 * ratio;
				
				// stand works out to 180 * ratio minutes: ratio 50 gives 9000 minutes, shown as
				// "150 : 00".
				double stand = 180 * 100 * value;
				
				mBatteryStandLabel.setText(R.string.standby_time);
				mStandby.setText(stringHMFromMinutes(stand));
				break;
			}
		}
				
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery);
		// Battery changed is a sticky broadcast, so this receiver gets the current level soon
		// after registering and keeps it in level.
		registerReceiver(this.onBatteryChanged, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		checkFull = 0;
		checkSleep = 1;
		checkCount = 0;
		checkTime = 0;
		checkStart = 0;
		checkDown = 0;
		checkFast = 1;
		totalSecond = 0;
		
		//배터리 사용시간, 배터리 레벨
		mBatteryStandLabel = (TextView) findViewById(R.id.batteryStandLabel);
		mStandby = (TextView) findViewById(R.id.standby);
		mBatteryLevel = (TextView) findViewById(R.id.batteryLevel);
		
		//카운트 다운, 전체 배터리 충전 시간 표시
		mCountDown = (TextView) findViewById(R.id.countdown);
		mCountDownLabel = (TextView) findViewById(R.id.countdownlabel);
		
		//에셋의 폰트를 불러오기 위해 리소스 불러옴.
		Resources res = getResources();
		//에셋의 폰트 파일로 Typeface 생성
		//텍스트뷰에 setTypeface() 메소드로 설정함.
		Typeface typef = Typeface.createFromAsset(res.getAssets(), "font/DS-DIGIT.TTF");
		mCountDown.setTypeface(typef);

		// Starts the once-a-second ticks into updateHandler; the other threads are started only
		// from there.
		updateThread = new BackThread(updateHandler);
		updateThread.start();
		
		batLevel = 0.01 * level;
		batLevel += 0.01;
		
		//이미지뷰
		mLevelBar = (ImageView) findViewById(R.id.imageView2);
		
		
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
	    intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
	    intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
	    // mBRBattery is removed again in onPause, so batLeft and the standby text update only
	    // while the activity is resumed.
	    registerReceiver(mBRBattery, intentFilter);
	    IntentFilter it = new IntentFilter();
	    it.addAction(Intent.ACTION_SCREEN_OFF);
	    it.addAction(Intent.ACTION_SCREEN_ON);
	    registerReceiver(mBRScreen, it);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(mBRBattery);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Ends the worker threads and releases the receivers that onCreate and onResume registered.
		updateThread = null;
		fastThread = null;
		checkStart = 1;
		checkDown = 1;
		unregisterReceiver(onBatteryChanged);
		unregisterReceiver(mBRScreen);
	}
	
	// Hours part of the remaining time, scaled by the current battery level
	public double hour(double minutes) {
		// Time left is the part of minutes not yet charged: level 40 and 240 minutes give 240 - 96
		// = 144, so hour returns 2 and minute returns 24.
		int left = (int) (minutes - level * (minutes * 0.01));
		int hor = left / 60;
		return hor;
	}

	// Minutes part of the remaining time, scaled by the current battery level
	public double minute(double minutes) {
		int left = (int) (minutes - level * (minutes * 0.01));
		int min = left % 60;
		return min;
	}

	/**
	 * Seconds are always 0, so each new estimate starts on a whole minute.
	 */
	public double second(double minutes) {
		return 0;
	}

	public String stringHMSFromMin(double minutes) {

		// Same scaling as hour and minute with seconds fixed at 0: level 40 and 240 give "02 : 24
		// : 00".
		int left = (int) (minutes - level * (minutes * 0.01));
		int h = left / 60;
		int m = left % 60;
		int s = 0;

		String hms = String.format("%02d : %02d : %02d", h, m, s);

		return hms;

	}

	/**
	 * Turns minutes into "hh : mm": 1800 gives "30 : 00". Hours are not capped at
	 * two digits.
	 */
	public String stringHMFromMinutes(double minutes) {

		int h = (int)minutes / 60;
		int m = (int)minutes % 60;
		String hms = String.format("%02d : %02d", h, m);

		return hms;

	}
	
	class TimeThread extends Thread {

		Handler timeHandler;

		TimeThread(Handler handler) {

			timeHandler = handler;

		}

		public void run() {

			while (true) {

				// The tick is posted before checkDown is checked, so one more tick arrives after
				// the stop flag is set.
				Message msg = Message.obtain(timeHandler, 0, ratio, 0);

				timeHandler.sendMessage(msg);
				
				if(checkDown == 1)
				{
					return;
				}

				try {

					Thread.sleep(1000);

				} catch (InterruptedException ie) {

				};

			}

		}

	};
	
	Handler timeHandler = new Handler() {

		public void handleMessage(Message msg) {

			// A unit at 0 borrows from the next larger one and is set to 60 so the decrement below
			// leaves 59: 0:10:00 ticks to 0:09:59, and 1:00:00 to 0:59:59.
			if (date_minute == 0 && date_hour != 0) {
				date_minute = 60;
				date_hour--;
			}
			if (date_second == 0 && (date_hour != 0 || date_minute != 0)) {
				date_second = 60;
				date_minute--;
			}

			// At zero the label switches to completed and the digits stay as they are while ticks
			// keep coming until checkDown is 1.
			if (date_hour == 0 && date_minute == 0 && date_second == 0) 
			{
				mCountDownLabel.setText(R.string.full_charging_completed);
			} 
			else 
			{
				date_second--;
				mCountDownLabel.setText(R.string.full_charging_time);
				String hms = String.format("%02d : %02d : %02d", date_hour, date_minute, date_second);
				mCountDown.setText(hms);
			}
		}
	};
	
	class FastThread extends Thread {

		Handler fastHandler;

		FastThread(Handler handler) {

			fastHandler = handler;

		}

		public void run() {

			while (fastThread == this) {

				Message msg = Message.obtain(fastHandler, 0, ratio, 0);

				fastHandler.sendMessage(msg);

				// The loop exits when checkFast is 1, so checkFast must be set to 0 before this
				// thread starts. It also ends once a newer FastThread has replaced it.
				if(checkFast == 1) {

					return;

				}
				
				try {

					sleep(1000);

				} catch (InterruptedException ie) {

				}

			}

		}
		
	};

	Handler fastHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			// Hours borrow only when minutes and seconds are both 0; the seconds borrow below then
			// takes 2:00:00 to 1:59:59 in one tick.
			if ( fastDate_minute == 0 && fastDate_second == 0 && fastDate_hour != 0) 
			{
				fastDate_minute = 60;
				fastDate_hour--;
			}
			if ( fastDate_second == 0 && (fastDate_hour != 0 || fastDate_minute != 0) ) {
				fastDate_second = 60;
				fastDate_minute--;
			}
			// Reaching zero leaves the last shown value on screen.
			if (fastDate_hour == 0 && fastDate_minute == 0 &&fastDate_second == 0 ) 
			{
				
			}
			else
			{
				fastDate_second--;
				String hms = String.format("%02d : %02d : %02d", fastDate_hour, fastDate_minute, fastDate_second);
				mCountDown.setText(hms);
			}
		}

	};

	class StartThread extends Thread {

		Handler startHandler;

		StartThread(Handler handler) {

			startHandler = handler;

		}

		public void run() {

			while (true) {

				// Each tick makes startHandler add one to totalSecond, so totalSecond counts
				// seconds until checkStart is 1.
				Message msg = Message.obtain(startHandler, 0, ratio, 0);

				startHandler.sendMessage(msg);

				if(checkStart == 1) {

					return;

				}

				try {

					Thread.sleep(1000);

				} catch (InterruptedException ie) {

				};

			}

		}

	};
	
	Handler startHandler = new Handler() {

		public void handleMessage(Message msg) {

			totalSecond++;
		}

	};
	
	
	/**
	 * Drives updateHandler once a second, until onDestroy clears updateThread.
	 */
	class BackThread extends Thread {

		Handler updateHandler;

		BackThread(Handler handler) {

			updateHandler = handler;
		}

		public void run() {

			while (updateThread == this) {

				Message msg = Message.obtain(updateHandler, 0, ratio, 0);

				updateHandler.sendMessage(msg);


				try {

					Thread.sleep(1000);

				} catch (InterruptedException ie) {

				};

			}

		}

	};
	
	Handler updateHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			
			double levels = 0.01 * level;
			// The bar is 330 pixels wide at 100 percent and scales linearly: level 60 gives 198 by
			// 133.
			double size = 330 * levels;
			
			String monitor = String.format("%d%%", (int) level);
			mBatteryLevel.setText(monitor);
			
			// Above 50 is green, 26 to 50 yellow, 25 and below red; each branch decodes the
			// drawable again and scales it to the width.
			if(level > 50) 
			{
                mLevelBar.setImageResource(R.drawable.battery_green_fill);
				
                Bitmap bm = BitmapFactory.decodeResource( getResources(), R.drawable.battery_green_fill );
				
				Bitmap resized = Bitmap.createScaledBitmap(bm, (int)size, 133, true);
				
				mLevelBar.setImageBitmap(resized);
				
            } 
			else if( level <= 50 && level > 25) 
			{
                mLevelBar.setImageResource(R.drawable.battery_yellow_fill);
                Bitmap bm = BitmapFactory.decodeResource( getResources(), R.drawable.battery_yellow_fill );
				Bitmap resized = Bitmap.createScaledBitmap(bm, (int)size, 133, true);
				mLevelBar.setImageBitmap(resized);
				mLevelBar.setPadding(75, 0, 0, 0);
            }
			else
			{
				mLevelBar.setImageResource(R.drawable.battery_red_fill);
				Bitmap bm = BitmapFactory.decodeResource( getResources(), R.drawable.battery_red_fill );
				// createScaledBitmap rejects a width of 0, so the red bar keeps at least 1 pixel
				// when level is 0.
				Bitmap resized = Bitmap.createScaledBitmap(bm, Math.max((int)size, 1), 133, true);
				mLevelBar.setImageBitmap(resized);
				mLevelBar.setPadding(79, 0, 0, 0);
			}
			
			// At 100 percent while charging, the first tick starts the ten minute TimeThread and
			// sets checkFast to stop the estimate countdown; checkFull keeps later ticks from
			// restarting it.
			if( level == 100 )
			{
				if(batLeft.equals("충전중") )
				{
					if(checkFull == 0 ) 
					{
						checkFull = 1;
						//무조건 10분 기준으로 시간 초기화
						date_hour = 0;
						date_minute = 10;
						date_second = 0;
						
						checkFast = 1;
						checkDown = 0;
						timeThread = new TimeThread(timeHandler);
						timeThread.start();
					}
				} 
				else
				{
					// Charging stopped after the countdown began: checkDown ends TimeThread and
					// clearing checkFull lets a later charge start it again.
					if(checkFull == 1)
					{
						checkFull = 0;
						checkDown = 1;
						mCountDownLabel.setText(R.string.full_charging_time);
					}
					else
					{
						mCountDownLabel.setText(R.string.full_charging_time);
						mCountDown.setText("00 : 10 : 00");
					}
				}
			}
			else
			{
				mCountDownLabel.setText(R.string.fast_charging_time);
				
				if(batLeft.equals("충전중") ) 
				{
					// Any screen on or off change while charging restarts the per-percent timing.
					// checkLastSleep keeps the checkSleep value that the last restart happened in.
					if(checkSleep == 0 && checkLastSleep == 1)
					{
						checkStart = 1;
						Log.i("나 눌렸냐????????","11111111");
						totalSecond = 0;
						checkTime = 0;
						checkLastSleep = 0;
						batLevel = 0.01 * level;
						batLevel+=0.01;
					} 
					// On the first charging tick checkLastSleep still holds its default 0 while
					// onCreate set checkSleep to 1, so this block runs then too.
					if(checkSleep == 1 && checkLastSleep == 0)
					{
						checkStart = 1;
						totalSecond = 0;
						checkLastSleep = 1;
						checkTime = 0;
						batLevel = 0.01 * level;
						batLevel+=0.01;
					}
					
					// First charging tick after start or after unplugging: counts down from a 240
					// minute full charge, scaled to the part not yet charged.
					if(checkCount == 0 && checkFast == 1) 
					{
						checkCount = 1;
						fastDate_hour = (int) hour(240.0);
						fastDate_minute = (int) minute(240.0);
						fastDate_second = (int) second(240.0);
						
						checkFast = 0;
						fastThread = new FastThread(fastHandler);
						fastThread.start();
					} 
					else if( Math.round(100 * batLevel) == level && checkTime == 2 ) 
					{
						checkTime = 3;
						// totalSecond spans exactly one percent, so times 100 over 60 gives
						// minutes for a full charge: 90 seconds give 150 minutes.
						fullChargeMinutes = totalSecond * 100 / 60;
						// The time per percent is measured, so StartThread stops.
						checkStart = 1;
						
						fastDate_hour = (int) hour(fullChargeMinutes);
						fastDate_minute = (int) minute(fullChargeMinutes);
						fastDate_second = (int) second(fullChargeMinutes);
						
						checkFast = 0;
						fastThread = new FastThread(fastHandler);
						fastThread.start();
					}
					else if( Math.round(100 * batLevel) == level && checkTime == 1 )
					{
						// One percent has been timed; checkFast 1 makes the running FastThread
						// return before the next tick starts a new one.
						checkTime = 2;
						checkFast = 1;
					} 
					else if( Math.round(100 * batLevel) == level && checkTime == 0 )
					{
						// The level reached the percent set at the last reset, so timing starts on
						// a percent boundary: a reset at 70 starts counting at 71 and stops at 72.
						checkTime = 1;
						batLevel = 0.01 * level;
						batLevel += 0.01;
						checkStart = 0;
						startThread = new StartThread(startHandler);
						startThread.start();
					} 
					else 
					{
						
					}
				} 
				else 
				{
					// Clearing checkCount and setting checkFast ends any FastThread and lets the
					// next charge restart from the 240 minute estimate.
					if(checkCount == 1)
					{
						checkCount = 0;
						checkFast = 1;
					}
					mCountDown.setText(stringHMSFromMin(240.0));
					mCountDownLabel.setText(R.string.full_charging_time);
				}
			}
		}

	};
	
	
	//broadcastreceiver
	
	BroadcastReceiver onBatteryChanged = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			
			// Stores the raw EXTRA_LEVEL value that the bar, the text and the estimates read as a
			// percent.
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			
		}

	};

}
