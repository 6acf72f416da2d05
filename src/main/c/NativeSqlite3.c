/*
 * Native part of com.milerel.kclientlibv40.NativeSqlite3.
 *
 * The program asks this library for its hidden seeds by number (1, 3, 4, 5, 101, 102, 103).
 * The seeds of the original build are not part of this code: this rebuilt library holds no
 * secrets and answers every number with an empty string.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_milerel_kclientlibv40_NativeSqlite3_sqlite3MyField1(JNIEnv *env, jclass cls, jint field)
{
	(void) cls;
	(void) field;
	return (*env)->NewStringUTF(env, "");
}
