/*
 * Stand-in for the NexCameraBridge native library: the game engine's camera bridge and rendering
 * plugin, which can't be had here. It records and prints each call it receives and renders
 * nothing.
 */
#include <jni.h>
#include <stdio.h>

static int dewarpAppliedCount = 0;
static int textureWidth = 0;
static int textureHeight = 0;

JNIEXPORT void JNICALL Java_com_lanleria_nexcamera_NexCamera_DewarpApplied(JNIEnv *env, jclass clazz) {
    dewarpAppliedCount++;
    fprintf(stderr, "NexCameraBridge: DewarpApplied (%d)\n", dewarpAppliedCount);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_lanleria_nexcamera_utils_RenderingPlugin_setNativeSurfaceTextureSize(
        JNIEnv *env, jclass clazz, jint width, jint height) {
    textureWidth = width;
    textureHeight = height;
    fprintf(stderr, "NexCameraBridge: setNativeSurfaceTextureSize %dx%d\n", textureWidth, textureHeight);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_lanleria_nexcamera_utils_RenderingPlugin_releaseNativeSurfaceTexture(
        JNIEnv *env, jclass clazz) {
    fprintf(stderr, "NexCameraBridge: releaseNativeSurfaceTexture (was %dx%d)\n", textureWidth, textureHeight);
    textureWidth = 0;
    textureHeight = 0;
    fflush(stderr);
}
