/*
 * Stand-in for the native engine library libOEAndroid. The real engine is not rebuilt here: this
 * library implements every native that com.Lanberex.OEAndroid.JNI declares and reports each call,
 * with its name and arguments, through android.util.Log under the tag "OEEngine", so that a run
 * shows what reached the engine and a test reads it back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define TAG "OEEngine"

/* Appends one argument to buf; kind is s (String), o (Object), i (int), l (long), f (float). */
static void append_arg(JNIEnv *env, char *buf, size_t size, char kind, va_list *args)
{
	size_t used = strlen(buf);
	switch (kind) {
	case 's': {
		jstring str = va_arg(*args, jstring);
		const char *chars = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
		snprintf(buf + used, size - used, "%s", chars ? chars : "null");
		if (chars)
			(*env)->ReleaseStringUTFChars(env, str, chars);
		break;
	}
	case 'o':
		snprintf(buf + used, size - used, "%s", va_arg(*args, jobject) ? "object" : "null");
		break;
	case 'i':
		snprintf(buf + used, size - used, "%d", (int)va_arg(*args, jint));
		break;
	case 'l':
		snprintf(buf + used, size - used, "%lld", (long long)va_arg(*args, jlong));
		break;
	case 'f':
		snprintf(buf + used, size - used, "%g", va_arg(*args, double));
		break;
	}
}

/* Logs "Name(arg, arg, ...)" with android.util.Log.i, one kind letter per argument. */
static void report(JNIEnv *env, const char *name, const char *kinds, ...)
{
	char buf[4096];
	va_list args;
	snprintf(buf, sizeof(buf), "%s(", name);
	va_start(args, kinds);
	for (const char *k = kinds; *k; k++) {
		if (k != kinds)
			strncat(buf, ", ", sizeof(buf) - strlen(buf) - 1);
		append_arg(env, buf, sizeof(buf), *k, &args);
	}
	va_end(args);
	strncat(buf, ")", sizeof(buf) - strlen(buf) - 1);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, TAG);
	jstring msg = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, log);
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_Lanberex_OEAndroid_JNI_##name

NATIVE(AppCreateApplication)(JNIEnv *env, jclass c) { report(env, "AppCreateApplication", ""); }
NATIVE(AppCreateEngine)(JNIEnv *env, jclass c) { report(env, "AppCreateEngine", ""); }
NATIVE(AppPause)(JNIEnv *env, jclass c) { report(env, "AppPause", ""); }
NATIVE(AppResume)(JNIEnv *env, jclass c) { report(env, "AppResume", ""); }
NATIVE(EngineInit)(JNIEnv *env, jclass c) { report(env, "EngineInit", ""); }
NATIVE(EngineTouchAdd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { report(env, "EngineTouchAdd", "iff", id, (double)x, (double)y); }
NATIVE(EngineTouchMove)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { report(env, "EngineTouchMove", "iff", id, (double)x, (double)y); }
NATIVE(EngineTouchRemove)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { report(env, "EngineTouchRemove", "iff", id, (double)x, (double)y); }
NATIVE(EngineTouchHardwareBackPressed)(JNIEnv *env, jclass c) { report(env, "EngineTouchHardwareBackPressed", ""); }
NATIVE(EngineSetAssetManager)(JNIEnv *env, jclass c, jobject am) { report(env, "EngineSetAssetManager", "o", am); }
NATIVE(EngineSetAPKPath)(JNIEnv *env, jclass c, jstring path) { report(env, "EngineSetAPKPath", "s", path); }
NATIVE(EngineSetVersionString)(JNIEnv *env, jclass c, jstring version) { report(env, "EngineSetVersionString", "s", version); }
NATIVE(EngineSetSaveDataPath)(JNIEnv *env, jclass c, jstring path) { report(env, "EngineSetSaveDataPath", "s", path); }
NATIVE(EngineSetAppInfo)(JNIEnv *env, jclass c, jstring pkg, jstring device, jstring model, jstring os, jstring lang, jint store)
{
	report(env, "EngineSetAppInfo", "sssssi", pkg, device, model, os, lang, store);
}
NATIVE(EngineRendererDrawFrame)(JNIEnv *env, jclass c) { report(env, "EngineRendererDrawFrame", ""); }
NATIVE(EngineRendererSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h) { report(env, "EngineRendererSurfaceChanged", "ii", w, h); }
NATIVE(EngineRendererSurfaceCreated)(JNIEnv *env, jclass c) { report(env, "EngineRendererSurfaceCreated", ""); }
NATIVE(EngineSetExpansionFilePaths)(JNIEnv *env, jclass c, jstring main, jstring patch) { report(env, "EngineSetExpansionFilePaths", "ss", main, patch); }
NATIVE(EngineExpansionChangedState)(JNIEnv *env, jclass c, jint state, jlong total, jlong done) { report(env, "EngineExpansionChangedState", "ill", state, total, done); }
NATIVE(EngineIAPSetProductPortalData)(JNIEnv *env, jclass c, jstring id, jstring title, jstring desc, jstring price, jstring currency)
{
	report(env, "EngineIAPSetProductPortalData", "sssss", id, title, desc, price, currency);
}
NATIVE(EngineIAPSendEvent)(JNIEnv *env, jclass c, jint type, jint result, jstring id) { report(env, "EngineIAPSendEvent", "iis", type, result, id); }
NATIVE(EngineSocialPlayerChanged)(JNIEnv *env, jclass c, jstring uid, jstring name) { report(env, "EngineSocialPlayerChanged", "ss", uid, name); }
NATIVE(EngineSocialSendEvent)(JNIEnv *env, jclass c, jint type) { report(env, "EngineSocialSendEvent", "i", type); }
NATIVE(EngineCommsSendEvent)(JNIEnv *env, jclass c, jint type, jint id, jstring response, jstring protocol, jint status)
{
	report(env, "EngineCommsSendEvent", "iissi", type, id, response, protocol, status);
}
NATIVE(EngineCloudSendEvent)(JNIEnv *env, jclass c, jint type) { report(env, "EngineCloudSendEvent", "i", type); }
