/*
 * Plain stand-in for the native engine (libFramework), which is not part of this project. Each
 * JNI function of DDMRenderer's native methods does nothing but print one line to stderr (Java's
 * System.err, so a test can read it); nativeRender stays silent.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[512];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, sys,
			(*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

#define FN(name) JNICALL Java_com_fennenia_framework_DDMRenderer_##name

JNIEXPORT void FN(nativeDoCallBack)(JNIEnv *env, jobject self, jint vp, jboolean b)
{
	say(env, "engine: nativeDoCallBack %d %s", vp, b ? "true" : "false");
}

JNIEXPORT void FN(nativeOnBackKey)(JNIEnv *env, jobject self)
{
	say(env, "engine: nativeOnBackKey");
}

JNIEXPORT void FN(nativeExit)(JNIEnv *env, jobject self)
{
	say(env, "engine: nativeExit");
}

JNIEXPORT void FN(nativeInit)(JNIEnv *env, jobject self)
{
	say(env, "engine: nativeInit");
}

JNIEXPORT void FN(nativeResize)(JNIEnv *env, jobject self, jint width, jint height, jfloat ratio)
{
	say(env, "engine: nativeResize %d %d %.3f", width, height, ratio);
}

JNIEXPORT void FN(nativeRender)(JNIEnv *env, jobject self)
{
}

JNIEXPORT void FN(nativeTouchBegin)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	say(env, "engine: nativeTouchBegin %d %d %d", id, x, y);
}

JNIEXPORT void FN(nativeTouchMove)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	say(env, "engine: nativeTouchMove %d %d %d", id, x, y);
}

JNIEXPORT void FN(nativeTouchEnd)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	say(env, "engine: nativeTouchEnd %d %d %d", id, x, y);
}

JNIEXPORT void FN(nativeNotifyPurchases)(JNIEnv *env, jobject self, jobjectArray pids)
{
	say(env, "engine: nativeNotifyPurchases %d", pids ? (*env)->GetArrayLength(env, pids) : 0);
}

JNIEXPORT void FN(nativeOnPurchaseSuccessfully)(JNIEnv *env, jobject self, jstring pid)
{
	const char *s = (*env)->GetStringUTFChars(env, pid, NULL);
	say(env, "engine: nativeOnPurchaseSuccessfully %s", s);
	(*env)->ReleaseStringUTFChars(env, pid, s);
}
