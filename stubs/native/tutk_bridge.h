/*
 * Shared by IOTCAPIs.c and AVAPIs.c, the stand-ins for the TUTK P2P SDK's native libraries: each
 * native method the app calls is handed to the static Java method of the same name and signature
 * in ipcam.TutkNetwork, the stand-in P2P network with its cameras (stubs/cloud, on the test class
 * path). Without that class the call throws NoClassDefFoundError.
 */
#include <jni.h>

static jclass network(JNIEnv *env, const char *name, const char *sig, jmethodID *method)
{
	jclass c = (*env)->FindClass(env, "ipcam/TutkNetwork");
	if (c == NULL)
		return NULL;
	*method = (*env)->GetStaticMethodID(env, c, name, sig);
	return *method == NULL ? NULL : c;
}

#define FORWARD(Type, name, sig, ...) { jmethodID m; jclass c = network(env, name, sig, &m); \
	return c == NULL ? 0 : (*env)->CallStatic##Type##Method(env, c, m, ##__VA_ARGS__); }

#define FORWARD_VOID(name, sig, ...) { jmethodID m; jclass c = network(env, name, sig, &m); \
	if (c != NULL) (*env)->CallStaticVoidMethod(env, c, m, ##__VA_ARGS__); }
