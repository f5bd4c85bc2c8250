/*
 * Puts up the layout in onCreate, links the movie, the text box and the managers to it, and leaves
 * a static handle for them to reach the activity. Each public method does one job on screen, in
 * media, billing, photos, permissions or sign-in, and reports the outcome through a JNI_ method of
 * JNIHspMgr. Pickers and permission prompts answer later, by request code, in onActivityResult and
 * onRequestPermissionsResult. A single text box serves every input type, and _textBoxType decides
 * which of its edits or Done actions are passed on.
 */
package com.dorrotro.heroesinnKR;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.vending.billing.GooglePlayBilling;
import com.google.android.gcm.GCMRegistrar;
import com.tnkfactory.ad.TnkSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Map;

import jp.co.belvotor.eeatsdk.EeatSdkMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity. It loads the native game, shows the game's view and carries out what the
 * native side asks through JNIHspMgr and KakaoJniMgr.
 */
public class heroesinn extends Activity
{
	// GCM 발신자 ID (Google API 프로젝트 번호)
	public static String PROJECT_ID = "YOUR_GCM_SENDER_ID";

	// 다음 push 알림의 ID
	public static int NOTIFY_ID_LAST = 0;

	public static boolean IsFaceBookLoginCancel = false;

	private static final String TAG = "heroesinn";

	/**
	 * Request codes that onActivityResult and onRequestPermissionsResult use to tell the photo
	 * picker, the account chooser and the permission prompt apart.
	 */
	private static final int REQUEST_PHOTO = 1001;
	private static final int REQUEST_GOOGLE_ACCOUNT = 1002;
	private static final int REQUEST_PERMISSIONS = 1003;

	/**
	 * Its presence in the activity's preferences is what isGoogleLogin treats as signed in, so
	 * storing and removing it are the whole sign-in state.
	 */
	private static final String PREF_GOOGLE_ACCOUNT = "google_account";
	/**
	 * Name of a file in the app's private files directory; each chosen photo overwrites the same
	 * file.
	 */
	private static final String PHOTO_FILE = "photo";

	// 텍스트 박스 종류: 1 닉네임, 2 친구 찾기, 3 다이어리, 4 쿠폰, 5 추천인, 6 방명록
	private static final int TEXT_BOX_NICKNAME = 1;
	/**
	 * The text box reports live edits only for types 1 and 6 and the Done key only for type 3; the
	 * other types are read only when a Send method is called.
	 */
	private static final int TEXT_BOX_DIARY = 3;
	private static final int TEXT_BOX_GUEST_BOOK = 6;

	/**
	 * Set in onCreate, so it is null until the first activity is created and then holds the most
	 * recently created one.
	 */
	private static heroesinn _activity = null;

	private View _agreement;
	private VideoView _movie;
	private EditText _textBox;
	/**
	 * Type of the box that is open now; 0 until OpenKeyBoardTextBox first runs, which matches no
	 * reported type.
	 */
	private int _textBoxType = 0;
	/**
	 * The voice that is playing now, or null; playVoiceEffect and stopVoiceEffect keep at most one
	 * alive.
	 */
	private MediaPlayer _voicePlayer = null;

	static
	{
		// Loads the native game once per process, before any instance exists, so native methods
		// are bound before onCreate calls them.
		System.loadLibrary("cocos2dcpp");
	}

