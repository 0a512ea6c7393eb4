/*
 * Stand-in for the native library jackpal-androidterm3 behind tuba.tools.shell.Exec: the members the app calls
 * (createSubprocess, waitFor, close, hangupProcessGroup). createSubprocess runs the command in a new session on a
 * pseudo-terminal, as on a device, with the pty's default settings (echo on; Terminal drops the echoed line).
 * The command string is read as a command line: its first word is the program, the other words come before
 * args[1..] (args[0] is the command itself). Where the program is a device path under /system/ that does not
 * exist on this machine (/system/bin/sh, /system/bin/su, /system/xbin/su), the program of the same basename
 * from /bin runs instead, or from the folder named by the Java system property "exec.system" when it holds one:
 * there a test puts the device's su (one that grants or refuses), so the outcome does not depend on this machine.
 * Built by build/resources.sh: gcc -shared -fPIC ... -o target/native/libjackpal-androidterm3.so exec.c -lutil
 */
#include <jni.h>
#include <errno.h>
#include <pty.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

static void throw_io(JNIEnv *env, const char *what)
{
    char message[256];
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    snprintf(message, sizeof message, "%s: %s", what, strerror(errno));
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, message);
}

/* On the JVM the descriptor's number is java.io.FileDescriptor's int field `fd`. */
static jfieldID fd_field(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    return cls == NULL ? NULL : (*env)->GetFieldID(env, cls, "fd", "I");
}

/* Copies a Java string array into a NULL-terminated C array, leaving `skip` slots at the front. */
static char **to_c_array(JNIEnv *env, jobjectArray array, int from, int skip)
{
    int n = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    char **result = calloc(skip + (n > from ? n - from : 0) + 1, sizeof(char *));
    int i, k = skip;
    for (i = from; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, array, i);
        const char *chars;
        if (s == NULL)
            continue;
        chars = (*env)->GetStringUTFChars(env, s, NULL);
        result[k++] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
        (*env)->DeleteLocalRef(env, s);
    }
    return result;
}

static void free_c_array(char **array)
{
    char **p;
    for (p = array; *p != NULL; p++)
        free(*p);
    free(array);
}

/* The Java system property "exec.system" (empty when unset). */
static void system_dir(JNIEnv *env, char *dir, size_t size)
{
    jclass cls = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, cls, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, cls, get, (*env)->NewStringUTF(env, "exec.system"));
    const char *chars;
    dir[0] = '\0';
    if (value == NULL)
        return;
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(dir, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT jobject JNICALL Java_tuba_tools_shell_Exec_createSubprocess(JNIEnv *env, jclass clazz,
        jstring cmd, jobjectArray args, jobjectArray envp, jintArray processId)
{
    const char *chars = (*env)->GetStringUTFChars(env, cmd, NULL);
    char *line = strdup(chars), *word, *save, *program, fallback[4096];
    char *words[64];
    char **argv, **envv;
    int nwords = 0, i, master;
    jint pid;
    jclass cls;
    jobject result;

    (*env)->ReleaseStringUTFChars(env, cmd, chars);
    for (word = strtok_r(line, " \t", &save); word != NULL && nwords < 63; word = strtok_r(NULL, " \t", &save))
        words[nwords++] = word;
    if (nwords == 0) {
        free(line);
        errno = ENOENT;
        throw_io(env, "empty command");
        return NULL;
    }
    argv = to_c_array(env, args, 1, nwords);
    for (i = 0; i < nwords; i++)
        argv[i] = strdup(words[i]);
    envv = to_c_array(env, envp, 0, 0);

    program = argv[0];
    if (strncmp(program, "/system/", 8) == 0 && access(program, F_OK) != 0) {
        const char *name = strrchr(program, '/') + 1;
        char dir[2048];
        system_dir(env, dir, sizeof dir);
        snprintf(fallback, sizeof fallback, "%s/%s", dir, name);
        if (dir[0] == '\0' || access(fallback, X_OK) != 0)
            snprintf(fallback, sizeof fallback, "/bin/%s", name);
        program = fallback;
    }

    pid = forkpty(&master, NULL, NULL, NULL);
    if (pid == 0) {
        sigset_t all;
        sigemptyset(&all);
        sigprocmask(SIG_SETMASK, &all, NULL);
        closefrom(3);
        execve(program, argv, envv);
        write(2, "Error: exec ", 12);
        write(2, program, strlen(program));
        write(2, " failed\r\n", 9);
        _exit(127);
    }
    free_c_array(argv);
    free_c_array(envv);
    free(line);
    if (pid < 0) {
        throw_io(env, "forkpty");
        return NULL;
    }

    (*env)->SetIntArrayRegion(env, processId, 0, 1, &pid);
    cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    if (cls == NULL)
        return NULL;
    result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (result != NULL)
        (*env)->SetIntField(env, result, fd_field(env), master);
    return result;
}

/* Waits for the process to end: its exit status, or 128 + the signal that ended it. */
JNIEXPORT jint JNICALL Java_tuba_tools_shell_Exec_waitFor(JNIEnv *env, jclass clazz, jint processId)
{
    int status;
    while (waitpid(processId, &status, 0) < 0) {
        if (errno != EINTR)
            return -1;
    }
    if (WIFEXITED(status))
        return WEXITSTATUS(status);
    if (WIFSIGNALED(status))
        return 128 + WTERMSIG(status);
    return 0;
}

/* Closes the descriptor and marks the FileDescriptor invalid, so the streams over it do not close it again. */
JNIEXPORT void JNICALL Java_tuba_tools_shell_Exec_close(JNIEnv *env, jclass clazz, jobject fileDescriptor)
{
    jfieldID field = fd_field(env);
    int fd;
    if (field == NULL || fileDescriptor == NULL)
        return;
    fd = (*env)->GetIntField(env, fileDescriptor, field);
    if (fd >= 0) {
        close(fd);
        (*env)->SetIntField(env, fileDescriptor, field, -1);
    }
}

/* The subprocess leads its own session and process group, so its pid names the group. */
JNIEXPORT void JNICALL Java_tuba_tools_shell_Exec_hangupProcessGroup(JNIEnv *env, jclass clazz, jint processId)
{
    kill(-processId, SIGHUP);
}
