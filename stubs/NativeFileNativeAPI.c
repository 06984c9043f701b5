/*
 * Stand-in for the Win32 file API behind com.obteria.nativefile.NativeFileNativeAPI, for machines
 * without Windows: the natives that NativeFile calls, done with POSIX calls. It is not the
 * Windows library.
 *
 * The handle is the file descriptor. A handle whose share mode lacks FILE_SHARE_WRITE takes a
 * non-blocking flock (exclusive with GENERIC_WRITE access, shared otherwise), so a second such
 * handle on a file held by another fails as it would on Windows. LockFile and UnlockFile are
 * not here: nothing calls them.
 */
#include <fcntl.h>
#include <unistd.h>
#include <sys/file.h>
#include "com_obteria_nativefile_NativeFileNativeAPI.h"

#define API(name) JNICALL Java_com_obteria_nativefile_NativeFileNativeAPI_##name

JNIEXPORT jint API(CreateFile)(JNIEnv *env, jclass cls, jstring fileName, jint access, jint shareMode, jbyteArray security,
		jint disposition, jint flags, jint templateFile) {
	int readable = (access & com_obteria_nativefile_NativeFileNativeAPI_GENERIC_READ) != 0;
	int writable = (access & com_obteria_nativefile_NativeFileNativeAPI_GENERIC_WRITE) != 0;
	int mode = readable && writable ? O_RDWR : writable ? O_WRONLY : O_RDONLY;
	int truncate = 0;
	const char *path;
	int fd;

	switch (disposition) {
	case com_obteria_nativefile_NativeFileNativeAPI_CREATE_ALWAYS: mode |= O_CREAT; truncate = 1; break;
	case com_obteria_nativefile_NativeFileNativeAPI_CREATE_NEW: mode |= O_CREAT | O_EXCL; break;
	case com_obteria_nativefile_NativeFileNativeAPI_OPEN_ALWAYS: mode |= O_CREAT; break;
	case com_obteria_nativefile_NativeFileNativeAPI_TRUNCATE_EXISTING: truncate = 1; break;
	}

	path = (*env)->GetStringUTFChars(env, fileName, NULL);
	fd = open(path, mode, 0666);
	(*env)->ReleaseStringUTFChars(env, fileName, path);
	if (fd == -1)
		return com_obteria_nativefile_NativeFileNativeAPI_INVALID_HANDLE_VALUE;

	/* The share check comes before truncation, so a file held by another is left as it is. */
	if ((!(shareMode & com_obteria_nativefile_NativeFileNativeAPI_FILE_SHARE_WRITE)
			&& flock(fd, (writable ? LOCK_EX : LOCK_SH) | LOCK_NB) != 0)
			|| (truncate && ftruncate(fd, 0) != 0)) {
		close(fd);
		return com_obteria_nativefile_NativeFileNativeAPI_INVALID_HANDLE_VALUE;
	}
	return fd;
}

JNIEXPORT jint API(ReadFile)(JNIEnv *env, jclass cls, jint handle, jbyteArray buffer, jint bytesToRead, jintArray bytesRead,
		jbyteArray overlapped) {
	jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
	jint count = (jint) read(handle, data, bytesToRead);
	(*env)->ReleaseByteArrayElements(env, buffer, data, 0);
	if (count < 0)
		return 0;
	(*env)->SetIntArrayRegion(env, bytesRead, 0, 1, &count);
	return 1;
}

JNIEXPORT jint API(WriteFile)(JNIEnv *env, jclass cls, jint handle, jbyteArray buffer, jint bytesToWrite, jintArray bytesWritten,
		jbyteArray overlapped) {
	jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
	jint count = 0;
	ssize_t n = 0;
	while (count < bytesToWrite && (n = write(handle, data + count, bytesToWrite - count)) > 0)
		count += n;
	(*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
	(*env)->SetIntArrayRegion(env, bytesWritten, 0, 1, &count);
	return n < 0 ? 0 : 1;
}

JNIEXPORT jint API(SetFilePointer)(JNIEnv *env, jclass cls, jint handle, jint distanceToMove, jintArray distanceToMoveHigh,
		jint moveMethod) {
	int whence = moveMethod == com_obteria_nativefile_NativeFileNativeAPI_FILE_CURRENT ? SEEK_CUR
			: moveMethod == com_obteria_nativefile_NativeFileNativeAPI_FILE_END ? SEEK_END : SEEK_SET;
	off_t distance = distanceToMove;
	off_t position;
	jint high;
	if (distanceToMoveHigh != NULL) {
		(*env)->GetIntArrayRegion(env, distanceToMoveHigh, 0, 1, &high);
		distance = (off_t) (((unsigned long long) (unsigned int) high << 32) | (unsigned int) distanceToMove);
	}
	position = lseek(handle, distance, whence);
	if (position == (off_t) -1)
		return com_obteria_nativefile_NativeFileNativeAPI_INVALID_SET_FILE_POINTER;
	if (distanceToMoveHigh != NULL) {
		high = (jint) (position >> 32);
		(*env)->SetIntArrayRegion(env, distanceToMoveHigh, 0, 1, &high);
	}
	return (jint) position;
}

JNIEXPORT jint API(SetEndOfFile)(JNIEnv *env, jclass cls, jint handle) {
	off_t position = lseek(handle, 0, SEEK_CUR);
	return position != (off_t) -1 && ftruncate(handle, position) == 0;
}

JNIEXPORT jint API(CloseHandle)(JNIEnv *env, jclass cls, jint handle) {
	return close(handle) == 0;
}
