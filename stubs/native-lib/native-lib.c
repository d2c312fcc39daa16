/* Stand-in for the app's native-lib: instead of the real (hidden) server addresses it returns
 * addresses built from the Java system property "netpulse.server" (a base URL on this machine).
 * Missing property: empty array / empty string. */
#include <jni.h>
#include <stdio.h>

/* Copies the property into out; returns its length, or -1 if it is missing. */
static int base(JNIEnv *env, char *out, size_t size) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring p = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "netpulse.server"));
    if (p == NULL) return -1;
    const char *s = (*env)->GetStringUTFChars(env, p, NULL);
    int n = snprintf(out, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, p, s);
    return n < (int) size ? n : (int) size - 1;
}

static jobjectArray urls(JNIEnv *env, const char **suffixes, int count) {
    char buf[1024];
    int n = base(env, buf, sizeof buf);
    jobjectArray a = (*env)->NewObjectArray(env, n < 0 ? 0 : count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; n >= 0 && i < count; i++) {
        snprintf(buf + n, sizeof buf - n, "%s", suffixes[i]);
        (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, buf));
    }
    return a;
}

JNIEXPORT jobjectArray JNICALL
Java_com_ixnebex_speedtesttv_services_MonitoringService_getApplicationServerList(JNIEnv *env, jobject self) {
    const char *s[] = {"/api/servers"};
    return urls(env, s, 1);
}

JNIEXPORT jobjectArray JNICALL
Java_com_ixnebex_speedtesttv_services_MonitoringService_getDefaultTestServerList(JNIEnv *env, jobject self) {
    const char *s[] = {"/ts1/", "/ts2/", "/ts3/"};
    return urls(env, s, 3);
}

JNIEXPORT jstring JNICALL
Java_com_ixnebex_speedtesttv_background_ServerConnectionInfoWorker_urlSendLog(JNIEnv *env, jobject self) {
    char buf[1024];
    int n = base(env, buf, sizeof buf);
    if (n >= 0) snprintf(buf + n, sizeof buf - n, "/api/log");
    return (*env)->NewStringUTF(env, n < 0 ? "" : buf);
}
