/*
 * Shows a push message in an alert that cannot be cancelled and can appear over the lock screen,
 * waking the screen as it opens. onCreate records the live instance in sInstance, disables the
 * keyguard and takes a screen wake lock. The wake lock is released in whichever of onPause, onStop
 * or onDestroy runs first. onDestroy also restores the keyguard and clears sInstance, which
 * GCMIntentService checks so it does not stack a second dialog.
 */
package com.dorrotro.heroesinnKR;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class GCMPushDialogActivity extends Activity {
	
	String message = "";
    
    /**
     * Set in onCreate and cleared in onDestroy; while it is non-null, GCMIntentService starts no
     * further dialog.
     */
    public static GCMPushDialogActivity sInstance = null;
    
    private PowerManager.WakeLock wakeLock;
    
    private KeyguardManager.KeyguardLock kl;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sInstance = this;
		
		// 키가드 표시해제
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("MyKeyguardLock");
		// Disabling the keyguard lets the dialog appear over the lock screen; onDestroy re-enables it.
		kl.disableKeyguard();
		
		// 절전모드 해제
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen level keeps the screen lit; ACQUIRE_CAUSES_WAKEUP turns it on when the lock is
		// acquired. ON_AFTER_RELEASE keeps it lit briefly after release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyWakeLock");
		wakeLock.acquire();

		// 화면 켜짐 유무
        if (!getIntent().getBooleanExtra("screen_off", false))
        {
        	// The flag is added unless the launching intent carries screen_off as true; a missing
        	// extra counts as false.
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        	Log.i("heroesinn", "push test Dialog SCREEN ON");
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// If extras exist but hold no message key, getString returns null and the dialog shows
			// no text; with no extras, message keeps its empty default.
			message = extras.getString("message");
		}

		try 
		{
			AlertDialog alertDialog = new AlertDialog.Builder(GCMPushDialogActivity.this).create();
			alertDialog.setTitle(getString(R.string.app_name));
			// Back cannot dismiss the dialog, so only the two buttons close it, and each one ends
			// by finishing the activity, which leads to the onDestroy cleanup.
			alertDialog.setCancelable(false);
			alertDialog.setMessage(message);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Go", new DialogInterface.OnClickListener()
			{				
				@Override
				public void onClick(DialogInterface dialog, int id) {

					Log.i("heroesinn", "push test Dialog ACTIVITY click GO");
					
					PackageManager p = getBaseContext().getPackageManager();
					String thisPackage = "com.dorrotro.heroesinnKR";
					
					Intent intent = p.getLaunchIntentForPackage(thisPackage);
					startActivity(intent);
					
					dialog.cancel();
					finish();
				}
			});
	
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"See Later", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					Log.i("heroesinn", "push test Dialog ACTIVITY click Later");

					// Moves this activity's task to the back of the activity stack before the
					// activity finishes.
					moveTaskToBack(true);
					dialog.cancel();
					finish();
				}
			});
			alertDialog.setIcon(R.drawable.icon_new);
			alertDialog.show();
		}
		catch (Exception e) 
		{
		
		}
		
	}
    
    @Override
    protected void onPause()
    {
    	if (wakeLock != null)
    	{
    		//절전모드 해제
			wakeLock.release();
			// Nulling the field keeps the later lifecycle callbacks from releasing the same lock a
			// second time.
			wakeLock = null;
			Log.i("heroesinn", "push test Dialog wakeLock release");
		}
    	
		super.onPause();
	}

    @Override
	protected void onStop() {
		
		if (wakeLock != null) {
			//절전모드 해제
			wakeLock.release();
			wakeLock = null;
			Log.i("heroesinn", "push test Dialog wakeLock release");
		}
			
		super.onStop();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();

		if (wakeLock != null) 
		{
			// 절전모드 해제
			wakeLock.release();
			wakeLock = null;
			Log.i("heroesinn", "push test Dialog wakeLock release");
		}
		
		// Undoes the disableKeyguard from onCreate; clearing sInstance afterwards lets the next
		// push open a dialog again.
		kl.reenableKeyguard();
		sInstance = null;
	}

}
