/*
 * Calls KakaoJniMgr's static CPP_ entry points, as the native game calls them, once Game.start has
 * started heroesinn. Graph data is put under a path with GraphRequest.putGraphObject before the
 * call that reads it, and each screen the bridge starts for a result is answered through answer.
 * Results are read from Game.nativeLog, a list of JNI_ calls as text in the order made, along with
 * toasts, alert dialogs and CPP_KakaoLogInChk. After a plain start the log holds JNI_init() and
 * the signed-out report, so the next entry is at index 2; signIn puts the profile report there, so
 * later calls start at index 3.
 */
package com.dorrotro.heroesinnKR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.dorrotro.heroesinnKR.kakao.common.ChattingPlusHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Facebook bridge's jobs, called as the native game calls them once heroesinn has started,
 * with the Graph data that each test puts in the stand-in's graph.
 */
@RunWith(RobolectricTestRunner.class)
public class KakaoJniMgrTest {

	/**
	 * The local-user report with every field 0; it is what a start with nobody signed in and a
	 * failed profile fetch both send.
	 */
	private static final String SIGNED_OUT = "JNI_KakaoGetLocalUserComplete(0, 0, 0, 0, 0, 0)";

	private static JSONObject profile(String id, String name) throws Exception {
		return new JSONObject("{\"id\":\"" + id + "\",\"name\":\"" + name
				+ "\",\"picture\":{\"data\":{\"url\":\"https://graph.example/" + id + ".jpg\"}}}");
	}

	/** Answers the screen that the bridge last started, as that screen would. */
	private static void answer(heroesinn game, int resultCode, Intent data) {
		// getNextStartedActivityForResult takes the request off the queue, so each call answers
		// one screen; receiveResult hands the result to the activity and the idle runs what that
		// posts.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, data);
		shadowOf(getMainLooper()).idle();
	}

