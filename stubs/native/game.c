/*
 * STAND-IN for the game's native library (the Cocos2d-x game itself is not rebuilt).
 * It implements every native method of PlatformBase, BluetoothUtils and YdNetAssistant by
 * handing the call and its arguments to the engine stand-in, Cocos2dxActivity.gameHeard.
 */
#include <jni.h>
#include <stdarg.h>

static void hand_on(JNIEnv *env, const char *name, int argc, ...)
{
    jclass engine = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxActivity");
    jmethodID heard = (*env)->GetStaticMethodID(env, engine, "gameHeard",
                                                "(Ljava/lang/String;[Ljava/lang/Object;)V");
    jobjectArray args = (*env)->NewObjectArray(env, argc, (*env)->FindClass(env, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, argc);
    for (int i = 0; i < argc; i++)
        (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    va_end(ap);
    (*env)->CallStaticVoidMethod(env, engine, heard, (*env)->NewStringUTF(env, name), args);
}

static jobject box(JNIEnv *env, jint value)
{
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    return (*env)->CallStaticObjectMethod(env, integer, valueOf, value);
}

#define PLATFORM(name) Java_com_cybenix_platform_PlatformBase_##name
#define BLUETOOTH(name) Java_com_cybenix_platform_BluetoothUtils_##name
#define NO_ARGS(fn, name) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass cls) { hand_on(env, name, 0); }
#define ONE_OBJECT(fn, name, type) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass cls, type a) { hand_on(env, name, 1, a); }
#define ONE_INT(fn, name) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass cls, jint a) { hand_on(env, name, 1, box(env, a)); }

NO_ARGS(PLATFORM(loginSuccess), "loginSuccess")
NO_ARGS(PLATFORM(logoutSuccess), "logoutSuccess")
NO_ARGS(PLATFORM(rechargeSuccess), "rechargeSuccess")
NO_ARGS(PLATFORM(loginFail), "loginFail")
NO_ARGS(PLATFORM(rechargeCancel), "rechargeCancel")
NO_ARGS(PLATFORM(exitGame), "exitGame")
NO_ARGS(PLATFORM(closeGame), "closeGame")
NO_ARGS(PLATFORM(updateGame), "updateGame")
NO_ARGS(PLATFORM(updateApk), "updateApk")
NO_ARGS(PLATFORM(onShareSuccess), "onShareSuccess")
NO_ARGS(PLATFORM(getKLPasswordFail), "getKLPasswordFail")
NO_ARGS(PLATFORM(setKLPasswordFail), "setKLPasswordFail")
ONE_INT(PLATFORM(sendSuccess), "sendSuccess")
ONE_INT(PLATFORM(sendFailure), "sendFailure")
ONE_OBJECT(PLATFORM(uploadLog), "uploadLog", jstring)
ONE_OBJECT(PLATFORM(getKLPasswordSuccess), "getKLPasswordSuccess", jstring)
ONE_OBJECT(PLATFORM(setKLPasswordSuccess), "setKLPasswordSuccess", jstring)

JNIEXPORT void JNICALL PLATFORM(sendLog)(JNIEnv *env, jclass cls, jstring msg, jstring filename)
{
    hand_on(env, "sendLog", 2, msg, filename);
}

JNIEXPORT void JNICALL PLATFORM(sendProgress)(JNIEnv *env, jclass cls, jint cur, jint total)
{
    hand_on(env, "sendProgress", 2, box(env, cur), box(env, total));
}

NO_ARGS(BLUETOOTH(onBluetoothOpen), "onBluetoothOpen")
ONE_OBJECT(BLUETOOTH(onReceiveDataCallback), "onReceiveDataCallback", jbyteArray)
ONE_OBJECT(BLUETOOTH(onPeerConnected), "onPeerConnected", jstring)
ONE_OBJECT(BLUETOOTH(onPeerdisConnected), "onPeerdisConnected", jstring)

JNIEXPORT void JNICALL BLUETOOTH(onDiscoveredCallback)(JNIEnv *env, jclass cls, jstring id, jstring name,
                                                       jint group, jint star)
{
    hand_on(env, "onDiscoveredCallback", 4, id, name, box(env, group), box(env, star));
}

ONE_OBJECT(Java_com_cybenix_util_YdNetAssistant_pushMsg, "pushMsg", jstring)
