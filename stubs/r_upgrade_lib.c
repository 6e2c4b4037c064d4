/* Stand-in for the native library r_upgrade_lib, which can't be had: RUpgradeLib's JNI functions,
 * handing the bsdiff patch on to Debian's bspatch. */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jstring JNICALL Java_com_example_r_1upgrade_1lib_RUpgradeLib_stringFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "r_upgrade_lib stand-in");
}

JNIEXPORT void JNICALL Java_com_example_r_1upgrade_1lib_RUpgradeLib_mixinPatch(JNIEnv *env, jobject self,
        jstring oldApk, jstring patch, jstring newApk) {
    jstring paths[] = {oldApk, newApk, patch};
    char *argv[5] = {"bspatch"};
    pid_t pid;
    int i, status = -1;
    for (i = 0; i < 3; i++) argv[i + 1] = (char *) (*env)->GetStringUTFChars(env, paths[i], 0);
    if (!posix_spawnp(&pid, "bspatch", 0, 0, argv, environ)) waitpid(pid, &status, 0);
    for (i = 0; i < 3; i++) (*env)->ReleaseStringUTFChars(env, paths[i], argv[i + 1]);
    if (status) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "bspatch failed");
}
