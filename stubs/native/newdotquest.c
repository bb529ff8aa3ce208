/*
 * Stand-in for the game's native core, libnewdotquest (a game engine and renderer, not rebuilt
 * here). Each native method that the Java/Kotlin side declares writes one line with its name and
 * arguments to standard error (Java's System.err, so what reaches the core can be read back) and
 * does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err),
            "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_net_priletec_newdotquest_NewDotQuestActivity_pocketInitialize(
        JNIEnv *env, jobject self, jstring packageName, jstring respath, jstring savepath,
        jstring gamedatapath, jint touchScreen)
{
    jstring strings[] = { packageName, respath, savepath, gamedatapath };
    const char *chars[4];
    for (int i = 0; i < 4; i++) {
        chars[i] = (*env)->GetStringUTFChars(env, strings[i], NULL);
    }
    say(env, "pocketInitialize %s %s %s %s %d", chars[0], chars[1], chars[2], chars[3], touchScreen);
    for (int i = 0; i < 4; i++) {
        (*env)->ReleaseStringUTFChars(env, strings[i], chars[i]);
    }
}

#define GAME(name) Java_net_priletec_gamelib_GameCoreJNI_##name

JNIEXPORT void JNICALL GAME(nativeGameChangeScreenSize)(JNIEnv *env, jobject self, jint width, jint height)
{
    say(env, "nativeGameChangeScreenSize %d %d", width, height);
}

JNIEXPORT void JNICALL GAME(nativeGameFinalize)(JNIEnv *env, jobject self)
{
    say(env, "nativeGameFinalize");
}

JNIEXPORT void JNICALL GAME(nativeGameInitialize)(JNIEnv *env, jobject self, jint width, jint height)
{
    say(env, "nativeGameInitialize %d %d", width, height);
}

JNIEXPORT void JNICALL GAME(nativeGameKeyEvent)(JNIEnv *env, jobject self, jint eventNum, jint keyCode)
{
    say(env, "nativeGameKeyEvent %d %d", eventNum, keyCode);
}

JNIEXPORT void JNICALL GAME(nativeGameMainLoop)(JNIEnv *env, jobject self)
{
    say(env, "nativeGameMainLoop");
}

JNIEXPORT void JNICALL GAME(nativeGamePadEvent)(JNIEnv *env, jobject self, jint eventNum, jint keyCode)
{
    say(env, "nativeGamePadEvent %d %d", eventNum, keyCode);
}

JNIEXPORT void JNICALL GAME(nativeGamePause)(JNIEnv *env, jobject self)
{
    say(env, "nativeGamePause");
}

JNIEXPORT void JNICALL GAME(nativeGameResume)(JNIEnv *env, jobject self)
{
    say(env, "nativeGameResume");
}

JNIEXPORT void JNICALL GAME(nativeGameSubLoop)(JNIEnv *env, jobject self)
{
    say(env, "nativeGameSubLoop");
}

JNIEXPORT void JNICALL GAME(nativeGameTiltEvent)(JNIEnv *env, jobject self, jint pitch, jint roll, jint yaw)
{
    say(env, "nativeGameTiltEvent %d %d %d", pitch, roll, yaw);
}

JNIEXPORT void JNICALL GAME(nativeGameTouchEvent)(JNIEnv *env, jobject self, jint eventNum, jint x, jint y,
        jint pId, jint pCount, jint index)
{
    say(env, "nativeGameTouchEvent %d %d %d %d %d %d", eventNum, x, y, pId, pCount, index);
}

JNIEXPORT void JNICALL Java_net_priletec_sound_SoundPalette_nativeRegisterCallbacks(JNIEnv *env, jobject self)
{
    say(env, "nativeRegisterCallbacks");
}

JNIEXPORT void JNICALL Java_net_priletec_sound_SoundPalette_nativeOnCompletedPlay(JNIEnv *env, jobject self,
        jstring name)
{
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    say(env, "nativeOnCompletedPlay %s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
}
