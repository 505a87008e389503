/* Stand-in for the game's native library (libgame), which the cocos2d-x game builds. The
 * stand-in game has no screen of its own that takes the back key, so it answers 0: not handled. */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_briroza_core_BrirozaCoreActivity_getBackActionInGame(JNIEnv *env, jobject activity)
{
	return 0;
}
