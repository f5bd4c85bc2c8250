/*
 * Bridges native game code to the Facebook SDK for login, profile lookup, friend lists, game
 * requests, logout and unregistering, and reports each result back through the native JNI_ methods
 * at the end of the class. sharedKakaoJniMgr must run before any static CPP_ method, because those
 * methods read the static activity and singleton that the constructor sets. The constructor starts
 * SDK initialization, and its callback creates FBCallbackManager. Login and game-request callbacks
 * are registered on that manager and only fire once the activity forwards its results through
 * HHB_KakaoOnActivityResult. Network work runs as async Graph requests posted from the UI thread.
 */
package com.dorrotro.heroesinnKR;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.dorrotro.heroesinnKR.kakao.common.MessageUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class KakaoJniMgr{
	/**
	 * Lazily created instance; the static CPP_ methods dereference it and _heroesinnActivity, so
	 * both are null until sharedKakaoJniMgr has been called once.
	 */
	private static KakaoJniMgr _mySingleton = null;
	private static heroesinn _heroesinnActivity = null;
	static String _logTag = "---tekyu---KakaoJniMgr---";


	/**
	 * Builds the instance on the first call and returns that same instance on later calls.
	 */
	public static KakaoJniMgr sharedKakaoJniMgr() {
		if( _mySingleton == null ) {
			_mySingleton = new KakaoJniMgr();
		}
		return _mySingleton;
	}

	/**
	 * Assigned only inside the SDK initialization callback, so it stays null until initialization
	 * finishes; every login and game-request callback is registered on it.
	 */
	public CallbackManager FBCallbackManager;

	private KakaoJniMgr() {
        Log.d(_logTag, " ----KakaoJniMgr---- ");
		// All dialogs, toasts and UI-thread posts in this class go through this activity.
		_heroesinnActivity = heroesinn.getActivity();

		FacebookSdk.sdkInitialize(_heroesinnActivity, new FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized() {
				Log.d("HLKakaoJniMgr", "initialized succeed");
				AppEventsLogger.activateApp(_heroesinnActivity.getApplication()); // analytics logger

				// Written through the static field rather than this, so _mySingleton must already
				// hold the instance by the time this callback runs.
				_mySingleton.FBCallbackManager = CallbackManager.Factory.create();

				// With no cached token, native code gets a user with "0" in every string field and
				// call type 0, the same values the profile-fetch error path sends.
				if (AccessToken.getCurrentAccessToken() == null)
				{
					Log.d("HLKakaoJniMgr", "login failed");
					MessageUtil.toast(_heroesinnActivity, "페이스북 계정 로그인에 실패했습니다.");

					JNI_KakaoGetLocalUserComplete("0", "0", "0", "0", "0", 0);
				}
				else
				{
					Log.d("HLFacebook", "try to getting localUser");
					// Only below API 23 is the profile fetched automatically here; on API 23 and
					// later this branch makes no request.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						CPP_KakaoGetLocalUser(0);
					}
				}
			}
		});
	}

	// facebook 결과 항목 처리
	public void HHB_KakaoOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Posted to the UI thread and handed to the callback manager, which dispatches it to
		// whichever login or game-request callback is registered; FBCallbackManager must already
		// exist when this runs.
		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton.FBCallbackManager.onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	// cpp 접근 함수
	public static boolean CPP_KakaoLogInChk() {
		// 로그인 상태 확인
		if (AccessToken.getCurrentAccessToken() != null) {
			return true;
		}

		return false;
	}

	/**
	 * On success the profile is fetched with call type 0. Cancel and error only show a toast and
	 * set heroesinn.IsFaceBookLoginCancel, and no JNI_ method is called for them.
	 */
	public static void CPP_KakaoLogIn() {

			// The result reaches this callback only if the activity forwards onActivityResult
			// through HHB_KakaoOnActivityResult.
			LoginManager.getInstance().registerCallback(_mySingleton.FBCallbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							Log.d("HLFacebook", "complete login successfully");

							CPP_KakaoGetLocalUser(0);
						}

						@Override
						public void onCancel() {
							Log.d("HLFacebook", "canceled on login");

							MessageUtil.toast(_heroesinnActivity, "페이스북 계정 로그인을 취소하셨습니다.");
							heroesinn.IsFaceBookLoginCancel = true;
						}

						@Override
						public void onError(FacebookException exception) {
							Log.d("HLFacebook", "failed to login : " );

							MessageUtil.toast(_heroesinnActivity, "페이스북 계정 로그인에 실패했습니다.");
							heroesinn.IsFaceBookLoginCancel = true;
						}
					});



			Collection<String> permissions = new ArrayList<String>();
			permissions.add("email");
			permissions.add("public_profile");
			permissions.add("user_friends");
			// Opens the Facebook login UI from the activity, asking for the email, public_profile
			// and user_friends read permissions.
			LoginManager.getInstance().logInWithReadPermissions(_heroesinnActivity, (Arrays.asList("email", "public_profile", "user_friends")));

	}

	/**
	 * Positive button: logs out of Facebook, calls the activity's Google logout, then notifies
	 * native code. Negative button: closes the dialog and native code hears nothing.
	 */
	public static void CPP_KakaoLogOutAlert() {
		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                Log.d("gotoGuestAlert", "gotoGuestAlert");
                AlertDialog.Builder builder = new AlertDialog.Builder(_heroesinnActivity,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("알림");
                builder.setIcon(R.drawable.icon_new);
                builder.setMessage("로그아웃 후 게임을 종료합니다!");
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
								LoginManager.getInstance().logOut();
                                _heroesinnActivity.onGoogleLogout();
								JNI_KakaoLogoutComplete();
                            }
                        });
                builder.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
			}
		});
	}

	/**
	 * Same confirm flow as the logout alert; the positive button sends the same DELETE request as
	 * CPP_KakaoUnregister.
	 */
	public static void CPP_KakaoUnregisterAlert() {
		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(_logTag, "----CPP_KakaoUnregister()---");

				AlertDialog.Builder builder = new AlertDialog.Builder(_heroesinnActivity,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("알림");
                builder.setIcon(R.drawable.icon_new);
                builder.setMessage("탈퇴 후 30일 이후 게임 정보가 삭제 됩니다.");
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // Called on every completion, because the response is
                                        // never checked for an error.
                                        JNI_KakaoUnregisterComplete();
                                    }
                                });

								Bundle parameters = new Bundle();
								parameters.putString("permissions", "");
								request.setParameters(parameters);
								// The request targets the "me" path with an empty "permissions"
								// parameter and the DELETE method.
								request.setHttpMethod(HttpMethod.DELETE);

								request.executeAsync();
                            }
                        });
                builder.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
			}
		});
	}

	/**
	 * true logs out and then notifies native code; false logs out without any callback.
	 */
	public static void CPP_KakaoLogOut(final boolean logout) {

		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
				if( logout ) {
					JNI_KakaoLogoutComplete();
				}
			}
		});
	}

	/**
	 * Same request as the unregister alert's positive button, sent without asking the user.
	 */
	public static void CPP_KakaoUnregister() {
		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								// Native code is notified whether or not the DELETE succeeded.
								JNI_KakaoUnregisterComplete();
							}
						});

				Bundle parameters = new Bundle();
				parameters.putString("permissions", "");
				request.setParameters(parameters);
				request.setHttpMethod(HttpMethod.DELETE);

				request.executeAsync();

			}
		});
	}

	/**
	 * callType is passed back unchanged in JNI_KakaoGetLocalUserComplete; both calls in this class
	 * pass 0.
	 */
	private static void CPP_KakaoGetLocalUser(final int callType)
	{
		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

							if (response.getError() != null)
							{
								Log.d("HLFacebook", "error on getlocaluser:" + response.getError().getErrorMessage());

								// Uses the user-facing error text for the dialog, while the log
								// gets the developer message.
								final String message = response.getError().getErrorUserMessage();

								new AlertDialog.Builder(_heroesinnActivity)
										.setMessage(message)
										.setPositiveButton("네",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Native code is notified only when this button is
														// tapped, so the fallback values depend on the user
														// answering the dialog.
														JNI_KakaoGetLocalUserComplete("0", "0", "0", "0", "0", callType);
													}
												}).create().show();
							}
							else
							{
								Log.d("HLFacebook", "complete getlocaluser successfully");

								String nickname = object.optString("name");
								String user_id = object.optString("id");
								Log.d("HLFacebook", "FaceBookUserID = " + user_id );
								// The URL is nested as picture.data.url, the shape returned for
								// the "picture" field requested below.
								String profile_image_url = object.optJSONObject("picture").optJSONObject("data").optString("url");
								String message_blocked = "false";

								// The fourth argument, status, is always empty, and
								// message_blocked is the constant "false".
								JNI_KakaoGetLocalUserComplete(nickname, user_id, profile_image_url, "", message_blocked, callType);
							}

                        }
                    });

				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,picture" );
				request.setParameters(parameters);
				request.setHttpMethod(HttpMethod.GET);

				request.executeAsync();
			}
		});
	}

	/**
	 * Replaces every code point outside ASCII, the Hangul compatibility jamo U+3131–U+3163 and the
	 * Hangul syllables U+AC00–U+D7A3. For example, "가é!" with "?" gives "가?!". replaceCharacter is
	 * used as a Matcher replacement string, so "$" or "\" in it are read as group references or
	 * escapes.
	 */
	public static String filterEmoji(String source, String replaceCharacter)
    {
		String emo = "";
		try {
			// The UTF-8 encode and decode leaves well-formed text unchanged before matching.
			byte[] utf8Bytes = source.getBytes("UTF-8");

			emo = new String(utf8Bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        Pattern outliers = Pattern.compile("[^\\x00-\\x7F\u3131-\u314e\u314f-\u3163\uac00-\ud7a3]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher exp = outliers.matcher(emo);
        StringBuffer buffer = new StringBuffer();
        while (exp.find()) {
            // A match is one code point; an emoji's is two UTF-16 units, and each one is replaced.
            exp.appendReplacement(buffer, exp.group().length() == 2 ? replaceCharacter + replaceCharacter : replaceCharacter);
        }
        return exp.appendTail(buffer).toString();
    }

	/**
	 * Runs in two stages: me/friends feeds JNI_KakaoAddGameFriendList, and then
	 * me/invitable_friends feeds JNI_KakaoAddGeneralFriendList, followed by
	 * JNI_KakaoGetFrienListComplete. An error at either stage is only logged, so the completion
	 * call is never made. Each stage reads one page with a limit of 300 and follows no paging.
	 */
	public static void CPP_KakaoGetFrienList() {

		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				GraphRequest request = GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/friends",
                        new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								if (response.getError() != null)
								{
									Log.d("HLFacebook", "error on getFriendList:" + response.getError().getErrorMessage());
									Log.d("facebookGraphAPI", "" + response.getError().getErrorMessage());
								}
								else
								{
										Log.d("HLFacebook", "complete getFriendList successfully");
									JSONArray appFriendArray = response.getJSONObject().optJSONArray("data");
									int n = appFriendArray.length();

									for (int i = 0; i < n; i++) {
										JSONObject profile = appFriendArray.optJSONObject(i);

										// Array entries that are not JSON objects are skipped.
										if (profile != null) {
											String user_id = profile.optString("id");
											String nickname = profile.optString("name");
											String profile_image_url = profile.optJSONObject("picture").optJSONObject("data").optString("url");
											String message_blocked = "false";

											JNI_KakaoAddGameFriendList(nickname, user_id, profile_image_url, message_blocked);
										}
									}

                                    // The second request is started only from inside the first
                                    // one's success branch, so every game friend is added before
                                    // any invitable friend.
                                    GraphRequest newrequest = GraphRequest.newGraphPathRequest(
                                            AccessToken.getCurrentAccessToken(),
                                            "me/invitable_friends",
                                            new GraphRequest.Callback() {
                                                @Override
                                                public void onCompleted(GraphResponse response) {
                                                    if (response.getError() != null)
                                                    {
                                                        Log.d("HLFacebook", "error on getFriendList:" + response.getError().getErrorMessage());
                                                        Log.d("facebookGraphAPI", "" + response.getError().getErrorMessage());
                                                    }
                                                    else {
                                                        Log.d("HLFacebook", "complete getFriendList successfully");
                                                        JSONArray friendArray = response.getJSONObject().optJSONArray("data");
                                                        int n = friendArray.length();

                                                        for (int i = 0; i < n; i++) {
                                                            JSONObject profile = friendArray.optJSONObject(i);

                                                            if (profile != null) {
                                                                String user_id = profile.optString("id");
                                                                String nickname = profile.optString("name");
                                                                String profile_image_url = profile.optJSONObject("picture").optJSONObject("data").optString("url");
                                                                String message_blocked = "false";

                                                                Log.d("HLFacebook", user_id);
                                                                Log.d("HLFacebook", nickname);
                                                                Log.d("HLFacebook", profile_image_url);

                                                                // The fifth argument is the constant "true" for
                                                                // every entry in this list.
                                                                JNI_KakaoAddGeneralFriendList(nickname, user_id, profile_image_url, message_blocked, "true");
                                                            }
                                                        }

                                                        // Sent only after both requests succeed and both
                                                        // lists have been passed to native code.
                                                        JNI_KakaoGetFrienListComplete();
                                                    }
                                                }
                                            });

                                    Bundle newparams = new Bundle();
                                    newparams.putString("fields", "id,name,picture" );
                                    newparams.putString("limit", "300" );
                                    newrequest.setParameters(newparams);
                                    newrequest.setHttpMethod(HttpMethod.GET);

                                    newrequest.executeAsync();
								}
							}
						}
                );

				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,picture" );
				parameters.putString("limit", "300" );
				request.setParameters(parameters);
				request.setHttpMethod(HttpMethod.GET);

				request.executeAsync();

			}
		});
	}

	/**
	 * Opens a game-request dialog addressed to friendID. Success reports "1" and error reports
	 * "0", each with the caller's type. Cancel only logs, and native code gets no result.
	 */
	public static void CPP_KakaoSendMessage(final String friendID, final String message, final int type)
	{
		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameRequestContent gameRequest = new GameRequestContent.Builder().setMessage(message).setTo(friendID).build();

				GameRequestDialog requestDialogue = new GameRequestDialog(_heroesinnActivity);
				// A new callback is registered on the shared manager on each call, and it needs
				// activity results forwarded through HHB_KakaoOnActivityResult.
				requestDialogue.registerCallback(_mySingleton.FBCallbackManager,
						new FacebookCallback<GameRequestDialog.Result>() {
								@Override
								public void onSuccess(GameRequestDialog.Result result) {
										Log.d("Facebook", "Invite was executed successfully");
										JNI_KakaosendMessageComplete("1", type);
								}

						@Override
						public void onError(FacebookException e) {
										Log.d("Facebook", "an error occurred in invitement");
										e.printStackTrace();
										if (e.getLocalizedMessage() != null)
											e.getLocalizedMessage();
										JNI_KakaosendMessageComplete("0", type);
								}

						@Override
						public void onCancel() {
										Log.d("Facebook", "Invite was canceled");
								};
				});

				requestDialogue.show(gameRequest);
			}
		});
	}

	/**
	 * Shows a fixed notice about the message interval; no timing is enforced here.
	 */
	public static void CPP_KakaoSendMessageInfoAlert(){
		_heroesinnActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MessageUtil.alert( _heroesinnActivity, "알림", "메시지 발송 간격은 1분입니다." );
			}
		});
	}

	/**
	 * Instance method that passes both strings to native code unchanged.
	 */
	public void kakaoAccessTokenSet(String access_token, String block_text) {

		JNI_KakaoAccessTokenComplete(access_token, block_text);
	}

	// jni 전달 함수
	public static native void JNI_KakaoLogoutComplete();
	/**
	 * These native methods are resolved from a loaded native library; calling one before that
	 * library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void JNI_KakaoUnregisterComplete();
	public static native void JNI_setGoogleLogin(final String googleAccount);
	public static native void JNI_KakaoAccessTokenComplete(String access_token, String block_text);
	public static native void JNI_KakaoLogInSuccess();
	public static native void JNI_KakaoGetLocalUserComplete(String nickName, String userId, String profileImageUrl, String status, String isMsgBlock, int calltype);
	public static native void JNI_KakaoAddGeneralFriendList(String nickName, String userId, String profileImageUrl, String status, String isGameUser);
	public static native void JNI_KakaoAddGameFriendList(String nickName, String userId, String profileImageUrl, String status);
	public static native void JNI_KakaoGetFrienListComplete();
	public static native void JNI_KakaosendMessageComplete(String success, int type);
}
