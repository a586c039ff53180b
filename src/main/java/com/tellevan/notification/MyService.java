/*
 * Schedules a daily wake-up alarm that restarts this same service and, on each start, posts a
 * lunch ordering reminder. The reminder only appears on weekdays inside a time window read from
 * Util. onCreate registers the alarm each time the service is created; the first trigger is
 * Util.getTaskStartTime and it repeats every INTERVAL. Because the alarm's PendingIntent targets
 * this service, each firing arrives at onStartCommand. onStartCommand checks the day and the
 * window, then calls showNotification, whose notification opens InitAcitvity when tapped.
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

public class MyService extends Service {
		/**
		 * One day in milliseconds: 1000*60*60*24 = 86,400,000, which fits in an int; this is the
		 * alarm's repeat interval.
		 */
		private static final int INTERVAL=1000*60*60*24;
		  AlarmManager mAlarmManager = null;
		  PendingIntent mPendingIntent = null; 
		  // 启动时间
		   private Date startDate = null;
		  public void onCreate() {  
		    super.onCreate();
            // 启动service 实现定个
            Intent intent = new Intent(getApplicationContext(), MyService.class);

		    mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		    // Each alarm firing restarts this service. FLAG_CANCEL_CURRENT cancels any existing
		    // matching PendingIntent first, so a recreated service replaces the earlier one.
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
			int hour = 10;

			int min = 30;

			int sec = 0;

			int mil = 0;
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, sec);

			cal.set(Calendar.MILLISECOND, mil);
			 // The alarm's first trigger comes from Util, not from the hour and minute set on cal
			 // above.
			 startDate = Util.getTaskStartTime(MyService.this);

			 if(dayKey!="Saturday"||dayKey!="Sunday"){
				 // RTC_WAKEUP measures wall-clock time and wakes the device, and the alarm then
				 // repeats every INTERVAL.
				 mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						 startDate.getTime(),
						 INTERVAL,
						 mPendingIntent); 
			 }
		  }
		  
		  public int onStartCommand(Intent intent, int flags, int startId) {
				  // The window is read from Util again on every start, so a change there takes
				  // effect at the next firing.
				  Date start = Util.getTaskStartTime(MyService.this);
					Date end = Util.getTaskEndTime(MyService.this);
					long sta=System.currentTimeMillis();
					long st=start.getTime();
					long en=end.getTime();
					  Calendar cal = Calendar.getInstance();
					  int dayNumber = cal.get(Calendar.DAY_OF_WEEK);  
					// Only weekdays get a key here. On Saturday and Sunday dayKey stays null, so
					// the weekday check below fails and nothing is shown.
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
					// Both bounds are inclusive: the reminder shows only when start <= now <= end.
					// With a 10:30–11:00 window, a firing at 10:30 passes and one at 11:01 does
					// not.
					if(sta-st>=0&&en-sta>=0){
						if(dayKey=="Monday"||dayKey=="Tuesday"||dayKey=="Wednesday"||dayKey=="Thursday"||dayKey=="Friday"){
							showNotification();
						}
		        }
			 // START_STICKY has the system recreate the service after it is killed, which runs
			 // onCreate again and re-registers the alarm.
			 return START_STICKY;
			
			  
		  }
		  
		  // 重写函数
		  @Override
		  public void onDestroy() {
	            super.onDestroy();
		  }
		  @Override
		  public IBinder onBind(Intent intent) {
			    // Binding is not supported; the service is only ever started.
			    return null;
			  }

		  public void showNotification(){
		        	NotificationManager mNotifyManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    		String tickerText="e家快送   午餐时间到了,快来点餐吧!";
		    		String tickerTitle="e家快送";
		    		String tickerContent="午餐时间到了,快来点餐吧!";
		    		int tickerIco=R.drawable.ic_launcher;
		    		Intent notifyIntent=new Intent(this,InitAcitvity.class);
		    		// NEW_TASK lets the activity launch from the notification. CLEAR_TOP together
		    		// with SINGLE_TOP reuses a running InitAcitvity instead of stacking a new one.
		    		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
		    				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    		PendingIntent intent=PendingIntent.getActivity(this, 0, notifyIntent, 0);

		    		Notification notification= new Notification(tickerIco, tickerText, System.currentTimeMillis());
		    		// DEFAULT_ALL uses the default sound, vibration and lights.
		    		notification.defaults=Notification.DEFAULT_ALL;
		    		notification.flags=Notification.FLAG_AUTO_CANCEL;//点击之后自动删除通知，如果没有这个方法默认不会
		    		notification.setLatestEventInfo(this,tickerTitle, tickerContent, intent);
		    		// MyServiceTwo uses the same id 0x1234, so a newer reminder from either
		    		// service replaces one still on screen.
		    		mNotifyManager.notify(0x1234, notification);
	        	
	        }

	}
