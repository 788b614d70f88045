/*
 * The native "Effects" library behind NativeFilter.applyWithParams: the black-and-white filters.
 * Pixels are ARGB ints, filtered in place; each keeps its alpha. An id it does not know leaves
 * them as they are.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define OLD_PHOTO 1
#define BLACK_WHITE 31
#define BLACK_WHITE_EMBOSS 32
#define DRAMATIC_BLACK_WHITE 33
#define BLACK_WHITE_COLOR_MIX 34

static int clamp(double v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5);
}

static int red(jint p) { return (p >> 16) & 0xFF; }
static int green(jint p) { return (p >> 8) & 0xFF; }
static int blue(jint p) { return p & 0xFF; }

static double luma(jint p) {
    return 0.299 * red(p) + 0.587 * green(p) + 0.114 * blue(p);
}

static jint argb(jint alphaOf, double r, double g, double b) {
    return (jint) (((unsigned) alphaOf & 0xFF000000u) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b));
}

/* Squared distance from the centre: 0 there, 1 in the corners. */
static double corner(int x, int y, int w, int h) {
    double dx = (x + 0.5) / w * 2 - 1;
    double dy = (y + 0.5) / h * 2 - 1;
    return (dx * dx + dy * dy) / 2;
}

/* Grain in -1..1 that depends on the pixel's position alone. */
static double grain(unsigned k) {
    k ^= k >> 16;
    k *= 0x7feb352dU;
    k ^= k >> 15;
    k *= 0x846ca68bU;
    k ^= k >> 16;
    return (k & 0xFFFF) / 32767.5 - 1;
}

JNIEXPORT void JNICALL Java_br_com_jalsavex_util_filters_NativeFilter_applyWithParams(
        JNIEnv *env, jclass cls, jintArray array, jint w, jint h, jint count, jint effect,
        jdouble param1, jdouble param2, jdouble param3, jint param4, jint param5, jint param6) {
    int n = count < w * h ? count : w * h;
    jint *pix = (*env)->GetIntArrayElements(env, array, NULL);
    double *grey = NULL;
    if (pix == NULL) {
        return;
    }
    if (effect == BLACK_WHITE_EMBOSS) {
        grey = malloc(sizeof(double) * (n > 0 ? n : 1));
        for (int k = 0; k < n; k++) {
            grey[k] = luma(pix[k]);
        }
    }
    for (int k = 0; k < n; k++) {
        int x = k % w, y = k / w;
        jint p = pix[k];
        double v = luma(p);
        switch (effect) {
        case BLACK_WHITE:
            /* The higher the intensity, the darker the mid-tones. */
            v = 255 * pow(v / 255, 1 + 2 * param1);
            pix[k] = argb(p, v, v, v);
            break;
        case OLD_PHOTO: {
            double noise = grain((unsigned) k) * param1 * 255;
            double shade = 1 - param2 * corner(x, y, w, h);
            double r = 0.393 * red(p) + 0.769 * green(p) + 0.189 * blue(p);
            double g = 0.349 * red(p) + 0.686 * green(p) + 0.168 * blue(p);
            double b = 0.272 * red(p) + 0.534 * green(p) + 0.131 * blue(p);
            pix[k] = argb(p, (clamp(r) + noise) * shade, (clamp(g) + noise) * shade, (clamp(b) + noise) * shade);
            break;
        }
        case BLACK_WHITE_EMBOSS: {
            /* The difference with the upper-left neighbour, around mid-grey, hard-light blended
             * with the picture by param1, split at param4. */
            int neighbour = x > 0 && y > 0 ? k - w - 1 : k;
            double e = clamp(128 + grey[k] - grey[neighbour]);
            double hard = e < 128 ? 2 * v * e / 255 : 255 - 2 * (255 - v) * (255 - e) / 255;
            v = e + (hard - e) * param1 >= param4 ? 255 : 0;
            pix[k] = argb(p, v, v, v);
            break;
        }
        case DRAMATIC_BLACK_WHITE:
            v = ((v - 128) * 1.6 + 128) * (1 - param1 * corner(x, y, w, h));
            pix[k] = argb(p, v, v, v);
            break;
        case BLACK_WHITE_COLOR_MIX: {
            /* Toned toward param5 by param1, then the corners fade toward param4 by param2. */
            double t = param2 * corner(x, y, w, h);
            double r = v + (((param5 >> 16) & 0xFF) - v) * param1;
            double g = v + (((param5 >> 8) & 0xFF) - v) * param1;
            double b = v + ((param5 & 0xFF) - v) * param1;
            r += (((param4 >> 16) & 0xFF) - r) * t;
            g += (((param4 >> 8) & 0xFF) - g) * t;
            b += ((param4 & 0xFF) - b) * t;
            pix[k] = argb(p, r, g, b);
            break;
        }
        default:
            break;
        }
    }
    free(grey);
    (*env)->ReleaseIntArrayElements(env, array, pix, 0);
}
