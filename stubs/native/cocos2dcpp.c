/*
 * Stand-in for the native game (the cocos2d-x engine and the game's C++ logic, not rebuilt here),
 * under the game library's name, libcocos2dcpp. Each JNI_ method of JNIHspMgr and KakaoJniMgr that
 * the Java side calls writes one line with its name and arguments to the Android log under the
 * tag "cocos2dcpp". JNI_getTextFieldLength answers a plain limit and JNI_retTnkReward accepts
 * every reward.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define TAG "cocos2dcpp"
#define TEXT_FIELD_LENGTH 12

#define HSP(type, name) JNIEXPORT type JNICALL Java_com_dorrotro_heroesinnKR_JNIHspMgr_JNI_1##name
#define KAKAO(name) JNIEXPORT void JNICALL Java_com_dorrotro_heroesinnKR_KakaoJniMgr_JNI_1##name
#define S(n, s) str(env, s, b[n], sizeof b[n])

/* Writes one line to android.util.Log. */
static void say(JNIEnv *env, const char *format, ...)
{
	char line[8192];
	va_list args;
	jclass log;

	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	log = (*env)->FindClass(env, "android/util/Log");
	(*env)->CallStaticIntMethod(env, log,
			(*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
			(*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, line));
}

/* A Java string as (modified) UTF-8 in buf; "null" for null. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *chars;

	if (s == NULL)
		return "null";
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

/* JNIHspMgr */

HSP(void, init)(JNIEnv *env, jobject self)
{
	say(env, "JNI_init()");
}

HSP(void, purchaseResult)(JNIEnv *env, jobject self, jint orderId, jstring productId, jstring developerPayload,
		jstring signature, jstring originalJson, jstring nonce)
{
	char b[5][2048];
	say(env, "JNI_purchaseResult(%d, %s, %s, %s, %s, %s)", orderId, S(0, productId), S(1, developerPayload),
			S(2, signature), S(3, originalJson), S(4, nonce));
}

HSP(jint, getTextFieldLength)(JNIEnv *env, jobject self)
{
	say(env, "JNI_getTextFieldLength()");
	return TEXT_FIELD_LENGTH;
}

#define HSP_TEXT(name) HSP(void, name)(JNIEnv *env, jobject self, jstring text) \
{ \
	char b[1][2048]; \
	say(env, "JNI_" #name "(%s)", S(0, text)); \
}

HSP_TEXT(showNickName)
HSP_TEXT(searchNickName)
HSP_TEXT(setNicknameWithCheck)
HSP_TEXT(retMyDiaryMent)
HSP_TEXT(retCouponNum)
HSP_TEXT(retSendRecommender)
HSP_TEXT(retGuestBookMessage)
HSP_TEXT(showGuestBookMsg)
HSP_TEXT(retNickName)
HSP_TEXT(retSavePhoto)

HSP(void, movieEnd)(JNIEnv *env, jobject self)
{
	say(env, "JNI_movieEnd()");
}

HSP(jboolean, retTnkReward)(JNIEnv *env, jobject self, jlong productId, jstring result)
{
	char b[1][2048];
	say(env, "JNI_retTnkReward(%lld, %s)", (long long) productId, S(0, result));
	return JNI_TRUE;
}

HSP(void, permissionCheckComplete)(JNIEnv *env, jobject self)
{
	say(env, "JNI_permissionCheckComplete()");
}

/* KakaoJniMgr */

KAKAO(KakaoLogoutComplete)(JNIEnv *env, jclass cls)
{
	say(env, "JNI_KakaoLogoutComplete()");
}

KAKAO(KakaoUnregisterComplete)(JNIEnv *env, jclass cls)
{
	say(env, "JNI_KakaoUnregisterComplete()");
}

KAKAO(setGoogleLogin)(JNIEnv *env, jclass cls, jstring googleAccount)
{
	char b[1][2048];
	say(env, "JNI_setGoogleLogin(%s)", S(0, googleAccount));
}

KAKAO(KakaoAccessTokenComplete)(JNIEnv *env, jclass cls, jstring accessToken, jstring blockText)
{
	char b[2][2048];
	say(env, "JNI_KakaoAccessTokenComplete(%s, %s)", S(0, accessToken), S(1, blockText));
}

KAKAO(KakaoGetLocalUserComplete)(JNIEnv *env, jclass cls, jstring nickName, jstring userId, jstring profileImageUrl,
		jstring status, jstring isMsgBlock, jint callType)
{
	char b[5][1024];
	say(env, "JNI_KakaoGetLocalUserComplete(%s, %s, %s, %s, %s, %d)", S(0, nickName), S(1, userId),
			S(2, profileImageUrl), S(3, status), S(4, isMsgBlock), callType);
}

KAKAO(KakaoAddGeneralFriendList)(JNIEnv *env, jclass cls, jstring nickName, jstring userId, jstring profileImageUrl,
		jstring status, jstring isGameUser)
{
	char b[5][1024];
	say(env, "JNI_KakaoAddGeneralFriendList(%s, %s, %s, %s, %s)", S(0, nickName), S(1, userId),
			S(2, profileImageUrl), S(3, status), S(4, isGameUser));
}

KAKAO(KakaoAddGameFriendList)(JNIEnv *env, jclass cls, jstring nickName, jstring userId, jstring profileImageUrl,
		jstring status)
{
	char b[4][1024];
	say(env, "JNI_KakaoAddGameFriendList(%s, %s, %s, %s)", S(0, nickName), S(1, userId), S(2, profileImageUrl),
			S(3, status));
}

KAKAO(KakaoGetFrienListComplete)(JNIEnv *env, jclass cls)
{
	say(env, "JNI_KakaoGetFrienListComplete()");
}

KAKAO(KakaosendMessageComplete)(JNIEnv *env, jclass cls, jstring success, jint type)
{
	char b[1][2048];
	say(env, "JNI_KakaosendMessageComplete(%s, %d)", S(0, success), type);
}
