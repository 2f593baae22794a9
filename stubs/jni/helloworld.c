/*
 * A plain stand-in for the native game (the Cocos2d-x library helloworld, not rebuilt here) that
 * ApplicationDemo loads: its nine native methods, through which the screen calls the game back.
 * Each one records its call by printing it on System.out, e.g. "helloworld: downFinish(1)";
 * inputTextFinish returns the text of the points it was given, "<issuccee>:<code>".
 * The Maven build compiles it with gcc into target/native/libhelloworld.so (see the pom).
 */
#include <jni.h>
#include <stdio.h>

/* prints "helloworld: <call>" on System.out */
static void record(JNIEnv *env, const char *call)
{
	char line[1024];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	snprintf(line, sizeof line, "helloworld: %s", call);
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_videoFinish(JNIEnv *env, jobject self, jint code)
{
	char call[64];
	snprintf(call, sizeof call, "videoFinish(%d)", (int) code);
	record(env, call);
}

JNIEXPORT void JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_blogShareFinish(JNIEnv *env, jobject self,
		jboolean isSuccess, jstring blogName, jstring time, jstring blogNickName)
{
	char call[960];
	const char *name = (*env)->GetStringUTFChars(env, blogName, NULL);
	const char *at = (*env)->GetStringUTFChars(env, time, NULL);
	const char *nick = (*env)->GetStringUTFChars(env, blogNickName, NULL);
	snprintf(call, sizeof call, "blogShareFinish(%s, %s, %s, %s)", isSuccess ? "true" : "false", name, at, nick);
	(*env)->ReleaseStringUTFChars(env, blogName, name);
	(*env)->ReleaseStringUTFChars(env, time, at);
	(*env)->ReleaseStringUTFChars(env, blogNickName, nick);
	record(env, call);
}

JNIEXPORT void JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_intJniEnv(JNIEnv *env, jobject self)
{
	record(env, "intJniEnv()");
}

JNIEXPORT void JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_downFinish(JNIEnv *env, jobject self, jint result)
{
	char call[64];
	snprintf(call, sizeof call, "downFinish(%d)", (int) result);
	record(env, call);
}

JNIEXPORT void JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_downFail(JNIEnv *env, jobject self)
{
	record(env, "downFail()");
}

JNIEXPORT jstring JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_inputTextFinish(JNIEnv *env, jobject self,
		jint issuccee, jint code)
{
	char call[64];
	char points[32];
	snprintf(call, sizeof call, "inputTextFinish(%d, %d)", (int) issuccee, (int) code);
	record(env, call);
	snprintf(points, sizeof points, "%d:%d", (int) issuccee, (int) code);
	return (*env)->NewStringUTF(env, points);
}

JNIEXPORT void JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_sendCdr(JNIEnv *env, jobject self)
{
	record(env, "sendCdr()");
}

JNIEXPORT void JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_dialogStop(JNIEnv *env, jobject self, jint issuccee)
{
	char call[64];
	snprintf(call, sizeof call, "dialogStop(%d)", (int) issuccee);
	record(env, call);
}

JNIEXPORT void JNICALL Java_com_zalsalin_questionnaire_ApplicationDemo_downAppSize(JNIEnv *env, jobject self,
		jint size, jint type)
{
	char call[64];
	snprintf(call, sizeof call, "downAppSize(%d, %d)", (int) size, (int) type);
	record(env, call);
}
