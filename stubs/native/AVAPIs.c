/*
 * Stand-in for the TUTK AV SDK's native library libAVAPIs.so (vendor, not served): the natives of
 * com.tutk.IOTC.AVAPIs that the app calls, handed to the stand-in network (tutk_bridge.h).
 */
#include "tutk_bridge.h"

#define AV(name) Java_com_tutk_IOTC_AVAPIs_##name

JNIEXPORT jint JNICALL AV(avInitialize)(JNIEnv *env, jclass cls, jint max)
FORWARD(Int, "avInitialize", "(I)I", max)

JNIEXPORT jint JNICALL AV(avGetAVApiVer)(JNIEnv *env, jclass cls)
FORWARD(Int, "avGetAVApiVer", "()I")

JNIEXPORT void JNICALL AV(AV_1Set_1Log_1Path)(JNIEnv *env, jclass cls, jstring path, jint size)
FORWARD_VOID("AV_Set_Log_Path", "(Ljava/lang/String;I)V", path, size)

JNIEXPORT jint JNICALL AV(avClientStart2)(JNIEnv *env, jclass cls, jint sid, jstring user, jstring pwd, jint timeout,
		jintArray servType, jint channel, jintArray resend)
FORWARD(Int, "avClientStart2", "(ILjava/lang/String;Ljava/lang/String;I[II[I)I", sid, user, pwd, timeout, servType, channel, resend)

JNIEXPORT jint JNICALL AV(avClientStart)(JNIEnv *env, jclass cls, jint sid, jstring user, jstring pwd, jint timeout,
		jintArray servType, jint channel)
FORWARD(Int, "avClientStart", "(ILjava/lang/String;Ljava/lang/String;I[II)I", sid, user, pwd, timeout, servType, channel)

JNIEXPORT void JNICALL AV(avClientStop)(JNIEnv *env, jclass cls, jint av)
FORWARD_VOID("avClientStop", "(I)V", av)

JNIEXPORT jint JNICALL AV(avSendIOCtrl)(JNIEnv *env, jclass cls, jint av, jint type, jbyteArray data)
FORWARD(Int, "avSendIOCtrl", "(II[B)I", av, type, data)

JNIEXPORT jint JNICALL AV(avRecvIOCtrl)(JNIEnv *env, jclass cls, jint av, jintArray type, jbyteArray buf, jint max, jint timeoutMs)
FORWARD(Int, "avRecvIOCtrl", "(I[I[BII)I", av, type, buf, max, timeoutMs)

JNIEXPORT jint JNICALL AV(avRecvFrameData2)(JNIEnv *env, jclass cls, jint av, jbyteArray buf, jint max, jintArray outSize,
		jintArray expectedSize, jbyteArray info, jint infoMax, jintArray outInfoSize, jintArray frmNo)
FORWARD(Int, "avRecvFrameData2", "(I[BI[I[I[BI[I[I)I", av, buf, max, outSize, expectedSize, info, infoMax, outInfoSize, frmNo)

JNIEXPORT jint JNICALL AV(avCheckAudioBuf)(JNIEnv *env, jclass cls, jint av)
FORWARD(Int, "avCheckAudioBuf", "(I)I", av)

JNIEXPORT jint JNICALL AV(avRecvAudioData)(JNIEnv *env, jclass cls, jint av, jbyteArray buf, jint max, jbyteArray info,
		jint infoMax, jintArray frmNo)
FORWARD(Int, "avRecvAudioData", "(I[BI[BI[I)I", av, buf, max, info, infoMax, frmNo)

JNIEXPORT jint JNICALL AV(avSendAudioData)(JNIEnv *env, jclass cls, jint av, jbyteArray data, jint size, jbyteArray info,
		jint infoSize)
FORWARD(Int, "avSendAudioData", "(I[BI[BI)I", av, data, size, info, infoSize)

JNIEXPORT jint JNICALL AV(avServStart)(JNIEnv *env, jclass cls, jint sid, jstring user, jstring pwd, jint timeout,
		jint servType, jint channel)
FORWARD(Int, "avServStart", "(ILjava/lang/String;Ljava/lang/String;III)I", sid, user, pwd, timeout, servType, channel)

JNIEXPORT void JNICALL AV(avServStop)(JNIEnv *env, jclass cls, jint av)
FORWARD_VOID("avServStop", "(I)V", av)

JNIEXPORT void JNICALL AV(avServExit)(JNIEnv *env, jclass cls, jint sid, jint channel)
FORWARD_VOID("avServExit", "(II)V", sid, channel)
