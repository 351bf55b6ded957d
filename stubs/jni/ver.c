/*
 * Stand-in for the app's native library "ver" (libver.so), which is not rebuilt here.
 * It gives AHotSpotPlugin's natives their Java signatures so the plugin loads on this machine.
 * stringFromJNI names the ABI it was compiled for; checkID hands back its third argument;
 * the strings the real library hides are not reproduced, so those natives answer "".
 */
#include <jni.h>

#if defined(__aarch64__)
#define ABI "arm64-v8a"
#elif defined(__x86_64__)
#define ABI "x86_64"
#elif defined(__i386__)
#define ABI "x86"
#elif defined(__arm__)
#define ABI "armeabi-v7a"
#else
#define ABI "unknown"
#endif

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_com_elmedor_AHotSpotPlugin_stringFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, ABI);
}

JNIEXPORT jstring JNICALL Java_com_elmedor_AHotSpotPlugin_getPeak(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_elmedor_AHotSpotPlugin_getLow(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_elmedor_AHotSpotPlugin_myPath(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_elmedor_AHotSpotPlugin_setPeak(JNIEnv *env, jclass cls) { return empty(env); }

JNIEXPORT jstring JNICALL Java_com_elmedor_AHotSpotPlugin_checkID(JNIEnv *env, jclass cls, jstring c1, jstring c2, jstring c3) {
    return c3;
}
