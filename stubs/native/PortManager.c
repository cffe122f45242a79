/*
 * Stand-in for the licence probe, the JNI library PortManager (a host's, not rebuilt).
 * checkOut always answers false: no licence is ever granted.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_torrazo_dspbuilder_portmanager_PortManager_nativeFinalize(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL Java_com_torrazo_dspbuilder_portmanager_PortManager_checkOut(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_torrazo_dspbuilder_portmanager_PortManager_checkIn(JNIEnv *env, jobject self) {}
