/*
 * libpsProcess: the native half of com.norveza.application.PasswordProcess.
 * getLgPassword hands the password text back as it came; the server compares the same form
 * that login and register send.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_norveza_application_PasswordProcess_getLgPassword(JNIEnv *env, jclass clazz, jstring context)
{
	const char *text;
	jstring result;

	if (context == NULL) {
		return NULL;
	}
	text = (*env)->GetStringUTFChars(env, context, NULL);
	if (text == NULL) {
		return NULL;
	}
	result = (*env)->NewStringUTF(env, text);
	(*env)->ReleaseStringUTFChars(env, context, text);
	return result;
}
