/*
 * Stand-in for libnorveNorAndroid, the native game engine (C++, not in this repo) that drives the
 * norveNor classes through JNI. It implements every native method that norveNor declares, and each
 * only writes one line with its name and arguments: to the file that the environment variable
 * NORVENOR_ENGINE_LOG names, else to stderr.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(const char *format, ...)
{
	const char *path = getenv("NORVENOR_ENGINE_LOG");
	FILE *out = path ? fopen(path, "a") : stderr;
	va_list args;
	if (out == NULL) {
		return;
	}
	va_start(args, format);
	vfprintf(out, format, args);
	va_end(args);
	fputc('\n', out);
	if (out == stderr) {
		fflush(out);
	} else {
		fclose(out);
	}
}

/* A copy of a Java string, for the caller to free; "null" for null. */
static char *text(JNIEnv *env, jstring string)
{
	const char *utf;
	char *copy;
	if (string == NULL) {
		return strdup("null");
	}
	utf = (*env)->GetStringUTFChars(env, string, NULL);
	copy = strdup(utf);
	(*env)->ReleaseStringUTFChars(env, string, utf);
	return copy;
}

#define METHOD(cls, name) JNIEXPORT void JNICALL Java_norveNor_##cls##_##name
#define NO_ARGS(cls, name) METHOD(cls, name)(JNIEnv *env, jobject self) { say(#name "()"); }
#define TOUCH(name) METHOD(dqActivity, name)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y) \
	{ say(#name "(%d, %g, %g)", id, x, y); }
#define NOAH(name) METHOD(CNoahGlue, name)(JNIEnv *env, jobject self, jlong instance, jint status) \
	{ say(#name "(%lld, %d)", (long long)instance, status); }
#define STORE(name) METHOD(CStoreManager, name)(JNIEnv *env, jobject self, jint instance) \
	{ say(#name "(%d)", instance); }

METHOD(dqActivity, UploadTexture)(JNIEnv *env, jobject self, jint texId, jobject bitmap)
{
	say("UploadTexture(%d, %s)", texId, bitmap ? "bitmap" : "null");
}
NO_ARGS(dqActivity, onNdkSurfaceCreated)
METHOD(dqActivity, onNdkSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height)
{
	say("onNdkSurfaceChanged(%d, %d)", width, height);
}
NO_ARGS(dqActivity, onNdkSurfaceDrawFrame)
NO_ARGS(dqActivity, endActivity)
NO_ARGS(dqActivity, onApplicationGainedFocus)
NO_ARGS(dqActivity, onApplicationLostFocus)
NO_ARGS(dqActivity, onApplicationEnd)
TOUCH(onTouchesBegan)
TOUCH(onTouchesEnded)
TOUCH(onTouchesMoved)
TOUCH(onTouchesCancelled)

NOAH(CallbackOnConnect)
NOAH(CallbackOnOffer)
NOAH(CallbackOnReward)
NOAH(CallbackOnCommit)
NOAH(CallbackOnReview)
NOAH(CallbackOnBanner)
NOAH(CallbackOnSetGUID)

JNIEXPORT void JNICALL Java_norveNor_CPushNotificationRegister_onRegistCompleted(JNIEnv *env, jclass cls, jlong instance, jstring regId)
{
	char *id = text(env, regId);
	say("onRegistCompleted(%lld, %s)", (long long)instance, id);
	free(id);
}

STORE(onRestoreFailed)
STORE(onRestoreFinished)
STORE(onPurchaseFailed)
STORE(onPurchasing)
METHOD(CStoreManager, onPurchaseRestored)(JNIEnv *env, jobject self, jint instance, jstring pid)
{
	char *sku = text(env, pid);
	say("onPurchaseRestored(%d, %s)", instance, sku);
	free(sku);
}
METHOD(CStoreManager, onPurchased)(JNIEnv *env, jobject self, jint instance, jstring sig, jstring ori, jstring token, jstring payload)
{
	char *texts[4] = { text(env, sig), text(env, ori), text(env, token), text(env, payload) };
	int i;
	say("onPurchased(%d, %s, %s, %s, %s)", instance, texts[0], texts[1], texts[2], texts[3]);
	for (i = 0; i < 4; i++) {
		free(texts[i]);
	}
}

METHOD(CHttpAccess, onHttpResponse)(JNIEnv *env, jobject self, jint id, jint status, jstring body)
{
	char *content = text(env, body);
	say("onHttpResponse(%d, %d, %s)", id, status, content);
	free(content);
}
