/*
 * Bridges the native game code and the Android activity in both directions. The native methods
 * carry results and events from Java into the game. The static methods are entry points that the
 * native side calls into Java. Most of them post the activity call onto the UI thread with
 * runOnUiThread and return true at once, so true only means the request was queued. A few call the
 * activity directly on the caller's thread. Every static reaches the activity through
 * _mySingleton, so sharedJNIHspMgr must have built the instance before native code calls any of
 * them.
 */
package com.dorrotro.heroesinnKR;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorrotro.heroesinnKR.kakao.common.C;

import java.io.File;
import java.util.UUID;

public class JNIHspMgr
{
	/**
	 * These bodies come from the loaded native library, and JNI binds each one by this class's
	 * package, class and method name, so renaming or moving any of them needs the matching change
	 * on the native side.
	 */
	public native void JNI_init();
	public native void JNI_purchaseResult(int orderId, String productId, String developerPayload, String signature, String originalJsonSt, String nonce);
	public native void JNI_replaceMenuScene();
	public native void JNI_refreshUI();
	public native void JNI_replaceUnzipApkScene(String targetPath, boolean bFreeStorageEnough);

	public native int JNI_getTextFieldLength();
	
	public native void JNI_showNickName(String NickName);
	public native void JNI_searchNickName(String NickName);
	public native void JNI_setNicknameWithCheck(String NickName);
	public native void JNI_retMyDiaryMent(String DiaryMent);
	public native void JNI_retCouponNum(String CouponNum);	
	public native void JNI_retSendRecommender(String UserId);
	public native void JNI_retGuestBookMessage(String Message);
	public native void JNI_showGuestBookMsg(String Message);
	public native void JNI_retNickName(String NickName);
	public native void JNI_retSavePhoto(String PhotoFullPath);
	public native void JNI_movieEnd();
	public native boolean JNI_retTnkReward(long productId,String result);

	public native void JNI_xApkSceneUiRefresh(int state); 
	public native void JNI_xApkStateBranchProc(int state); 
	
	public native void JNI_permissionCheckComplete();
	
	private static String _JNIHspMgr_TAG = "heroesinn_ JNIHspMgr";
	
	//cocos2d-x 내에서 함수 호출용
	public static String getModel()
	{
		return android.os.Build.MODEL;
	}
	
	//cocos2d-x 내에서 함수 호출용
	public static String getDeviceID()
	{
		// String concatenation turns a null id into the text "null", so a missing value still
		// hashes. The UUID's high 64 bits are androidId's int hash sign-extended to a long. The
		// low 64 bits put tmDevice's hash in the upper half and tmSerial's hash in the lower half.
		// The mask matters: a serial hash of -1 becomes 0x00000000FFFFFFFF rather than all ones,
		// so it cannot overwrite the device hash bits. The result is stable while all three inputs
		// stay the same.
		final TelephonyManager tm = (TelephonyManager) _mySingleton._activity.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();		
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(_mySingleton._activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		final UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}

	//cocos2d-x 내에서 함수 호출용
	public static String getGCMRegistrationId()
	{
		return GCMRegistrar.getRegistrationId(_mySingleton._activity);
	}
	public static String getAndroidVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	public static String getKakaoPartyId()
	{
		return C.CLIENT_ID;
	}
	public static String getClientVersion() {
		// Stays null if the package lookup fails, and null is then returned to the caller.
		String version = null;
		
        try 
        {
        	PackageInfo i = _mySingleton._activity.getPackageManager().getPackageInfo(
        								_mySingleton._activity.getPackageName(), 0);
        	version = i.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	
        }
        
        Log.d(_JNIHspMgr_TAG,"version-----[" + version);
        
        return version;
	}

	public static boolean refreshMediaStorage()
	{
		// ACTION_MEDIA_MOUNTED is a protected broadcast since Android 4.4; the scanner is asked directly.
		MediaScannerConnection.scanFile(_mySingleton._activity,
	            new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
		
		return true;
	}
	
	//cocos2d-x 내에서 함수 호출용
	public static boolean showAgreeMent()
	{
		// The activity method runs later on the UI thread, not on the native caller's thread. Any
		// result has to come back through one of the JNI_ callbacks rather than the return value,
		// and the same holds for every posted wrapper below.
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.showAgreeMent();
			}
		});
		
