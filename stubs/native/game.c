/* Stand-in for the native game (libgame.so): the JNI natives the Java side declares. Each prints
 * one line saying it was called; getApiKey returns the environment variable GAME_API_KEY. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void said(const char *what) {
	printf("native game: %s\n", what);
	fflush(stdout);
}

JNIEXPORT jstring JNICALL Java_com_talrira_cloud_CloudManager_getApiKey(JNIEnv *env, jclass cls) {
	const char *key = getenv("GAME_API_KEY");
	said("getApiKey");
	return key ? (*env)->NewStringUTF(env, key) : NULL;
}

JNIEXPORT void JNICALL Java_com_talrira_cloud_FacebookHandler_onSessionOpened(JNIEnv *env, jclass cls) {
	said("Facebook session opened");
}

JNIEXPORT void JNICALL Java_com_talrira_cloud_FacebookHandler_onSessionClosed(JNIEnv *env, jclass cls) {
	said("Facebook session closed");
}

JNIEXPORT void JNICALL Java_com_talrira_cloud_GoogleCloudManager_nativeOnAchievementProgressLoaded(JNIEnv *env, jclass cls, jstring name, jboolean unlocked, jint steps) {
	const char *id = (*env)->GetStringUTFChars(env, name, NULL);
	printf("native game: achievement %s unlocked=%d steps=%d\n", id, unlocked, steps);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, name, id);
}

JNIEXPORT void JNICALL Java_com_talrira_cloud_GoogleCloudManager_nativeOnSignInSuccess(JNIEnv *env, jclass cls) {
	said("Play Games sign-in succeeded");
}

JNIEXPORT void JNICALL Java_com_talrira_cloud_GoogleCloudManager_nativeOnSignInFailed(JNIEnv *env, jclass cls) {
	said("Play Games sign-in failed");
}

JNIEXPORT void JNICALL Java_com_talrira_videoads_VideoAdProvider_onVideoAdReviveCompleted(JNIEnv *env, jclass cls) {
	said("video revive completed");
}
