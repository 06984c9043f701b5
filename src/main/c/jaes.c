/*
 * Natives of com.obteria.jaes.AESEncryptedOutputStream: WinZip AES (AE-1) encryption with
 * OpenSSL's libcrypto. PBKDF2-HMAC-SHA1 (1000 iterations) over password and salt gives the AES
 * key, the HMAC key and the 2-byte password verifier; the data is encrypted with AES in CTR mode
 * (a little-endian counter starting at 1) and an HMAC-SHA1 runs over the encrypted bytes.
 *
 * The Java side keeps an int[1]: element 0 is a handle (index + 1) into the table of contexts
 * kept here, since a pointer does not fit in an int.
 */
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/params.h>
#include "com_obteria_jaes_AESEncryptedOutputStream.h"

#define BLOCK 16
#define ITERATIONS 1000
#define MAC_LENGTH 10

typedef struct {
	EVP_CIPHER_CTX *cipher;
	EVP_MAC_CTX *mac;
	unsigned char counter[BLOCK];
	unsigned char keyStream[BLOCK];
	int keyStreamPos;
} AESContext;

static AESContext **contexts = NULL;
static int contextCount = 0;
static pthread_mutex_t contextsLock = PTHREAD_MUTEX_INITIALIZER;

/* Modes 1, 2, 3 are 128, 192 and 256 bit keys; their salts are half the key length. */
static int keyLength(int mode) { return 8 * (mode + 1); }
static int saltLength(int mode) { return 4 * (mode + 1); }

static int storeContext(AESContext *ctx) {
	int i;
	pthread_mutex_lock(&contextsLock);
	for (i = 0; i < contextCount && contexts[i] != NULL; i++)
		;
	if (i == contextCount) {
		AESContext **grown = realloc(contexts, (contextCount + 16) * sizeof(AESContext *));
		if (grown == NULL) {
			pthread_mutex_unlock(&contextsLock);
			return 0;
		}
		memset(grown + contextCount, 0, 16 * sizeof(AESContext *));
		contexts = grown;
		contextCount += 16;
	}
	contexts[i] = ctx;
	pthread_mutex_unlock(&contextsLock);
	return i + 1;
}

/* Looks the handle in element 0 up; with release set, the slot is emptied. */
static AESContext *getContext(JNIEnv *env, jintArray handleArray, int release) {
	jint handle = 0;
	AESContext *ctx = NULL;
	(*env)->GetIntArrayRegion(env, handleArray, 0, 1, &handle);
	pthread_mutex_lock(&contextsLock);
	if (handle > 0 && handle <= contextCount) {
		ctx = contexts[handle - 1];
		if (release)
			contexts[handle - 1] = NULL;
	}
	pthread_mutex_unlock(&contextsLock);
	if (ctx == NULL)
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "No AES context for this stream");
	return ctx;
}

static void freeContext(AESContext *ctx) {
	EVP_CIPHER_CTX_free(ctx->cipher);
	EVP_MAC_CTX_free(ctx->mac);
	free(ctx);
}

JNIEXPORT jbyteArray JNICALL Java_com_obteria_jaes_AESEncryptedOutputStream_getSalt(JNIEnv *env, jclass cls, jint mode) {
	unsigned char salt[BLOCK];
	int len = saltLength(mode);
	jbyteArray result;
	if (RAND_bytes(salt, len) != 1)
		return NULL;
	result = (*env)->NewByteArray(env, len);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, len, (jbyte *) salt);
	return result;
}