	/** Signs in with the profile that the graph holds under "me" (none when null). */
	private static heroesinn signIn(JSONObject me) throws Exception {
		heroesinn game = Game.start();
		// The profile must be in the graph before the login answer, since the fetch follows the
		// sign-in; null leaves nothing under "me", the error case.
		GraphRequest.putGraphObject("me", me);
		KakaoJniMgr.CPP_KakaoLogIn();
		// A RESULT_OK answer carrying an access-token extra is how a successful login screen is
		// played here.
		answer(game, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token"));
		return game;
	}

	/**
	 * Clicks a button of whichever alert dialog was shown last, then runs what the click posted.
	 */
	private static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void startSignedOutTellsTheGame() throws Exception {
		Game.start();

		assertEquals(Arrays.asList("JNI_init()", SIGNED_OUT), Game.nativeLog());
		assertEquals("페이스북 계정 로그인에 실패했습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInFetchesTheProfile() throws Exception {
		signIn(profile("1001", "Hero"));

		assertTrue(KakaoJniMgr.CPP_KakaoLogInChk());
		// Index 2 is the first entry after JNI_init() and the start-up signed-out report; the
		// profile's name, id and picture URL come first in it.
		assertEquals("JNI_KakaoGetLocalUserComplete(Hero, 1001, https://graph.example/1001.jpg, , false, 0)",
				Game.nativeLog().get(2));
	}

	@Test
	public void cancelledSignInIsMarked() throws Exception {
		heroesinn game = Game.start();

		KakaoJniMgr.CPP_KakaoLogIn();
		// peek leaves the request queued, so answer below can still take it.
		Intent login = shadowOf(game).peekNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList("email", "public_profile", "user_friends"), login.getStringArrayListExtra("permissions"));
		answer(game, Activity.RESULT_CANCELED, null);

		assertTrue(heroesinn.IsFaceBookLoginCancel);
		assertEquals("페이스북 계정 로그인을 취소하셨습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(KakaoJniMgr.CPP_KakaoLogInChk());
		// A cancelled sign-in sends nothing to native: the log keeps only the two start-up
		// entries.
		assertEquals(2, Game.nativeLog().size());
	}

	@Test
	public void profileErrorWaitsForTheDialog() throws Exception {
		signIn(null);

		// A failed profile fetch shows its error in a dialog and holds back the native report
		// until the dialog is confirmed.
		assertEquals("Nothing in the graph under me.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, Game.nativeLog().size());
		click(AlertDialog.BUTTON_POSITIVE);
		// Only after the positive click does the signed-out report follow, at index 2.
		assertEquals(SIGNED_OUT, Game.nativeLog().get(2));
	}

	@Test
	public void friendListSendsBothKindsThenCompletes() throws Exception {
		signIn(profile("1001", "Hero"));
		GraphRequest.putGraphObject("me/friends", new JSONObject().put("data", new JSONArray().put(profile("2", "Ally"))));
		GraphRequest.putGraphObject("me/invitable_friends", new JSONObject().put("data", new JSONArray().put(profile("3", "Guest"))));

		KakaoJniMgr.CPP_KakaoGetFrienList();
		shadowOf(getMainLooper()).idle();

		// Game friends come first, then invitable friends (reported with one more flag, true),
		// then the single completion call, at indices 3 to 5.
		assertEquals(Arrays.asList("JNI_KakaoAddGameFriendList(Ally, 2, https://graph.example/2.jpg, false)",
				"JNI_KakaoAddGeneralFriendList(Guest, 3, https://graph.example/3.jpg, false, true)",
				"JNI_KakaoGetFrienListComplete()"), Game.nativeLog().subList(3, 6));
	}

	@Test
	public void friendListErrorSendsNothingMore() throws Exception {
		signIn(profile("1001", "Hero"));
		GraphRequest.putGraphObject("me/friends", new JSONObject().put("data", new JSONArray().put(profile("2", "Ally"))));

		KakaoJniMgr.CPP_KakaoGetFrienList();
		shadowOf(getMainLooper()).idle();

		// With nothing under me/invitable_friends the second fetch fails: the log holds the three
		// sign-in entries plus Ally, 4 in all, and no completion.
		assertEquals(4, Game.nativeLog().size());
		assertFalse(Game.nativeLog().contains("JNI_KakaoGetFrienListComplete()"));
	}

	@Test
	public void inviteReportsSuccessAndErrorNotCancel() throws Exception {
		heroesinn game = Game.start();

		// The last argument is echoed back in the completion call, so each request's result can be
		// told apart.
		KakaoJniMgr.CPP_KakaoSendMessage("2", "Join me", 5);
		Intent request = shadowOf(game).peekNextStartedActivityForResult().intent;
		assertEquals(GameRequestDialog.ACTION_GAME_REQUEST, request.getAction());
		assertEquals("2", request.getStringExtra("to"));
		assertEquals("Join me", request.getStringExtra("message"));
		answer(game, Activity.RESULT_OK, null);
		KakaoJniMgr.CPP_KakaoSendMessage("2", "Join me", 6);
		answer(game, Activity.RESULT_CANCELED, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "failed"));
		KakaoJniMgr.CPP_KakaoSendMessage("2", "Join me", 7);
		answer(game, Activity.RESULT_CANCELED, null);

		// RESULT_OK gives (1, 5), a cancel with an error extra gives (0, 6), and a plain cancel
		// reports nothing, which is why the log stops at 4 entries.
		assertEquals(Arrays.asList("JNI_KakaosendMessageComplete(1, 5)", "JNI_KakaosendMessageComplete(0, 6)"),
				Game.nativeLog().subList(2, 4));
		assertEquals(4, Game.nativeLog().size());
	}

	@Test
	public void signOutAlertSignsOutOfBoth() throws Exception {
		heroesinn game = signIn(profile("1001", "Hero"));
		// A Google account is stored in the activity's preferences first, so the later
		// isGoogleLogin check shows the sign-out cleared that side too.
		game.getPreferences(Activity.MODE_PRIVATE).edit().putString("google_account", "player@gmail.com").commit();

		KakaoJniMgr.CPP_KakaoLogOutAlert();
		click(AlertDialog.BUTTON_NEGATIVE);
		// The negative button leaves the Facebook sign-in in place.
		assertTrue(KakaoJniMgr.CPP_KakaoLogInChk());
		KakaoJniMgr.CPP_KakaoLogOutAlert();
		click(AlertDialog.BUTTON_POSITIVE);

		assertFalse(KakaoJniMgr.CPP_KakaoLogInChk());
		assertFalse(game.isGoogleLogin());
		// Two alerts were opened, but only the confirmed one reports a logout.
		assertEquals(Collections.singletonList("JNI_KakaoLogoutComplete()"), Game.nativeLog().subList(3, Game.nativeLog().size()));
	}

	@Test
	public void logOutAnswersOnlyWhenAsked() throws Exception {
		signIn(profile("1001", "Hero"));

		// With false the token is cleared without any report; with true the single logout report
		// follows.
		KakaoJniMgr.CPP_KakaoLogOut(false);
		assertNull(AccessToken.getCurrentAccessToken());
		KakaoJniMgr.CPP_KakaoLogOut(true);

		assertEquals(Collections.singletonList("JNI_KakaoLogoutComplete()"), Game.nativeLog().subList(3, Game.nativeLog().size()));
	}

	@Test
	public void leavingRevokesTheSignIn() throws Exception {
		signIn(profile("1001", "Hero"));

		KakaoJniMgr.CPP_KakaoUnregisterAlert();
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(KakaoJniMgr.CPP_KakaoLogInChk());
		KakaoJniMgr.CPP_KakaoUnregister();
		shadowOf(getMainLooper()).idle();

		// Both the alert's positive button and the direct CPP_KakaoUnregister call report
		// completion, one entry each, at indices 3 and 4.
		assertEquals(Arrays.asList("JNI_KakaoUnregisterComplete()", "JNI_KakaoUnregisterComplete()"), Game.nativeLog().subList(3, 5));
	}

	@Test
	public void noticeTokenAndEmojiFilter() throws Exception {
		Game.start();

		KakaoJniMgr.CPP_KakaoSendMessageInfoAlert();
		assertEquals("메시지 발송 간격은 1분입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		KakaoJniMgr.sharedKakaoJniMgr().kakaoAccessTokenSet("abc", "blocked");
		// Both arguments reach native unchanged, at index 2 after the two start-up entries.
		assertEquals("JNI_KakaoAccessTokenComplete(abc, blocked)", Game.nativeLog().get(2));
		// The emoji is one surrogate pair, and each of its two chars is replaced by the given
		// string, giving two "?"; the Hangul syllable is kept.
		assertEquals("a가??", KakaoJniMgr.filterEmoji("a가\uD83D\uDE00", "?"));
	}

	@Test
	public void chattingPlusNeedsAllFourKeys() {
		// The URI carries all four keys the helper looks for: clientToken, title, chatRoomId and
		// userNames.
		String all = "heroesinn://chat?clientToken=t&title=Inn&chatRoomId=9&userNames=a,b";
		ChattingPlusHelper helper = new ChattingPlusHelper(new Intent().setData(Uri.parse(all)));
		assertTrue(helper.hasChattingPlusData());
		assertEquals("9", helper.get(ChattingPlusHelper.Key.CHATROOM_ID));
		assertEquals(4, helper.getParams().size());

		// Dropping just the title, or giving no data at all, makes hasChattingPlusData false.
		assertFalse(new ChattingPlusHelper(new Intent().setData(Uri.parse(all.replace("&title=Inn", "")))).hasChattingPlusData());
		assertFalse(new ChattingPlusHelper(new Intent()).hasChattingPlusData());
	}
}
