/*
 * Stand-in for libziven-jni: the native half of com.obvetec.scsdk.util.Utils. It returns the
 * passwords of the keystores made for the stand-in cloud (res/raw/ca and mqttca: getCa;
 * res/raw/mqttclient: getClient), not those of any other keystore.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_obvetec_scsdk_util_Utils_getCa(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "standin-ca");
}

JNIEXPORT jstring JNICALL Java_com_obvetec_scsdk_util_Utils_getClient(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "standin-client");
}
