/*
 * STAND-IN for the patch_tools native library: applay_patch hands on to Debian's bspatch
 * (package bsdiff) and returns its exit status, or -1 when it could not be run.
 */
#include <jni.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_ellafen_bsdiff_tools_PatchTools_applay_1patch(JNIEnv *env, jclass cls,
        jstring oldfile, jstring patchfile, jstring outfile)
{
    const char *oldpath = (*env)->GetStringUTFChars(env, oldfile, NULL);
    const char *patchpath = (*env)->GetStringUTFChars(env, patchfile, NULL);
    const char *outpath = (*env)->GetStringUTFChars(env, outfile, NULL);
    int status = -1;
    pid_t pid = fork();
    if (pid == 0) {
        execlp("bspatch", "bspatch", oldpath, outpath, patchpath, (char *) NULL);
        _exit(127);
    }
    if (pid > 0 && waitpid(pid, &status, 0) == pid)
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    else
        status = -1;
    (*env)->ReleaseStringUTFChars(env, oldfile, oldpath);
    (*env)->ReleaseStringUTFChars(env, patchfile, patchpath);
    (*env)->ReleaseStringUTFChars(env, outfile, outpath);
    return status;
}
