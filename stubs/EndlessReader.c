/*
 * Stand-in for the native game library libEndlessReader.so (the cocos2d-x game engine's side).
 * It implements only the natives that the Java side declares; each prints one line naming the
 * call and its argument to stderr, and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_zenbevel_EndlessAlphabet_MainActivity_initialize(JNIEnv *env, jclass cls, jobject mgr) {
	fprintf(stderr, "native: initialize(%s)\n", mgr ? "AssetManager" : "null");
	fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_zenbevel_EndlessAlphabet_MainActivity_sceneLock(JNIEnv *env, jclass cls) {
	fprintf(stderr, "native: sceneLock()\n");
	fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_zenbevel_EndlessAlphabet_MainActivity_sceneunLock(JNIEnv *env, jclass cls) {
	fprintf(stderr, "native: sceneunLock()\n");
	fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_zenbevel_EndlessAlphabet_MainActivity_buttonClickedWithIndex(JNIEnv *env, jobject self, jint index) {
	fprintf(stderr, "native: buttonClickedWithIndex(%d)\n", (int) index);
	fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_zenbevel_EndlessAlphabet_SentenceOverlayUI_onSentenceShown(JNIEnv *env, jobject self) {
	fprintf(stderr, "native: onSentenceShown()\n");
	fflush(stderr);
}
