/*
 * Each test starts the game through Game.start, which clears the singletons left by earlier tests,
 * and then calls JNIHspMgr's static entry points the way the native game would. Results are read
 * from views, Robolectric shadows, and the lines logged under the "cocos2dcpp" tag that
 * Game.nativeLog collects. Every run's native log begins with two start-up lines, JNI_init() and
 * the Kakao local user line, which is why several tests look only from index 2 onward.
 */
package com.dorrotro.heroesinnKR;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.VideoView;

import com.android.vending.billing.GooglePlayBilling;
import com.tnkfactory.ad.TnkSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import trackingserver.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge's calls, made as the native game makes them once heroesinn has started.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void start() throws Exception {
		heroesinn game = Game.start();

		assertEquals(game, heroesinn.getActivity());
		assertEquals("SmartBeat", ShadowLog.getLogsForTag("SmartBeat").get(0).tag);
		assertEquals("IGAWorks", ShadowLog.getLogsForTag("IGAWorks").get(0).tag);
		assertEquals("JNI_init()", Game.nativeLog().get(0));
		assertEquals("1.0", JNIHspMgr.getClientVersion());
		// A fresh install has no stored GCM registration id, so onCreate starts the REGISTER
		// service with PROJECT_ID as the sender.
		Intent register = shadowOf(game.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(heroesinn.PROJECT_ID, register.getStringExtra("sender"));
	}

	@Test
	public void agreementShowsAndHides() throws Exception {
		View agreement = Game.start().findViewById(R.id.agreement);

		JNIHspMgr.showAgreeMent();
		assertEquals(View.VISIBLE, agreement.getVisibility());
		JNIHspMgr.HideAgreeMent();
		assertEquals(View.GONE, agreement.getVisibility());
	}

	@Test
	public void movieEndsOrStops() throws Exception {
		VideoView movie = Game.start().findViewById(R.id.movie);

		JNIHspMgr.showPopupMovieJNI("/sdcard/intro.mp4");
		assertEquals(View.VISIBLE, movie.getVisibility());
		assertEquals("/sdcard/intro.mp4", shadowOf(movie).getVideoPath());
		// Calling the listener with a null player works because onCompletion never uses its
		// argument.
		shadowOf(movie).getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, movie.getVisibility());
		assertTrue(Game.nativeLog().contains("JNI_movieEnd()"));

		JNIHspMgr.showPopupMovieJNI("/sdcard/intro.mp4");
		JNIHspMgr.stopPopupMovieJNI();
		assertEquals(View.GONE, movie.getVisibility());
	}

	@Test
	public void voicePlaysOneAtATime() throws Exception {
		heroesinn game = Game.start();
		// The shadow gives a.ogg 1500 ms and b.ogg 800 ms, and makes none.ogg throw, so
		// getDuration should return 1500 and then 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.ogg"), new ShadowMediaPlayer.MediaInfo(1500, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.ogg"), new ShadowMediaPlayer.MediaInfo(800, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/none.ogg"), new IOException());
		Field field = heroesinn.class.getDeclaredField("_voicePlayer");
		field.setAccessible(true);

		assertEquals(1500, JNIHspMgr.getDuration("/sdcard/a.ogg"));
		assertEquals(0, JNIHspMgr.getDuration("/sdcard/none.ogg"));

		JNIHspMgr.playVoiceEffectJNI("/sdcard/a.ogg");
		MediaPlayer first = (MediaPlayer) field.get(game);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
		JNIHspMgr.playVoiceEffectJNI("/sdcard/b.ogg");
		// Starting b.ogg must first stop and release a.ogg, which moves its player to END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = (MediaPlayer) field.get(game);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());

		JNIHspMgr.stopVoiceEffectJNI();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		assertNull(field.get(game));
	}

	@Test
	public void nicknameBoxIsLimitedAndSent() throws Exception {
		EditText box = Game.start().findViewById(R.id.text_box);

		JNIHspMgr.OpenKeyBoardNickName();
		assertEquals(View.VISIBLE, box.getVisibility());
		// With a limit of 12, the 19 characters are cut to "HeroOfTheInn" before the watcher
		// reports them.
		box.setText("HeroOfTheInnForever");
		assertEquals("HeroOfTheInn", box.getText().toString());
		assertTrue(Game.nativeLog().contains("JNI_showNickName(HeroOfTheInn)"));
		// Checks the current length of the text, 12 here, which equals the limit only because the
		// text was cut.
		assertEquals(12, JNIHspMgr.GetTextFieldLength());

		JNIHspMgr.kakaoSetNickName();
		JNIHspMgr.SetNicknameWithCheck();
		JNIHspMgr.CloseKeyBoard();
		assertEquals(View.GONE, box.getVisibility());
		assertTrue(Game.nativeLog().containsAll(Arrays.asList("JNI_retNickName(HeroOfTheInn)", "JNI_setNicknameWithCheck(HeroOfTheInn)")));
	}

	@Test
	public void eachBoxTypeSendsItsOwnText() throws Exception {
		EditText box = Game.start().findViewById(R.id.text_box);

		JNIHspMgr.OpenKeyBoardMyDiary("hello");
		assertEquals("hello", box.getText().toString());
		// Only the diary box sends on Done; the find-friend, coupon and recommender boxes send
		// only when their Send method is called.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		JNIHspMgr.OpenKeyBoardFindFriend();
		box.setText("friend");
		JNIHspMgr.SendSearchNickname();
		JNIHspMgr.OpenKeyBoardCoupon();
		box.setText("COUPON1");
		JNIHspMgr.SendCouponNumJNI();
		JNIHspMgr.OpenKeyBoardRecommender();
		box.setText("inviter");
		JNIHspMgr.SendRecommenderJNI();
		JNIHspMgr.OpenKeyBoardGuestBook();
		box.setText("hi there");
		JNIHspMgr.SendGuestBookMessage();

		// Each opening logs one JNI_getTextFieldLength(). The guest book logs twice before
		// sending: once for the empty starting text set on opening, once for the typed text.
		assertEquals(Arrays.asList("JNI_init()", "JNI_KakaoGetLocalUserComplete(0, 0, 0, 0, 0, 0)",
				"JNI_getTextFieldLength()", "JNI_retMyDiaryMent(hello)",
				"JNI_getTextFieldLength()", "JNI_searchNickName(friend)",
				"JNI_getTextFieldLength()", "JNI_retCouponNum(COUPON1)",
				"JNI_getTextFieldLength()", "JNI_retSendRecommender(inviter)",
				"JNI_getTextFieldLength()", "JNI_showGuestBookMsg()", "JNI_showGuestBookMsg(hi there)",
				"JNI_retGuestBookMessage(hi there)"), Game.nativeLog());
	}

	@Test
	public void unpaidOrUnverifiedPurchaseFails() throws Exception {
		Game.start();

		JNIHspMgr.buyCashItemInGoogleStore("gem100", "payload1");
		// One purchase is answered OK with a signature that does not verify and one with an error;
		// both must reach the native side as the same failure line, at indexes 2 and 3 after the
		// two start-up lines.
		GooglePlayBilling.setAnswer(GooglePlayBilling.RESULT_OK,
				"{\"productId\":\"gem100\",\"developerPayload\":\"payload1\"}", "bm90IGEgc2lnbmF0dXJl");
		JNIHspMgr.buyCashItemInGoogleStore("gem100", "payload1");
		GooglePlayBilling.setAnswer(GooglePlayBilling.RESULT_ERROR, null, null);

		String failed = "JNI_purchaseResult(0, gem100, payload1, , , )";
		assertEquals(Arrays.asList(failed, failed), Game.nativeLog().subList(2, 4));
	}

	@Test
	public void chosenPhotoIsSaved() throws Exception {
		heroesinn game = Game.start();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The three registered bytes are what the saved file must contain after the copy.
		shadowOf(game.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));

		JNIHspMgr.OpenPhotoAlbumJNI();
		Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
		// Delivering the result goes through onActivityResult, where REQUEST_PHOTO leads to
		// savePhoto.
		shadowOf(game).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));

		String path = game.getFileStreamPath("photo").getAbsolutePath();
		assertTrue(Game.nativeLog().contains("JNI_retSavePhoto(" + path + ")"));
		assertEquals(3, Files.readAllBytes(game.getFileStreamPath("photo").toPath()).length);
	}

	/** The game with every permission its manifest asks for granted. */
	private static heroesinn grantedGame() throws Exception {
		heroesinn game = Game.start();
		shadowOf(game.getApplication()).grantPermissions(game.getPackageManager()
				.getPackageInfo(game.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return game;
	}

	@Test
	public void permissionsAreAskedWhenMissing() throws Exception {
		heroesinn game = grantedGame();
		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

		JNIHspMgr.createPermissionPopup();
		// While the dialog is open, nothing has been reported; completion waits for the answer to
		// the permission request.
		assertFalse(Game.nativeLog().contains("JNI_permissionCheckComplete()"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted, so the main looper is idled before the request is read.
		shadowOf(getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
		// The grant result passed here does not matter, since any answer under this request code
		// reports completion.
		game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0 });
		assertTrue(Game.nativeLog().contains("JNI_permissionCheckComplete()"));
	}

	@Test
	public void grantedPermissionsCompleteAtOnce() throws Exception {
		heroesinn game = grantedGame();

		JNIHspMgr.createPermissionPopup();
		assertTrue(Game.nativeLog().contains("JNI_permissionCheckComplete()"));
		// Nothing is requested when nothing is missing.
		assertNull(shadowOf(game).getLastRequestedPermission());
	}

	@Test
	public void acceptedTnkRewardsAreConfirmed() throws Exception {
		Game.start();
		TnkSession.addReward(11, "gold");
		TnkSession.addReward(12, "gem");

		JNIHspMgr.tnkRewardReplayJNI();
		JNIHspMgr.tnkRewardReplayJNI();

		// The first replay confirms both rewards, so the second finds none; two start-up lines
		// plus two reward lines make four.
		assertEquals(Arrays.asList("JNI_retTnkReward(11, gold)", "JNI_retTnkReward(12, gem)"), Game.nativeLog().subList(2, 4));
		assertEquals(4, Game.nativeLog().size());
		assertTrue(TnkSession.getUnconfirmedRewards().isEmpty());
	}

	@Test
	public void googleSignInIsKept() throws Exception {
		heroesinn game = Game.start();

		JNIHspMgr.googlePlusLogin();
		Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
		// Still false before the chooser answers, because the account is stored only in
		// onActivityResult.
		assertFalse(JNIHspMgr.IsGoogleLogin());
		shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@gmail.com"));

		assertTrue(Game.nativeLog().contains("JNI_setGoogleLogin(player@gmail.com)"));
		assertTrue(JNIHspMgr.IsGoogleLogin());
	}

	@Test
	public void socialIdSendsTheInstallConversionThenResumeTheActiveUser() throws Exception {
		ActivityController<heroesinn> controller = Game.startController();
		// The server starts after setup, so the requests it records begin with the conversion
		// rather than the first resume's call.
		TrackingServer server = Game.trackingServer("1", "0", "0");

		JNIHspMgr.setSocialIDForJava("42");
		// Joins the SDK's threads and runs what they posted, so the conversion's page has been
		// opened before the next step.
		Game.awaitSdk();
		// A second resume sends the active-user request that the server records second.
		controller.pause().resume();
		Game.awaitSdk();
		server.stop();

		assertTrue(server.requests.get(0).startsWith("/qsdk_cp?"));
		assertTrue(shadowOf(controller.get()).getNextStartedActivity().getData().getQuery().contains("uid=42"));
		assertTrue(server.requests.get(1).startsWith("/qsp_dau_trac?"));
	}

	@Test
	public void linksAnalyticsAndClosing() throws Exception {
		heroesinn game = Game.start();

		JNIHspMgr.openUrl("https://example.com/notice");
		assertEquals(Uri.parse("https://example.com/notice"), shadowOf(game).getNextStartedActivity().getData());
		JNIHspMgr.refreshMediaStorage();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().getPath()));
		// The text "null" stands for no value: step 1 with "null" logs retention(stage), and with
		// "3" logs retention(stage, 3).
		JNIHspMgr.AdbCheckStep(0, "tutorial", "null");
		JNIHspMgr.AdbCheckStep(1, "stage", "null");
		JNIHspMgr.AdbCheckStep(1, "stage", "3");
		// Index 0 of this tag is the line logged at start, so the two stage calls are at indexes 2
		// and 3.
		assertEquals("retention(stage, 3)", ShadowLog.getLogsForTag("IGAWorks").get(3).msg);
		assertEquals("retention(stage)", ShadowLog.getLogsForTag("IGAWorks").get(2).msg);
		JNIHspMgr.closeApplication();
		assertTrue(game.isFinishing());
	}
}
