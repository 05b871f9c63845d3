/*
 * Native renderer of CanvasData: turns one frame of palette indices into ARGB pixels.
 * The palette holds 256 entries of R,G,B (768 bytes).
 */
#include <jni.h>

static void render(JNIEnv *env, jintArray bits, jbyteArray pixels, jbyteArray palette,
		jint width, jint height, int layer)
{
	jint *out = (*env)->GetIntArrayElements(env, bits, NULL);
	jbyte *in = (*env)->GetByteArrayElements(env, pixels, NULL);
	jbyte *pal = (*env)->GetByteArrayElements(env, palette, NULL);
	int n = width * height;
	for (int i = 0; i < n; i++) {
		int index = in[i] & 0xff;
		/* Layer B: index 255 (byte -1) is empty and fully transparent */
		if (layer && index == 255) {
			out[i] = 0;
		} else {
			out[i] = (jint) (0xff000000u
					| (unsigned) (pal[index * 3] & 0xff) << 16
					| (unsigned) (pal[index * 3 + 1] & 0xff) << 8
					| (unsigned) (pal[index * 3 + 2] & 0xff));
		}
	}
	(*env)->ReleaseByteArrayElements(env, palette, pal, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, pixels, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, bits, out, 0);
}

JNIEXPORT void JNICALL Java_jp_pelletro_mobileapp_dotpainterfree_CanvasData_UpdataView(JNIEnv *env,
		jclass cls, jintArray bits, jbyteArray pixels, jbyteArray palette, jint width, jint height)
{
	render(env, bits, pixels, palette, width, height, 0);
}

JNIEXPORT void JNICALL Java_jp_pelletro_mobileapp_dotpainterfree_CanvasData_UpdataLayer(JNIEnv *env,
		jclass cls, jintArray bits, jbyteArray pixels, jbyteArray palette, jint width, jint height)
{
	render(env, bits, pixels, palette, width, height, 1);
}
