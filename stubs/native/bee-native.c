/*
 * Stand-in for the native library "bee-native", which is not part of this project.
 * It holds only the native methods the app declares:
 *  - the client secret (AuthActionHelper.getSecret, ApiHelper.getSecret), read from the
 *    system property "bee.clientSecret" (no secret is written here; null when it is unset);
 *  - the book-file reader of FileDecrypt, keyed by file path. The stand-in server sends plain
 *    files, so the bytes of the downloaded file are served as they are: no decoder is written.
 * Built by the Maven build (stubs/build.sh) with the host's gcc into target/native.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>

#define MAX_OPEN_FILES 32

static struct {
    char *path;
    FILE *file;
} open_files[MAX_OPEN_FILES];

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Returns the slot that holds path, or -1; the lock must be held. */
static int find_slot(const char *path) {
    for (int i = 0; i < MAX_OPEN_FILES; i++) {
        if (open_files[i].path != NULL && strcmp(open_files[i].path, path) == 0) {
            return i;
        }
    }
    return -1;
}

static void close_slot(int i) {
    fclose(open_files[i].file);
    free(open_files[i].path);
    open_files[i].path = NULL;
    open_files[i].file = NULL;
}

static jstring client_secret(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "bee.clientSecret");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, name);
}

JNIEXPORT jstring JNICALL
Java_com_zalratec_books_subscribe_AuthActionHelper_getSecret(JNIEnv *env, jclass cls) {
    return client_secret(env);
}

JNIEXPORT jstring JNICALL
Java_com_zalratec_books_api_ApiHelper_getSecret(JNIEnv *env, jclass cls) {
    return client_secret(env);
}

JNIEXPORT jboolean JNICALL
Java_com_zalratec_books_data_book_FileDecrypt_openEncryptedFile(JNIEnv *env, jobject self, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *file = fopen(path, "rb");
    jboolean opened = JNI_FALSE;
    pthread_mutex_lock(&lock);
    int slot = find_slot(path);
    if (slot >= 0) {
        close_slot(slot);
    }
    if (file != NULL) {
        for (int i = 0; i < MAX_OPEN_FILES; i++) {
            if (open_files[i].path == NULL) {
                open_files[i].path = strdup(path);
                open_files[i].file = file;
                opened = JNI_TRUE;
                break;
            }
        }
        if (!opened) {
            fclose(file);
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return opened;
}

JNIEXPORT jlong JNICALL
Java_com_zalratec_books_data_book_FileDecrypt_getDecryptedDataSize(JNIEnv *env, jobject self, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    jlong size = -1;
    pthread_mutex_lock(&lock);
    int slot = find_slot(path);
    if (slot >= 0 && fseeko(open_files[slot].file, 0, SEEK_END) == 0) {
        size = (jlong) ftello(open_files[slot].file);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return size;
}

/* Copies up to cnt bytes of the file, from offset on, to the start of buf; -1 when not open. */
JNIEXPORT jlong JNICALL
Java_com_zalratec_books_data_book_FileDecrypt_getDecryptedData(JNIEnv *env, jobject self, jstring jpath,
        jbyteArray buf, jint offset, jint cnt) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    jlong count = -1;
    jsize capacity = (*env)->GetArrayLength(env, buf);
    if (cnt > capacity) {
        cnt = capacity;
    }
    char *bytes = malloc(cnt > 0 ? (size_t) cnt : 1);
    pthread_mutex_lock(&lock);
    int slot = find_slot(path);
    if (slot >= 0 && bytes != NULL && fseeko(open_files[slot].file, (off_t) offset, SEEK_SET) == 0) {
        count = (jlong) fread(bytes, 1, (size_t) cnt, open_files[slot].file);
    }
    pthread_mutex_unlock(&lock);
    if (count > 0) {
        (*env)->SetByteArrayRegion(env, buf, 0, (jsize) count, (const jbyte *) bytes);
    }
    free(bytes);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return count;
}

JNIEXPORT void JNICALL
Java_com_zalratec_books_data_book_FileDecrypt_closeEncryptedFile(JNIEnv *env, jobject self, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&lock);
    int slot = find_slot(path);
    if (slot >= 0) {
        close_slot(slot);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
}
