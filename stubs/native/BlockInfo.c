/*
 * Stand-in for Simulink's S-function side, the JNI library BlockInfo (native methods of
 * simulation/Block). Its functions do nothing and answer defaults, so that the Java side runs.
 */
#include <jni.h>

#define BLOCK(name) Java_com_torrazo_dspbuilder_simulation_Block_##name

JNIEXPORT void JNICALL BLOCK(nativeDispose)(JNIEnv *e, jobject b) {}
JNIEXPORT jint JNICALL BLOCK(setupCSide)(JNIEnv *e, jobject b, jstring name, jint params, jint ins, jint outs, jint extras, jboolean comb) { return 0; }
JNIEXPORT void JNICALL BLOCK(setupCSideParameters)(JNIEnv *e, jobject b, jobjectArray values) {}
JNIEXPORT void JNICALL BLOCK(setupCSideModel)(JNIEnv *e, jobject b, jstring lib, jstring model, jstring dir) {}
JNIEXPORT void JNICALL BLOCK(addCSideStaticPort)(JNIEnv *e, jobject b, jobject dir, jint index, jboolean complex, jboolean delayed, jboolean wire, jstring refType, jdouble sampleTime, jboolean doubleOverride, jboolean log) {}
JNIEXPORT void JNICALL BLOCK(addCSideStaticPortExtraInfo)(JNIEnv *e, jobject b, jobject dir, jint index, jint bwl, jint bwr, jboolean sign, jboolean doubleOverride) {}
JNIEXPORT void JNICALL BLOCK(addCSidePort)(JNIEnv *e, jobject b, jobject dir, jint index, jint bwl, jint bwr, jboolean sign, jstring refType, jdouble sampleTime, jobject overflow, jobject quantization, jboolean doubleOverride, jboolean log) {}
JNIEXPORT void JNICALL BLOCK(storeDynamicParam)(JNIEnv *e, jobject b, jstring name, jstring value) {}
JNIEXPORT void JNICALL BLOCK(setCSideError)(JNIEnv *e, jobject b, jstring block, jstring error) {}
JNIEXPORT void JNICALL BLOCK(rename)(JNIEnv *e, jobject b, jstring path) {}
JNIEXPORT void JNICALL BLOCK(removeCSide)(JNIEnv *e, jobject b, jstring block) {}
JNIEXPORT void JNICALL BLOCK(setupConnectivity)(JNIEnv *e, jobject b, jstring model) {}
JNIEXPORT jint JNICALL BLOCK(executeMScriptForBlock)(JNIEnv *e, jobject b, jstring function) { return 0; }
JNIEXPORT void JNICALL BLOCK(showErrorDialog)(JNIEnv *e, jobject b, jstring title, jstring message) {}
