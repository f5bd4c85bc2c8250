package com.dorrotro.heroesinnKR;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

/**
 * Receives GCM push callbacks. A message is shown only when the game is not already in the
 * foreground, or when a push dialog is already open.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	String strGcmMsg;  //push message 처리를 위해 사용

	String fashioncityPkgName = "com.dorrotro.heroesinnKR";

	public GCMIntentService()
	{
		// The sender ID passed here must match the one the app registered with, or messages for
		// this app are not delivered to this service.
		super(heroesinn.PROJECT_ID);
	}

	//디바이스가 구글 서버에 등록되면 호출 됨
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
        Log.i("heroesinn", "push test:" + registrationId);
	}

	//디바이스가 구글 서버에서 해지되면 호출 됨
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.i("heroesinn", "push test ID:" + registrationId);
	}

	//푸쉬 메시지가 오면 호출 됨!!
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		// 현재 foreground app 체크..
		String topPkgName = getTopPkgName(); //최상위 프로세스명이 포함된 패키지명

		Log.i("heroesinn", "push test on message-----------------------------------------------");
		Log.i("heroesinn", "push test  top pkg" + topPkgName + ",FCpkgName" + fashioncityPkgName);

		// Messages are dropped only when the game is on top and no push dialog is open. Every
		// other case stores the text and runs the push handling.
		if ( fashioncityPkgName.equals(topPkgName) && GCMPushDialogActivity.sInstance == null )
		{
			Log.i("heroesinn", "push test Fashioncity_APP RUN: TRUE");
		}
		else
		{
			Log.i("heroesinn", "push test Fashioncity_APP RUN: FALSE");

			if( strGcmMsg != null )
				strGcmMsg = null;

			// The text is kept in a field because the toast, the notification ticker and the body
			// all read strGcmMsg later, not the intent.
			strGcmMsg = intent.getExtras().getString("message");
			Log.i("heroesinn", "push test message :"+strGcmMsg);

			GET_GCM(context, intent);
		}
	}
	

	/**
	 * getRunningTasks(1) returns at most the single topmost task; since Android 5.0 it lists only
	 * this app's own tasks, so with the game closed it is empty and no package is on top ("").
	 */
	private String getTopPkgName()
	{
		ActivityManager am = (ActivityManager)this.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();
	}

	///////////////////////////////
	// PUSH PROC
	///////////////////////////////
	public void GET_GCM(Context context, Intent intent)
    {
		// The return value is ignored; this call only logs the launcher package.
		findLauncherPackageName();

		// 현재 foreground app 체크..
		String topPkgName = getTopPkgName(); //최상위 프로세스명이 포함된 패키지명

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
		
		//GCMPushDialogActivity.sInstance 가 null 이 아니면 이미 dialog 가 띄워져 있는 것으로 판단
		//현재 fashioncity 가 최상위가 아닐 경우에만 처리한다
		if( !fashioncityPkgName.equals(topPkgName) )
        {
            // A dialog appears only when the screen is off and there is no keyguard. Every other
            // state, including screen on, gets a toast instead.
            if (!pm.isScreenOn() && !km.inKeyguardRestrictedInputMode() )   // 화면이 꺼져 있고 LOCKING 되어 있지 않으면
            {
            	// 이미 열려있지 않은 경우에만 dialog 메시지 현출
            	if( GCMPushDialogActivity.sInstance == null )
            	{
            		showDialog(context, intent);
            	}
            }
            else       // 그 외의 경우
            {
                showToast();    // toast message 화면에 뿌림
            }
        }
		// The notification is posted after either branch, and also when the game is on top.
		// setNotification decides on its own whether to skip.
		setNotification();
    }
	
	//GET_GCM 에서 호출
    private void setNotification()
    {
        Context context = getApplicationContext();
        
        // Ver.4.4 초과 (SDK 19 초과) 에서만 포어그라운드 체크 =====
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT )
        {
        	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        	List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        	for(int i=0; i<procInfos.size(); i++) 
        	{
        		// 현재 앱이 포어그라운드이면 
        		if( procInfos.get(i).processName.equals("com.dorrotro.heroesinnKR") && procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
        		{
        			return;
        		}
        	}
        }
        
        
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.dorrotro.heroesinnKR");
        // Request code 0 and flags 0 mean every notification resolves to the same PendingIntent
        // for the launch intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
        
        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.icon_new);  //small icon 설정
        mBuilder.setLargeIcon( BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_new) );
        mBuilder.setTicker(strGcmMsg);
        mBuilder.setWhen( System.currentTimeMillis() );
        mBuilder.setNumber(0);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);  //head up 표시를 위해
        mBuilder.setContentTitle( context.getResources().getString(R.string.app_name) ) ;
        mBuilder.setContentText(strGcmMsg);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);  //소리 및 진동
        
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        
        // Text Style 을 시도해 볼 경우..
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(mBuilder);
        bigText.setSummaryText("");
        bigText.setBigContentTitle(context.getResources().getString(R.string.app_name));
        bigText.bigText(strGcmMsg);
        mBuilder.setStyle(bigText);
        
        // Each notification uses the current counter and then increments it, so earlier
        // notifications stay instead of being replaced.
        notificationManager.notify(heroesinn.NOTIFY_ID_LAST, mBuilder.build());
        heroesinn.NOTIFY_ID_LAST++;
    }
    
    // 쓰레드 만들어서 handler 시켜서 toast 메세지 띄워줌..
    private void showToast()
    {
    	// The worker thread only posts to the handler; the toast itself is shown on the handler's
    	// thread.
    	Thread thread = new Thread(new Runnable() {
    		
    		@Override
    		public void run()
    		{
    			handler.sendEmptyMessage(0);
    		}
    	});
    	thread.start();
    }
	
	
	
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * service. Toast needs a looper thread.
     */
    private Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		Context applicationContext = GCMIntentService.this.getApplicationContext();
			// strGcmMsg is read when the message is handled, so a newer push that arrives first
			// replaces the text shown.
			Toast toast = Toast.makeText(applicationContext, strGcmMsg, Toast.LENGTH_LONG);
			toast.show();
			Log.i("heroesinn", "push test message toast :"+strGcmMsg);
    	};
    	
    };    

	
	
	
	private void showDialog(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		
		Context mainContext = getBaseContext();
		Intent popupIntent = new Intent(mainContext, GCMPushDialogActivity.class);
		// All push extras are forwarded, including "message", which the dialog activity reads.
		popupIntent.putExtras(bundle);
		// NEW_TASK is required to start an activity from a service context. SINGLE_TOP with
		// CLEAR_TOP reuses an existing dialog instance instead of stacking another.
		popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainContext.startActivity(popupIntent);
	}
	///////////////////////////////
	



	@Override
	protected void onError(Context context, String errorId)
	{
		Log.i("heroesinn", "push test error :" + errorId);
	}

	
	/**
	 * resolveActivity returning null, when no home activity exists, makes the next line throw.
	 */
	private String findLauncherPackageName() {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		final ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
		Log.e("ANDRO_ASYNC",String.format("findLauncherPackageName()%s", res.activityInfo.packageName));
		return res.activityInfo.packageName;	
	}
}
