/*
 * Stand-in for the TUTK IOTC SDK's native library libIOTCAPIs.so (vendor, not served): the natives
 * of com.tutk.IOTC.IOTCAPIs that the app calls, handed to the stand-in network (tutk_bridge.h).
 */
#include "tutk_bridge.h"

#define IOTC(name) Java_com_tutk_IOTC_IOTCAPIs_IOTC_1##name

JNIEXPORT jint JNICALL IOTC(Initialize2)(JNIEnv *env, jclass cls, jint port)
FORWARD(Int, "IOTC_Initialize2", "(I)I", port)

JNIEXPORT void JNICALL IOTC(Get_1Version)(JNIEnv *env, jclass cls, jintArray version)
FORWARD_VOID("IOTC_Get_Version", "([I)V", version)

JNIEXPORT void JNICALL IOTC(Set_1Log_1Path)(JNIEnv *env, jclass cls, jstring path, jint size)
FORWARD_VOID("IOTC_Set_Log_Path", "(Ljava/lang/String;I)V", path, size)

JNIEXPORT jint JNICALL IOTC(Get_1SessionID)(JNIEnv *env, jclass cls)
FORWARD(Int, "IOTC_Get_SessionID", "()I")

JNIEXPORT jint JNICALL IOTC(Connect_1ByUID_1Parallel)(JNIEnv *env, jclass cls, jstring uid, jint sid)
FORWARD(Int, "IOTC_Connect_ByUID_Parallel", "(Ljava/lang/String;I)I", uid, sid)

JNIEXPORT jint JNICALL IOTC(Session_1Check)(JNIEnv *env, jclass cls, jint sid, jobject info)
FORWARD(Int, "IOTC_Session_Check", "(ILcom/tutk/IOTC/St_SInfo;)I", sid, info)

JNIEXPORT jint JNICALL IOTC(Connect_1Stop_1BySID)(JNIEnv *env, jclass cls, jint sid)
FORWARD(Int, "IOTC_Connect_Stop_BySID", "(I)I", sid)

JNIEXPORT void JNICALL IOTC(Session_1Close)(JNIEnv *env, jclass cls, jint sid)
FORWARD_VOID("IOTC_Session_Close", "(I)V", sid)

JNIEXPORT jint JNICALL IOTC(Session_1Get_1Free_1Channel)(JNIEnv *env, jclass cls, jint sid)
FORWARD(Int, "IOTC_Session_Get_Free_Channel", "(I)I", sid)

JNIEXPORT jint JNICALL IOTC(Session_1Channel_1OFF)(JNIEnv *env, jclass cls, jint sid, jint channel)
FORWARD(Int, "IOTC_Session_Channel_OFF", "(II)I", sid, channel)

JNIEXPORT jobjectArray JNICALL IOTC(Lan_1Search)(JNIEnv *env, jclass cls, jintArray count, jint timeoutSec)
FORWARD(Object, "IOTC_Lan_Search", "([II)[Lcom/tutk/IOTC/st_LanSearchInfo;", count, timeoutSec)

JNIEXPORT jint JNICALL IOTC(Search_1Device_1Start)(JNIEnv *env, jclass cls, jint timeoutSec, jint maxCount)
FORWARD(Int, "IOTC_Search_Device_Start", "(II)I", timeoutSec, maxCount)

JNIEXPORT jobjectArray JNICALL IOTC(Search_1Device_1Result)(JNIEnv *env, jclass cls, jintArray count, jint maxCount)
FORWARD(Object, "IOTC_Search_Device_Result", "([II)[Lcom/tutk/IOTC/st_SearchDeviceInfo;", count, maxCount)

JNIEXPORT jint JNICALL IOTC(Search_1Device_1Stop)(JNIEnv *env, jclass cls)
FORWARD(Int, "IOTC_Search_Device_Stop", "()I")