	public static heroesinn getActivity()
	{
		return _activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_activity = this;

		setContentView(R.layout.heroesinn);
		_agreement = findViewById(R.id.agreement);
		_movie = findViewById(R.id.movie);
		_textBox = findViewById(R.id.text_box);

		// The listener ignores its MediaPlayer argument; it hides the movie first and only then
		// tells the native side it ended.
		_movie.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				stopPopupMovie();
				JNIHspMgr.sharedJNIHspMgr().JNI_movieEnd();
			}
		});

		// Fires for every change, including the setText inside OpenKeyBoardTextBox, so the box's
		// starting text is also reported for nickname and guest book boxes.
		_textBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (_textBoxType == TEXT_BOX_NICKNAME)
				{
					JNIHspMgr.sharedJNIHspMgr().JNI_showNickName(s.toString());
				}
				else if (_textBoxType == TEXT_BOX_GUEST_BOOK)
				{
					JNIHspMgr.sharedJNIHspMgr().JNI_showGuestBookMsg(s.toString());
				}
			}
		});

		_textBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returning false leaves the action unconsumed, so the keyboard still applies its
				// own Done behaviour after the diary text is sent.
				if (actionId == EditorInfo.IME_ACTION_DONE && _textBoxType == TEXT_BOX_DIARY)
				{
					JNIHspMgr.sharedJNIHspMgr().JNI_retMyDiaryMent(v.getText().toString());
				}
				return false;
			}
		});

		// Both managers read getActivity(), so they start after it is set.
		JNIHspMgr.sharedJNIHspMgr().JNIinit();
		KakaoJniMgr.sharedKakaoJniMgr();

		// Registers with GCM only when no registration id has been stored for this app.
		if (GCMRegistrar.getRegistrationId(this).equals(""))
		{
			GCMRegistrar.register(this, PROJECT_ID);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, the first one included, so a pause and resume sends another
		// active-user call.
		EeatSdkMain.sendActiveUser(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Kakao sees every result, cancelled ones and those without data included, before the
		// checks below filter them for this class's own requests.
		KakaoJniMgr.sharedKakaoJniMgr().HHB_KakaoOnActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK || data == null)
		{
			return;
		}

		if (requestCode == REQUEST_PHOTO)
		{
			savePhoto(data.getData());
		}
		else if (requestCode == REQUEST_GOOGLE_ACCOUNT)
		{
			String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			// commit writes synchronously, so isGoogleLogin is already true when the native side
			// hears the account name.
			getPreferences(MODE_PRIVATE).edit().putString(PREF_GOOGLE_ACCOUNT, account).commit();
			KakaoJniMgr.JNI_setGoogleLogin(account);
		}
	}

	///////////////////////////////
	// 약관
	///////////////////////////////
	public void showAgreeMent()
	{
		_agreement.setVisibility(View.VISIBLE);
	}

	public void HideAgreeMent()
	{
		_agreement.setVisibility(View.GONE);
	}

	///////////////////////////////
	// 동영상, 음성
	///////////////////////////////
	public void showPopupMovie(String filename)
	{
		// Any movie already showing is replaced by the new path, because the view keeps only one
		// path.
		_movie.setVideoPath(filename);
		_movie.setVisibility(View.VISIBLE);
		_movie.start();
	}

	public void stopPopupMovie()
	{
		_movie.stopPlayback();
		_movie.setVisibility(View.GONE);
	}

	// 새 음성은 재생 중인 음성을 끝낸다.
	public void playVoiceEffect(String filename)
	{
		// Stopping first releases the old player before a new one is prepared; if the new file
		// fails, nothing is left playing.
		stopVoiceEffect();

		try
		{
			_voicePlayer = preparePlayer(filename);
			_voicePlayer.start();
		}
		catch (IOException e)
		{
			Log.e(TAG, "voice not played: " + filename, e);
		}
	}

	public void stopVoiceEffect()
	{
		if (_voicePlayer != null)
		{
			_voicePlayer.stop();
			_voicePlayer.release();
			_voicePlayer = null;
		}
	}

	// 파일 길이 (밀리초), 읽을 수 없으면 0
	public int getDuration(String filename)
	{
		try
		{
			// Uses a separate player that is released at once, so asking a duration never disturbs
			// the voice that is playing; a file that cannot be prepared gives 0.
			MediaPlayer player = preparePlayer(filename);
			int duration = player.getDuration();
			player.release();
			return duration;
		}
		catch (IOException e)
		{
			Log.e(TAG, "no duration: " + filename, e);
			return 0;
		}
	}

	/**
	 * Prepares synchronously and hands a ready player to the caller, who must release it; on a
	 * failure it releases the player itself and rethrows the IOException.
	 */
	private static MediaPlayer preparePlayer(String filename) throws IOException
	{
		MediaPlayer player = new MediaPlayer();
		try
		{
			player.setDataSource(filename);
			player.prepare();
		}
		catch (IOException e)
		{
			player.release();
			throw e;
		}
		return player;
	}

	///////////////////////////////
	// KEYBOARD
	///////////////////////////////
	public void OpenKeyBoardTextBox(int type, String text)
	{
		// The type and the length filter are set before setText so the starting text is cut to the
		// limit and reported under the new type; with a limit of 12, "HeroOfTheInnForever" becomes
		// "HeroOfTheInn".
		_textBoxType = type;
		// The limit is asked from the native side again each time a box opens, so each type can
		// have its own.
		_textBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(JNIHspMgr.sharedJNIHspMgr().JNI_getTextFieldLength()) });
		_textBox.setText(text);
		_textBox.setVisibility(View.VISIBLE);
		_textBox.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it; requestFocus above is needed for
		// the request to take effect.
		imm.showSoftInput(_textBox, InputMethodManager.SHOW_IMPLICIT);
	}

	public void CloseKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_textBox.getWindowToken(), 0);

		// Only hides the box; its text stays, so a Send method called after closing still reads
		// the last text.
		_textBox.setVisibility(View.GONE);
	}

	/**
	 * Returns the current number of characters in the box, not the limit set from
	 * JNI_getTextFieldLength.
	 */
	public int GetTextFieldLength()
	{
		return _textBox.length();
	}

	private String getTextBoxText()
	{
		return _textBox.getText().toString();
	}

	public void kakaoSetNickName()
	{
		JNIHspMgr.sharedJNIHspMgr().JNI_retNickName(getTextBoxText());
	}

	public void SetNicknameWithCheck()
	{
		JNIHspMgr.sharedJNIHspMgr().JNI_setNicknameWithCheck(getTextBoxText());
	}

	public void SendSearchNickname()
	{
		JNIHspMgr.sharedJNIHspMgr().JNI_searchNickName(getTextBoxText());
	}

	public void SendCouponNum()
	{
		JNIHspMgr.sharedJNIHspMgr().JNI_retCouponNum(getTextBoxText());
	}

	public void SendRecommender()
	{
		JNIHspMgr.sharedJNIHspMgr().JNI_retSendRecommender(getTextBoxText());
	}

	public void SendGuestBook()
	{
		JNIHspMgr.sharedJNIHspMgr().JNI_retGuestBookMessage(getTextBoxText());
	}

	///////////////////////////////
	// 결제
	///////////////////////////////
	/**
	 * The native side hears 1 with the receipt for a purchase that Play reports and whose signature
	 * verifies, and 0 with no receipt for every other answer.
	 */
	public void purchaseItem(String type, final String itemId, final String payload)
	{
		// The failure call reports the requested itemId and payload, since when the answer is not
		// OK, purchaseData cannot be trusted to name the item.
		GooglePlayBilling.purchase(this, type, itemId, payload, new GooglePlayBilling.OnPurchaseFinishedListener()
		{
			@Override
			public void onPurchaseFinished(int response, String purchaseData, String signature)
			{
				// Thanks to short-circuit evaluation, the signature is checked only for an OK
				// answer; a bad signature and a JSON parse error both fall through to the failure
				// report.
				if (response == GooglePlayBilling.RESULT_OK && verifyPurchase(purchaseData, signature))
				{
					try
					{
						JSONObject purchase = new JSONObject(purchaseData);
						JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(1, purchase.getString("productId"),
								purchase.optString("developerPayload"), signature, purchaseData, purchase.optString("purchaseToken"));
						// This return is what keeps a success from also sending the failure line
						// below.
						return;
					}
					catch (JSONException e)
					{
						Log.e(TAG, "purchase not read: " + purchaseData, e);
					}
				}

				JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(0, itemId, payload, "", "", "");
			}
		});
	}

	// 구매 정보의 서명을 라이센스 공개 키로 확인 (SHA1withRSA)
	private static boolean verifyPurchase(String purchaseData, String signature)
	{
		try
		{
			// Any exception, such as a malformed key, bad Base64 or an unknown algorithm, is
			// caught below and counts as unverified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(GameDataConstants.BASE64_PUBLIC_KEY, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON text as received, so the text
			// must not be reparsed or reformatted before checking.
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e(TAG, "purchase not verified", e);
			return false;
		}
	}

	///////////////////////////////
	// 사진
	///////////////////////////////
	public void OpenPhotoAlbum()
	{
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
	}

	// 고른 사진을 게임 파일로 저장하고 전체 경로를 알린다.
	private void savePhoto(Uri uri)
	{
		File photo = getFileStreamPath(PHOTO_FILE);
		try
		{
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(photo);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the count bytes just read.
			while ((count = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "photo not saved: " + uri, e);
			return;
		}

		// Reached only when the copy finished, so the native side never hears a path for a failed
		// save.
		JNIHspMgr.sharedJNIHspMgr().JNI_retSavePhoto(photo.getAbsolutePath());
	}

	///////////////////////////////
	// 권한
	///////////////////////////////
	public void createPermissionDialog()
	{
		// Dialogs must be built on the UI thread; runOnUiThread runs the block at once when
		// already there and posts it otherwise.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				final ArrayList<String> missing = new ArrayList<String>();
				try
				{
					String[] requested = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
					for (String permission : requested)
					{
						// Checks against this process's own pid and uid, so only permissions not
						// yet granted to the app are collected.
						if (checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
						{
							missing.add(permission);
						}
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log.e(TAG, "package not found", e);
				}

				// With nothing missing, completion is reported at once and no dialog appears.
				if (missing.isEmpty())
				{
					JNIHspMgr.sharedJNIHspMgr().JNI_permissionCheckComplete();
					return;
				}

				new AlertDialog.Builder(heroesinn.this)
						.setMessage(R.string.permission_reason)
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Asks only for the missing permissions; the answer comes back in
								// onRequestPermissionsResult under REQUEST_PERMISSIONS.
								requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
							}
						})
						.show();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == REQUEST_PERMISSIONS)
		{
			// Completion is reported whatever grantResults hold; the native side hears no grant or
			// denial from this method.
			JNIHspMgr.sharedJNIHspMgr().JNI_permissionCheckComplete();
		}
	}

	///////////////////////////////
	// Tnk
	///////////////////////////////
	// 아직 확인되지 않은 보상을 다시 알리고, 받아들인 보상은 확인한다.
	public void tnkRewardReplay()
	{
		for (Map.Entry<Long, String> reward : TnkSession.getUnconfirmedRewards().entrySet())
		{
			// A reward is confirmed only when the native side returns true; a rejected one stays
			// unconfirmed and is offered again on the next replay.
			if (JNIHspMgr.sharedJNIHspMgr().JNI_retTnkReward(reward.getKey(), reward.getValue()))
			{
				TnkSession.confirmReward(reward.getKey());
			}
		}
	}

	public void closeApplication()
	{
		finish();
	}

	///////////////////////////////
	// 구글 로그인
	///////////////////////////////
	public void callstartBaseGameActivity()
	{
		// The chooser lists only accounts of type "com.google"; the chosen name comes back to
		// onActivityResult under REQUEST_GOOGLE_ACCOUNT.
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
		startActivityForResult(intent, REQUEST_GOOGLE_ACCOUNT);
	}

	public boolean isGoogleLogin()
	{
		return getPreferences(MODE_PRIVATE).contains(PREF_GOOGLE_ACCOUNT);
	}

	public void onGoogleLogout()
	{
		getPreferences(MODE_PRIVATE).edit().remove(PREF_GOOGLE_ACCOUNT).commit();
	}

	// 소셜 아이디가 정해지면 설치 전환을 보낸다 (SDK는 한 번만 보낸다).
	public void processAfterSetSocialID(String socialID)
	{
		// socialID goes as the user id of the conversion; GameTest sees it as uid=42 in the query
		// of the page that is opened.
		EeatSdkMain.sendConversion(this, "0", socialID);
	}
}
