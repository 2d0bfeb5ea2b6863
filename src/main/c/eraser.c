/*
 * Native image routines of com.ixdator.android.eraser.EraserActivity (library "eraser").
 * Pixels are Java ints in ARGB order as Bitmap.getPixels gives them.
 */
#include <jni.h>
#include <stdlib.h>

#define ALPHA(c) (((unsigned int)(c) >> 24) & 0xFF)
#define RED(c)   (((c) >> 16) & 0xFF)
#define GREEN(c) (((c) >> 8) & 0xFF)
#define BLUE(c)  ((c) & 0xFF)

/* Largest difference of the red, green and blue channels of two colours (0..255). */
static int colour_distance(jint a, jint b)
{
    int dr = abs(RED(a) - RED(b));
    int dg = abs(GREEN(a) - GREEN(b));
    int db = abs(BLUE(a) - BLUE(b));
    int d = dr > dg ? dr : dg;
    return d > db ? d : db;
}

/* The 4-connected neighbours of pixel p inside the image; returns how many. */
static int neighbours4(int p, int width, int height, int *out)
{
    int x = p % width;
    int y = p / width;
    int count = 0;
    if (x > 0) out[count++] = p - 1;
    if (x < width - 1) out[count++] = p + 1;
    if (y > 0) out[count++] = p - width;
    if (y < height - 1) out[count++] = p + width;
    return count;
}

/*
 * Clears (alpha 0) every pixel 4-connected to the seed whose colour is within the tolerance of
 * the seed's colour. The tolerance (the auto threshold, 0..50) is a percentage of the channel
 * range: a channel may differ by up to tolerance * 255 / 100. Transparent pixels stop the fill.
 */
JNIEXPORT void JNICALL
Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(JNIEnv *env, jobject thiz,
        jintArray pixelArray, jint width, jint height, jint seedIndex, jint tolerance)
{
    int n = width * height;
    if (n <= 0 || seedIndex < 0 || seedIndex >= n) {
        return;
    }
    jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
    jint seed = pixels[seedIndex];
    if (ALPHA(seed) == 0) {
        (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, JNI_ABORT);
        return;
    }
    int *stack = (int *) malloc(sizeof(int) * n);
    int top = 0;

    /* A pixel is cleared when it is pushed, so it is never pushed twice. */
    pixels[seedIndex] = 0;
    stack[top++] = seedIndex;
    while (top > 0) {
        int p = stack[--top];
        int neighbours[4];
        int count = neighbours4(p, width, height, neighbours);
        for (int k = 0; k < count; k++) {
            int q = neighbours[k];
            jint c = pixels[q];
            if (ALPHA(c) != 0 && colour_distance(c, seed) * 100 <= tolerance * 255) {
                pixels[q] = 0;
                stack[top++] = q;
            }
        }
    }
    free(stack);
    (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
}

#define UNLABELLED 0
#define KEEP       1
#define REMOVE     2
#define LEVELS     256

/*
 * Marker-driven watershed (priority flood over the colour gradient). Marker pixels: blue = keep,
 * red = remove, transparent = unmarked. Only visible image pixels take part. The marks grow
 * outwards, lowest gradient first, until every visible pixel they reach has a label; visible
 * pixels that no mark reaches (separated by transparency) count as removed. Removed pixels become
 * transparent in img. Returns false, leaving img as it is, without at least one keep and one remove
 * mark on visible pixels.
 */
JNIEXPORT jboolean JNICALL
Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(JNIEnv *env, jobject thiz,
        jintArray imgArray, jintArray markerArray, jint width, jint height)
{
    int n = width * height;
    if (n <= 0) {
        return JNI_FALSE;
    }
    jint *img = (*env)->GetIntArrayElements(env, imgArray, NULL);
    jint *marker = (*env)->GetIntArrayElements(env, markerArray, NULL);

    unsigned char *label = (unsigned char *) calloc(n, 1);
    int keepCount = 0, removeCount = 0;
    for (int i = 0; i < n; i++) {
        jint m = marker[i];
        if (ALPHA(img[i]) == 0 || ALPHA(m) == 0) {
            continue;
        }
        if (BLUE(m) > RED(m)) {
            label[i] = KEEP;
            keepCount++;
        } else if (RED(m) > BLUE(m)) {
            label[i] = REMOVE;
            removeCount++;
        }
    }
    (*env)->ReleaseIntArrayElements(env, markerArray, marker, JNI_ABORT);
    if (keepCount == 0 || removeCount == 0) {
        free(label);
        (*env)->ReleaseIntArrayElements(env, imgArray, img, JNI_ABORT);
        return JNI_FALSE;
    }

    /* Gradient: the largest colour difference to a visible 4-neighbour. */
    unsigned char *gradient = (unsigned char *) calloc(n, 1);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            int p = y * width + x;
            if (ALPHA(img[p]) == 0) continue;
            int g = 0, d;
            if (x < width - 1 && ALPHA(img[p + 1]) != 0) {
                d = colour_distance(img[p], img[p + 1]);
                if (d > g) g = d;
            }
            if (x > 0 && ALPHA(img[p - 1]) != 0) {
                d = colour_distance(img[p], img[p - 1]);
                if (d > g) g = d;
            }
            if (y < height - 1 && ALPHA(img[p + width]) != 0) {
                d = colour_distance(img[p], img[p + width]);
                if (d > g) g = d;
            }
            if (y > 0 && ALPHA(img[p - width]) != 0) {
                d = colour_distance(img[p], img[p - width]);
                if (d > g) g = d;
            }
            gradient[p] = (unsigned char) g;
        }
    }

    /* Bucket queue: one FIFO list per gradient level; each pixel enters once. */
    int head[LEVELS], tail[LEVELS];
    for (int l = 0; l < LEVELS; l++) head[l] = tail[l] = -1;
    int *next = (int *) malloc(sizeof(int) * n);
#define PUSH(p, level) do { int lv_ = (level); next[(p)] = -1; \
        if (tail[lv_] < 0) head[lv_] = (p); else next[tail[lv_]] = (p); tail[lv_] = (p); } while (0)

    for (int i = 0; i < n; i++) {
        if (label[i] != UNLABELLED) PUSH(i, gradient[i]);
    }
    for (int level = 0; level < LEVELS; level++) {
        while (head[level] >= 0) {
            int p = head[level];
            head[level] = next[p];
            if (head[level] < 0) tail[level] = -1;
            int neighbours[4];
            int count = neighbours4(p, width, height, neighbours);
            for (int k = 0; k < count; k++) {
                int q = neighbours[k];
                if (label[q] != UNLABELLED || ALPHA(img[q]) == 0) continue;
                label[q] = label[p];
                PUSH(q, gradient[q] > level ? gradient[q] : level);
            }
        }
    }
#undef PUSH

    for (int i = 0; i < n; i++) {
        if (ALPHA(img[i]) != 0 && label[i] != KEEP) {
            img[i] = 0;
        }
    }
    free(next);
    free(gradient);
    free(label);
    (*env)->ReleaseIntArrayElements(env, imgArray, img, 0);
    return JNI_TRUE;
}