		return true;
	}
	
	//cocos2d-x 내에서 함수 호출용
	public static boolean HideAgreeMent()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.HideAgreeMent();
			}
		});
		
		return true;
	}
	
	//cocos2d-x 내에서 함수 호출용
	public static boolean openUrl( String url )
	{
		// Unlike its neighbours, this starts the activity directly on the calling thread instead
		// of posting to the UI thread.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		_mySingleton._activity.startActivity(i);  
		
		return true;
	}

	
	public static boolean showPopupMovieJNI(final String filename)
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.showPopupMovie(filename);
			}
		});
		return true;
	}
	
	public static boolean stopPopupMovieJNI()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.stopPopupMovie();
			}
		});
		return true;
	}
	
	public static boolean playVoiceEffectJNI(final String filename)
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.playVoiceEffect(filename);
			}
		});
		return true;
	}
	
	public static boolean stopVoiceEffectJNI()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.stopVoiceEffect();
			}
		});
		return true;
	}
	
	//cocos2d-x 내에서 함수 호출용
	public static int getDuration(String filename)
	{
		// This runs synchronously on the caller's thread, so the value returned is the activity's
		// own answer, not a placeholder.
		return _mySingleton._activity.getDuration(filename);
	}

	//닉네임 글자 수를 제한
	static public int GetTextFieldLength()
	{
		return _mySingleton._activity.GetTextFieldLength();
	}
        
	
	///////////////////////////////
	// KAKAO
	///////////////////////////////
	public static boolean kakaoSetNickName()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.kakaoSetNickName();
			}
		});
		
		return true;
	}
	
	public static boolean SendSearchNickname()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.SendSearchNickname();
			}
		});
		
		return true;
	}
									
	public static boolean SetNicknameWithCheck()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.SetNicknameWithCheck();
			}
		});
		
		return true;
	}	
		
	///////////////////////////////
	// KEYBBOARD
	///////////////////////////////

	public static boolean OpenKeyBoardNickName()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// Each keyboard wrapper passes a fixed mode number, from 1 to 6, to
				// OpenKeyBoardTextBox, which decides what the mode means; only mode 3 also passes
				// starting text.
				_mySingleton._activity.OpenKeyBoardTextBox(1, null);
			}
		});
		
		return true;
	}

	public static boolean OpenKeyBoardFindFriend()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.OpenKeyBoardTextBox(2, null);
			}
		});
		
		return true;
	}
	
	public static boolean OpenKeyBoardMyDiary(final String IntorSay)
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.OpenKeyBoardTextBox(3, IntorSay);
			}
		});
		
		return true;
	}
	
	public static boolean OpenKeyBoardCoupon()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.OpenKeyBoardTextBox(4, null);
			}
		});
		
		return true;
	}
	
	public static boolean SendCouponNumJNI()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.SendCouponNum();
			}
		});
		return true;
	}

	public static boolean OpenKeyBoardRecommender()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.OpenKeyBoardTextBox(5, null);
			}
		});
		
		return true;
	}
	
	public static boolean SendRecommenderJNI()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.SendRecommender();
			}
		});
		return true;
	}
	
	public static boolean OpenKeyBoardGuestBook()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.OpenKeyBoardTextBox(6, null);
			}
		});
		
		return true;
	}
	
	public static boolean SendGuestBookMessage()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.SendGuestBook();
			}
		});
		return true;
	}
	
	public static boolean CloseKeyBoard()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.CloseKeyBoard();
			}
		});
		return true;
	}
	
	//call by cocos2d-x
	public static boolean buyCashItemInGoogleStore(String itemId, String payloadKey)
	{
    	Log.d("cocos2d-x debug", "buyCashItemInGoogleStore:" + itemId + "::" + payloadKey);

    	// Called directly rather than posted, with "item" always passed as the first argument
    	// alongside the caller's item id and payload.
    	_mySingleton._activity.purchaseItem("item", itemId, payloadKey);
	
    	return true;
	}
	
	/////////////////////////////////	
	public static boolean OpenPhotoAlbumJNI()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.OpenPhotoAlbum();
			}
		});
		
		return true;
	}
	
	public static long getFree_InternalMemory()
	{
		File path = Environment.getDataDirectory(); 
	    StatFs stat = new StatFs(path.getPath());  
		long blockSize = stat.getBlockSize();  
		long availableBlocks = stat.getAvailableBlocks();  
		// Free bytes divided by 1024 twice gives whole MiB, truncated: 4096-byte blocks times
		// 262144 free blocks is 1073741824 bytes, which returns 1024. Anything under 1 MiB returns
		// 0.
		long availableBlockSize = blockSize * availableBlocks;
		
		return availableBlockSize / 1024 / 1024;
	}
	
	public static boolean createPermissionPopup()
	{
		// This call, like tnkRewardReplay below, runs on the caller's thread without being posted
		// to the UI thread.
		_mySingleton._activity.createPermissionDialog();
		return true;
	}
	
	public static boolean tnkRewardReplayJNI()
	{
		_mySingleton._activity.tnkRewardReplay();
		return true;
	}	
			
	public static boolean linkTnk()
	{
		return true;
	}	
	
	public static boolean linkAdPOPcornLauncher(String user_id)
	{
		return true;
	}
	
	//특정한 이벤트 발생시 adbrix 통계 처리
	public static void AdbCheckStep(int _key, String _stepStr, String _arg)
	{
		Log.d(_JNIHspMgr_TAG,"AdbCheckStep---[" + _stepStr + "]");
		
		// Key 0 records a first-time step, and key 1 records a retention step. Any other key is
		// logged and otherwise ignored. For key 1, _arg is sent only when it differs from the
		// four-letter text "null", which the native side passes to mean no argument; an actual
		// Java null would reach the two-argument call.
		switch (_key)
		{
			case 0:
			{
				IgawAdbrix.firstTimeExperience(_stepStr);
			}break;
				
			case 1:
			{
				if ("null".equals(_arg))
				{
					IgawAdbrix.retention(_stepStr);
					break;
				}
				IgawAdbrix.retention(_stepStr, _arg);
			}break;
		}
	}
	
	public static boolean closeApplication()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.closeApplication();
			}
		});
		return true;
	}
	
	public static boolean xApkDownActivityStart()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{ 
			}
		});
		return true;
	}
	
	public static boolean xApkDownControl(final int type)
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
			}
		});
		return true;
		
	}
	
	///////////////////////////////////////
	// for singleton pattern
	///////////////////////////////////////
	private static JNIHspMgr _mySingleton 	= null;
	/**
	 * Fixed when the instance is first built, because the constructor runs only once, so every
	 * static entry point uses the activity returned at that moment.
	 */
	private heroesinn _activity			= null;
	/**
	 * Guards JNIinit so JNI_init runs once per instance.
	 */
	private boolean _init = false; 
	private SingleMediaScanner _singleMediaScanner = null;
	private long _kakaoInviter = 0;

	private JNIHspMgr()
	{
		_activity = heroesinn.getActivity();			
	}
	
	/** Return the singleton instance of this class. */
	public static JNIHspMgr sharedJNIHspMgr()
	{
		// Lazily builds the instance on the first call; later calls return the same object and
		// never refresh _activity.
		if(_mySingleton == null) 
		{
			_mySingleton = new JNIHspMgr();			
		}
		return _mySingleton;
	}
	
	public void JNIinit()
	{
		// Repeated calls after the first are no-ops.
		if(!_init) 
		{
			JNI_init();
			_init = true;
		}
	}	

	///////////////////////////////
	// 구글 관련 추가 -- 시작
	///////////////////////////////
	public static void googlePlusLogin()
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.callstartBaseGameActivity();
			}
		});
	}
	
	// 소셜 아이디 설정 후 처리를 UI 스레드에서 실행한다.
	public static void setSocialIDForJava(final String socialID)
	{
		_mySingleton._activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_mySingleton._activity.processAfterSetSocialID(socialID);
			}
		});
		
	}
		
	// Google Play 로그인 상태 확인
	public static boolean IsGoogleLogin()
	{
		// Answered synchronously from the activity on the caller's thread.
		return _mySingleton._activity.isGoogleLogin();
	}
	
	///////////////////////////////
	// 구글 관련 추가 -- 끝
	///////////////////////////////
}
