/*
 * Stand-in for the native 2D engine (a renderer that is not rebuilt): it implements the nine
 * native methods of com.sysaria.android.Ixdevo2DViewerRenderer, keeps what it is given and
 * writes one line per call to standard error. Rendering draws nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_com_sysaria_android_Ixdevo2DViewerRenderer_##name

static int width, height, paused;
static char path[1024];

static void keep(JNIEnv *env, jstring from, char *to, size_t size) {
    const char *s = from ? (*env)->GetStringUTFChars(env, from, NULL) : NULL;
    snprintf(to, size, "%s", s ? s : "");
    if (s) (*env)->ReleaseStringUTFChars(env, from, s);
}

JNIEXPORT void JNICALL FN(T2DMViewerResize)(JNIEnv *env, jclass cls, jint w, jint h) {
    width = w; height = h;
    fprintf(stderr, "engine: resize %d x %d\n", w, h);
}

JNIEXPORT void JNICALL FN(T2DViewerInit)(JNIEnv *env, jclass cls) {
    fprintf(stderr, "engine: init %d x %d, path %s\n", width, height, path);
}

JNIEXPORT void JNICALL FN(T2DViewerDone)(JNIEnv *env, jclass cls) {
    fprintf(stderr, "engine: done\n");
}

JNIEXPORT void JNICALL FN(T2DViewerRender)(JNIEnv *env, jclass cls) {
    fprintf(stderr, "engine: render\n");
}

JNIEXPORT void JNICALL FN(T2DViewerPause)(JNIEnv *env, jclass cls) {
    paused = 1;
    fprintf(stderr, "engine: pause\n");
}

JNIEXPORT void JNICALL FN(T2DViewerResume)(JNIEnv *env, jclass cls) {
    paused = 0;
    fprintf(stderr, "engine: resume\n");
}

JNIEXPORT void JNICALL FN(T2DViewerSetPath)(JNIEnv *env, jclass cls, jstring inPath, jstring deviceName,
                                            jstring secretName, jobject assets, jobject context) {
    char device[256];
    keep(env, inPath, path, sizeof path);
    keep(env, deviceName, device, sizeof device);
    fprintf(stderr, "engine: path %s, device %s\n", path, device);
}

JNIEXPORT void JNICALL FN(T2DViewerTouch)(JNIEnv *env, jclass cls, jint pid, jint action, jint x, jint y) {
    fprintf(stderr, "engine: touch %d action %d at %d,%d\n", pid, action, x, y);
}

JNIEXPORT void JNICALL FN(T2DJavaToCppEvent)(JNIEnv *env, jclass cls, jint event, jstring param) {
    char text[1024];
    keep(env, param, text, sizeof text);
    fprintf(stderr, "engine: event %d %s\n", event, text);
}
