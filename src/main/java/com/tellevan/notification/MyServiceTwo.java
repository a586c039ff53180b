/*
 * Schedules a daily wake-up alarm that restarts this same service and, on each start, posts an
 * afternoon-tea reminder. The reminder only appears on weekdays inside the second time window read
 * from Util. onCreate registers the alarm at Util.getTaskStartTime2, repeating every INTERVAL,
 * with a PendingIntent aimed back at this service. Each firing therefore reaches onStartCommand,
 * which checks the day and the window from getTaskStartTime2 and getTaskEndTime2 before calling
 * showNotification.
 */
package com.tellevan.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tellevan.panzhongcan.R;
import com.tellevan.ui.InitAcitvity;

import java.util.Calendar;
import java.util.Date;

public class MyServiceTwo extends Service {
		/**
		 * One day in milliseconds, 86,400,000, used as the alarm's repeat interval.
		 */
		private static final int INTERVAL=1000*60*60*24;
		  AlarmManager mAlarmManager = null;
		  PendingIntent mPendingIntent = null; 
		  // 启动时间
		   private Date startDate = null;
		  public void onCreate() {  
		    super.onCreate();
            // 启动service 实现定个
            Intent intent = new Intent(getApplicationContext(), MyServiceTwo.class);

		    mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		    // Each alarm firing restarts this service. FLAG_CANCEL_CURRENT replaces any matching
		    // PendingIntent left by an earlier creation.
		    mPendingIntent = PendingIntent.getService(this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT); 
		    
			  Calendar cal = Calendar.getInstance();
			  int dayNumber = cal.get(Calendar.DAY_OF_WEEK);  
			String dayKey = null;
			if(dayNumber==Calendar.MONDAY){
				dayKey = "Monday";
			}else if(dayNumber==Calendar.TUESDAY){
				dayKey = "Tuesday";
			}else if(dayNumber==Calendar.WEDNESDAY){
				dayKey = "Wednesday";
			}else if(dayNumber==Calendar.THURSDAY){
				dayKey = "Thursday";
			}else if(dayNumber==Calendar.FRIDAY){
				dayKey = "Friday";
			}else if(dayNumber==Calendar.SATURDAY){
				dayKey = "Saturday";
			}else if(dayNumber==Calendar.SUNDAY){
				dayKey = "Sunday";
			}
			int hour = 15;

			int min = 0;

			int sec = 0;

			int mil = 0;
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, sec);

			cal.set(Calendar.MILLISECOND, mil);
			 // The first trigger uses Util's second start time, not the 15:00 set on cal above.
			 startDate = Util.getTaskStartTime2(MyServiceTwo.this);

			 if(dayKey!="Saturday"||dayKey!="Sunday"){
				 // The wall-clock alarm wakes the device at startDate and then every INTERVAL.
				 mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						 startDate.getTime(),
						 INTERVAL,
						 mPendingIntent); 
			 }
		  }
		  
		  public int onStartCommand(Intent intent, int flags, int startId) {
			  Calendar cal = Calendar.getInstance();
			  int dayNumber = cal.get(Calendar.DAY_OF_WEEK);  
			// dayKey gets a value only Monday to Friday; on weekends it stays null and the later
			// check fails.
			String dayKey = null;
			if(dayNumber==Calendar.MONDAY){
				dayKey = "Monday";
			}else if(dayNumber==Calendar.TUESDAY){
				dayKey = "Tuesday";
			}else if(dayNumber==Calendar.WEDNESDAY){
				dayKey = "Wednesday";
			}else if(dayNumber==Calendar.THURSDAY){
				dayKey = "Thursday";
			}else if(dayNumber==Calendar.FRIDAY){
				dayKey = "Friday";
			}
				  // The window is read fresh on every start, so a change in Util applies from the
				  // next firing.
				  Date start = Util.getTaskStartTime2(MyServiceTwo.this);
					Date end = Util.getTaskEndTime2(MyServiceTwo.this);
					long sta=System.currentTimeMillis();
					long st=start.getTime();
					long en=end.getTime();
					// The notification is shown only when start <= now <= end, both inclusive. For
					// a 15:00–15:30 window, a firing at 15:30 passes and one at 15:31 does not.
					if(sta-st>=0&&en-sta>=0){
						if(dayKey=="Monday"||dayKey=="Tuesday"||dayKey=="Wednesday"||dayKey=="Thursday"||dayKey=="Friday"){
							showNotification();
						}
		        }
					

				// START_STICKY makes the system recreate a killed service, which runs onCreate and
				// registers the alarm again.
				return START_STICKY;
			  
		  }
		  
		  // 重写函数
		  @Override
		  public void onDestroy() {
	            super.onDestroy();
		  }
		  @Override
		  public IBinder onBind(Intent intent) {
			    // No binding interface; the service is only started.
			    return null;
			  }

		  public void showNotification(){
		        	NotificationManager mNotifyManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    		String tickerText="e家快送   下午茶时间到了,快来喝下午茶吧!";
		    		String tickerTitle="e家快送";
		    		String tickerContent="下午茶时间到了,快来喝下午茶吧!";
		    		int tickerIco=R.drawable.ic_launcher;
		    		Intent notifyIntent=new Intent(this,InitAcitvity.class);
		    		// NEW_TASK allows launching from the notification, while CLEAR_TOP plus
		    		// SINGLE_TOP bring back an existing InitAcitvity instead of adding another.
		    		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
		    				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    		PendingIntent intent=PendingIntent.getActivity(this, 0, notifyIntent, 0);

		    		Notification notification= new Notification(tickerIco, tickerText, System.currentTimeMillis());
		    		// DEFAULT_ALL uses the default sound, vibration and lights.
		    		notification.defaults=Notification.DEFAULT_ALL;
		    		notification.flags=Notification.FLAG_AUTO_CANCEL;//点击之后自动删除通知，如果没有这个方法默认不会
		    		notification.setLatestEventInfo(this,tickerTitle, tickerContent, intent);
		    		// MyService uses the same id 0x1234, so this notification replaces a lunch
		    		// reminder still showing, and the reverse.
		    		mNotifyManager.notify(0x1234, notification);
	        	
	        }

	}