JNIEXPORT jshort JNICALL Java_com_obteria_jaes_AESEncryptedOutputStream_aes_1initialize(JNIEnv *env, jclass cls, jshort mode,
		jbyteArray password, jshort passwordLength, jbyteArray salt, jbyteArray passwordVerifier, jintArray nativeAESContext) {
	int keyLen = keyLength(mode);
	unsigned char derived[2 * 32 + 2] = { 0 };
	jint handle = 0;
	jbyte *passwordBytes = (*env)->GetByteArrayElements(env, password, NULL);
	jbyte *saltBytes = (*env)->GetByteArrayElements(env, salt, NULL);
	int ok = PKCS5_PBKDF2_HMAC_SHA1((const char *) passwordBytes, passwordLength, (unsigned char *) saltBytes,
			(*env)->GetArrayLength(env, salt), ITERATIONS, 2 * keyLen + 2, derived);
	const EVP_CIPHER *cipher = keyLen == 16 ? EVP_aes_128_ecb() : keyLen == 24 ? EVP_aes_192_ecb() : EVP_aes_256_ecb();
	AESContext *ctx = calloc(1, sizeof(AESContext));
	(*env)->ReleaseByteArrayElements(env, password, passwordBytes, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, salt, saltBytes, JNI_ABORT);

	if (ok && ctx != NULL) {
		EVP_MAC *hmac = EVP_MAC_fetch(NULL, "HMAC", NULL);
		OSSL_PARAM params[] = { OSSL_PARAM_construct_utf8_string("digest", "SHA1", 0), OSSL_PARAM_construct_end() };
		ctx->cipher = EVP_CIPHER_CTX_new();
		ctx->mac = hmac ? EVP_MAC_CTX_new(hmac) : NULL;
		EVP_MAC_free(hmac);
		ctx->keyStreamPos = BLOCK;
		ok = ctx->cipher != NULL && ctx->mac != NULL
				&& EVP_EncryptInit_ex(ctx->cipher, cipher, NULL, derived, NULL)
				&& EVP_CIPHER_CTX_set_padding(ctx->cipher, 0)
				&& EVP_MAC_init(ctx->mac, derived + keyLen, keyLen, params);
		if (ok)
			handle = storeContext(ctx);
		if (handle == 0)
			freeContext(ctx);
	}
	(*env)->SetByteArrayRegion(env, passwordVerifier, 0, 2, (jbyte *) derived + 2 * keyLen);
	(*env)->SetIntArrayRegion(env, nativeAESContext, 0, 1, &handle);
	OPENSSL_cleanse(derived, sizeof(derived));
	return handle == 0 ? -1 : 0;
}

JNIEXPORT void JNICALL Java_com_obteria_jaes_AESEncryptedOutputStream_aes_1encrypt(JNIEnv *env, jclass cls, jbyteArray buff,
		jint offset, jint len, jintArray nativeAESContext) {
	AESContext *ctx = getContext(env, nativeAESContext, 0);
	jbyte *data;
	int i, outLen;
	if (ctx == NULL)
		return;
	data = (*env)->GetByteArrayElements(env, buff, NULL);
	for (i = offset; i < offset + len; i++) {
		if (ctx->keyStreamPos == BLOCK) {
			/* Next counter value, little endian */
			int k;
			for (k = 0; k < BLOCK && ++ctx->counter[k] == 0; k++)
				;
			EVP_EncryptUpdate(ctx->cipher, ctx->keyStream, &outLen, ctx->counter, BLOCK);
			ctx->keyStreamPos = 0;
		}
		data[i] ^= ctx->keyStream[ctx->keyStreamPos++];
	}
	EVP_MAC_update(ctx->mac, (unsigned char *) data + offset, len);
	(*env)->ReleaseByteArrayElements(env, buff, data, 0);
}

JNIEXPORT void JNICALL Java_com_obteria_jaes_AESEncryptedOutputStream_aes_1encryptEnd(JNIEnv *env, jclass cls, jbyteArray mac,
		jintArray nativeAESContext) {
	AESContext *ctx = getContext(env, nativeAESContext, 1);
	unsigned char digest[EVP_MAX_MD_SIZE];
	size_t digestLen = 0;
	if (ctx == NULL)
		return;
	EVP_MAC_final(ctx->mac, digest, &digestLen, sizeof(digest));
	(*env)->SetByteArrayRegion(env, mac, 0, MAC_LENGTH, (jbyte *) digest);
	freeContext(ctx);
}
