/* Stand-in for the app's native-lib: getAllCoords reads plain coordinate rows
 * "distance,lat,lng,elevation;distance,lat,lng,elevation;..." into double[rows][4]. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jobjectArray JNICALL
Java_com_ellelor_hsa_1library_library_NativeLibraryJniInterfaces_getAllCoords(JNIEnv *env, jclass cls, jstring coordinates)
{
    jclass rowClass = (*env)->FindClass(env, "[D");
    if (coordinates == NULL) return (*env)->NewObjectArray(env, 0, rowClass, NULL);
    const char *text = (*env)->GetStringUTFChars(env, coordinates, NULL);
    char *copy = strdup(text);
    (*env)->ReleaseStringUTFChars(env, coordinates, text);

    jsize count = 0, capacity = 64;
    jdouble *values = malloc(sizeof(jdouble) * 4 * capacity);
    char *save = NULL;
    for (char *row = strtok_r(copy, ";", &save); row != NULL; row = strtok_r(NULL, ";", &save)) {
        jdouble v[4] = {0, 0, 0, 0};
        char *p = row;
        int n = 0;
        while (n < 4 && *p) {
            char *end;
            v[n] = strtod(p, &end);
            if (end == p) break;
            n++;
            p = end;
            while (*p == ',' || *p == ' ' || *p == '\n' || *p == '\r' || *p == '\t') p++;
        }
        if (n < 4) continue;
        if (count == capacity) values = realloc(values, sizeof(jdouble) * 4 * (capacity *= 2));
        memcpy(values + 4 * count++, v, sizeof v);
    }
    free(copy);

    jobjectArray rows = (*env)->NewObjectArray(env, count, rowClass, NULL);
    for (jsize i = 0; i < count; i++) {
        jdoubleArray r = (*env)->NewDoubleArray(env, 4);
        (*env)->SetDoubleArrayRegion(env, r, 0, 4, values + 4 * i);
        (*env)->SetObjectArrayElement(env, rows, i, r);
        (*env)->DeleteLocalRef(env, r);
    }
    free(values);
    return rows;
}
