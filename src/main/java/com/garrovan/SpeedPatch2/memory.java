/*
 * Shows the device model, total, free and used RAM as text and as a free/used pie chart, refreshed
 * once a second. It also has a button that asks the system to restart each other running process.
 * onCreate binds the text views and posts the first message to the handler. Each handled message
 * reads the memory figures, updates the texts, replaces the chart and posts the next message one
 * second later. The figures live in fields, so a refresh that fails to read them still draws the
 * chart from the previous values.
 */
package com.garrovan.SpeedPatch2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class memory extends Activity {
	private TextView textModel;
	private TextView textFreeMem;
	private TextView textFreeMemRight;
	private TextView textTotalRam;
	private TextView textUseMem;
	/**
	 * Remainder in kB of MemTotal divided by 1024; a nonzero value means total_mem was truncated
	 * and gets one MB added.
	 */
	private double total_div;
	private double total_mem;
	private double free_mem;
	private double use_mem;
	private double p_free_mem;
	private double p_use_mem;
	/**
	 * Whole-MB values fed to the pie chart; they start at zero and keep their last values when a
	 * refresh fails to read /proc/meminfo.
	 */
	private int i_free_mem;
	private int i_use_mem;
	private GraphicalView pie_chart;
	private LinearLayout chart_area;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.memory);
	    Log.d("HEKA","modelName is :" + Build.MODEL);
	    textModel = (TextView) findViewById(R.id.textModel);
	    textTotalRam = (TextView) findViewById(R.id.textTotalRam);
	    textFreeMem = (TextView) findViewById(R.id.textFreeMem);
	    textUseMem = (TextView) findViewById(R.id.textUseMem);
	    textFreeMemRight = (TextView) findViewById(R.id.textFreeMemRight);
	    textModel.setText(Build.MODEL);
	    // Starts the refresh loop at once; each handled message posts the next, so only one
	    // refresh message is pending at a time.
	    handler.sendEmptyMessage(0);

	    final Button btnStart = (Button)findViewById(R.id.btnMem);
	    String optimization = getString(R.string.optimization);
	    btnStart.setText(optimization);
	    btnStart.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		ActivityManager activitymanager=(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    		List<RunningAppProcessInfo> appList=activitymanager.getRunningAppProcesses();
	    		for(int i=0;i<appList.size();i++){
	    			RunningAppProcessInfo runApp=appList.get(i);
	    			Log.d("HEKA","app_pid=" + runApp.pid);
	    			Log.d("HEKA","app_uid=" + runApp.uid);
	    			Log.d("HEKA","app_pid=" + runApp.processName);
	    			// Skips this app's own process so the restart request never targets the app
	    			// itself.
	    			if(runApp.pid == android.os.Process.myPid()){
	    				Log.d("HEKA","equel pid");
	    			} else{
	    				activitymanager.restartPackage(runApp.processName);
	    			}
	    		}

	    	}
	    });
	    btnStart.setOnTouchListener(new OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		switch (event.getAction()) {
	    			case MotionEvent.ACTION_DOWN:
	    				btnStart.setBackgroundResource(R.drawable.button_pre);
	    				break;
	    			case MotionEvent.ACTION_UP:
	    				btnStart.setBackgroundResource(R.drawable.button);
	    				break;
	    		}

	    		// Returning false leaves the event unconsumed, so the click listener still runs
	    		// after the background swap.
	    		return false;
	    	}

	    });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the once-a-second refresh that onCreate started.
		handler.removeMessages(0);
	}

	/**
	 * Created on the main thread, so messages are handled on the UI looper and may touch views
	 * directly.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Removes the previous chart so chart_area holds only one; on the first pass pie_chart
			// is null, which also covers chart_area not being set yet.
			if(pie_chart != null){
				chart_area.removeView(pie_chart);
			}
	  		ActivityManager.MemoryInfo minfo = new MemoryInfo();
	  		ActivityManager am = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE));
	  		am.getMemoryInfo(minfo);
	  		DecimalFormat df=new DecimalFormat();
	  		df.setMaximumFractionDigits(2);
	  		df.setMinimumFractionDigits(2);
	  		// availMem is in bytes; dividing by 1048576 gives MB, e.g. 524288000 bytes becomes
	  		// 500.0.
	  		double mem_avail=minfo.availMem/1048576.0;
	  		try {
	  				// The first line of /proc/meminfo holds MemTotal in kB
	  				String[] cmd = {"/system/bin/sh", "-c", "cat /proc/meminfo"};
	  				Process process = Runtime.getRuntime().exec(cmd);
	  				BufferedReader br=new BufferedReader(new InputStreamReader(process.getInputStream()));
	  				String temp = br.readLine();
	  				br.close();
	  				process.destroy();
	  				// For a line such as "MemTotal:  1000000 kB", splitting on ":" and then on
	  				// "kB", then trimming, leaves "1000000".
	  				String[] space_split = temp.split(":");
	  				String[] space_split_trd = space_split[1].split("kB");
	  				// Integer division truncates, so 1000000 kB gives 976 MB before the round-up
	  				// below.
	  				total_mem = Integer.parseInt(space_split_trd[0].trim()) / 1024 ;
	  				free_mem = (int)mem_avail;
	  				use_mem = total_mem - free_mem;
	  				// Percentages use the total before it is rounded up, e.g. 500 MB free of 976
	  				// MB gives about 51.2%.
	  				p_free_mem = (free_mem / total_mem) * 100;
	  				p_use_mem = (use_mem / total_mem ) * 100;
	  				i_free_mem = (int)free_mem;
	  				i_use_mem = (int)use_mem;
	  				// 1000000 % 1024 is 576, so the 976 MB total is shown as 977.0 MB.
	  				total_div = Integer.parseInt(space_split_trd[0].trim()) % 1024;
	  				// Round the total up to the next whole MB
	  				if(total_div > 0){
		  				total_mem += 1;
	  				}
	  				String str_total_mem = String.format("%.1f MB",total_mem);
	  				String str_free_mem = String.format("%.1f MB(%.1f%%)",free_mem,p_free_mem);
	  				String str_use_mem = String.format("%.1f MB(%.1f%%)",use_mem,p_use_mem);
	  				String str_free_mem_right = String.format(" :\n     %.1f MB\n      (%.1f%%)",free_mem,p_free_mem);
	  				String freemem = getString(R.string.free_memory);
	  				textFreeMem.setText(str_free_mem);
	  				textUseMem.setText(str_use_mem);
	  				textFreeMemRight.setText(freemem + str_free_mem_right);
	  				textTotalRam.setText(str_total_mem);
	  		} catch(Exception e){}
	
	  		// Any failure in the block above, such as a missing or differently shaped line, leaves
	  		// the text views unchanged; the chart below still uses the last stored i_free_mem and
	  		// i_use_mem.
	  		final CategorySeries series = new CategorySeries(null);
	  		final int[] COLORS = new int[] {Color.GREEN, Color.RED};		
	  		final DefaultRenderer renderer = new DefaultRenderer();

			series.add("Free", i_free_mem);
			series.add("Use", i_use_mem);
			renderer.setLabelsTextSize(15);
			renderer.setShowLabels(false);

			renderer.setLegendTextSize(10f);
			renderer.setShowLegend(false);
			
			// Series renderers pair with series entries by index, so Free is drawn green and Use
			// red.
			for (int color : COLORS) {
				SimpleSeriesRenderer r = new SimpleSeriesRenderer();
				r.setColor(color);
				renderer.addSeriesRenderer(r);
			}
			// Looked up on each pass; the chart added here is the one removed at the start of the
			// next message.
			chart_area = (LinearLayout) findViewById(R.id.chart_area);
			pie_chart = ChartFactory.getPieChartView(memory.this, series, renderer);
			chart_area.addView(pie_chart);
			// Schedules the next refresh one second later; onDestroy removes this pending message
			// to end the loop.
			handler.sendEmptyMessageDelayed(0,1000);
		}
	};

}
