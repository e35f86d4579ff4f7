/* Stand-in for the game's native engine libumibyegvr (C++, GLES3), which is not in this source: it logs what reaches it. */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) JNICALL Java_jp_co_norbefen_umibyegvr_SakSVHub_##name

typedef struct { volatile int iEnd; } Engine;

/* Writes one line through android.util.Log, so that it shows beside the activity's own lines. */
static void Log(JNIEnv *env, const char *fmt, ...)
{
    char msg[160];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID v = (*env)->GetStaticMethodID(env, log, "v", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, v, (*env)->NewStringUTF(env, "umibyegvr-stub"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jlong FN(onCreate)(JNIEnv *env, jclass c, jobject activity, jobject assets)
{
    /* Never freed: a stand-in's engine is a few bytes. */
    Engine *e = calloc(1, sizeof *e);
    Log(env, "onCreate(%s)", assets ? "assets" : "null");
    return (jlong)(intptr_t)e;
}

JNIEXPORT void FN(onStart)(JNIEnv *env, jclass c, jlong h) { Log(env, "onStart(%lld)", (long long)h); }
JNIEXPORT void FN(onResume)(JNIEnv *env, jclass c, jlong h) { Log(env, "onResume(%lld)", (long long)h); }
JNIEXPORT void FN(onPause)(JNIEnv *env, jclass c, jlong h) { Log(env, "onPause(%lld)", (long long)h); }
JNIEXPORT void FN(onStop)(JNIEnv *env, jclass c, jlong h) { Log(env, "onStop(%lld)", (long long)h); }
JNIEXPORT void FN(onDestroy)(JNIEnv *env, jclass c, jlong h) { Log(env, "onDestroy(%lld)", (long long)h); }

/* 1 ends the game: after BACK is released. */
JNIEXPORT jint FN(onUpdate)(JNIEnv *env, jclass c, jlong h) { return ((Engine *)(intptr_t)h)->iEnd; }

JNIEXPORT void FN(onSurfaceCreated)(JNIEnv *env, jclass c, jlong h, jobject s)
{
    Log(env, "onSurfaceCreated(%lld, %s)", (long long)h, s ? "surface" : "null");
}

JNIEXPORT void FN(onSurfaceChanged)(JNIEnv *env, jclass c, jlong h, jobject s)
{
    Log(env, "onSurfaceChanged(%lld, %s)", (long long)h, s ? "surface" : "null");
}

JNIEXPORT void FN(onSurfaceDestroyed)(JNIEnv *env, jclass c, jlong h) { Log(env, "onSurfaceDestroyed(%lld)", (long long)h); }

JNIEXPORT void FN(onKeyEvent)(JNIEnv *env, jclass c, jlong h, jint iKey, jint iAct)
{
    Log(env, "onKeyEvent(%lld, %d, %d)", (long long)h, iKey, iAct);
    if (iKey == 4 && iAct == 1) ((Engine *)(intptr_t)h)->iEnd = 1;  /* KEYCODE_BACK, ACTION_UP */
}

JNIEXPORT void FN(onTouchEvent)(JNIEnv *env, jclass c, jlong h, jint iAct, jfloat fX, jfloat fY)
{
    Log(env, "onTouchEvent(%lld, %d, %.1f, %.1f)", (long long)h, iAct, fX, fY);
}
