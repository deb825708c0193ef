/*
 * The native side of NET.ixnelix.MumbleLink: Mumble's Link protocol for positional audio.
 * Mumble reads this struct from the shared memory object /MumbleLink.<uid>.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>
#include <wchar.h>

struct LinkedMem {
	uint32_t uiVersion;
	uint32_t uiTick;
	float fAvatarPosition[3];
	float fAvatarFront[3];
	float fAvatarTop[3];
	wchar_t name[256];
	float fCameraPosition[3];
	float fCameraFront[3];
	float fCameraTop[3];
	wchar_t identity[256];
	uint32_t context_len;
	unsigned char context[256];
	wchar_t description[2048];
};

static struct LinkedMem *lm = NULL;

JNIEXPORT void JNICALL Java_NET_ixnelix_MumbleLink_initMumble(JNIEnv *env, jobject self) {
	char memname[64];
	snprintf(memname, sizeof memname, "/MumbleLink.%d", (int) getuid());
	int fd = shm_open(memname, O_RDWR, S_IRUSR | S_IWUSR);
	if (fd < 0) {
		// Mumble is not running yet: create the object with the struct's size.
		fd = shm_open(memname, O_RDWR | O_CREAT, S_IRUSR | S_IWUSR);
		if (fd < 0 || ftruncate(fd, sizeof(struct LinkedMem)) != 0) {
			perror("MumbleLink");
			return;
		}
	}
	void *mem = mmap(NULL, sizeof(struct LinkedMem), PROT_READ | PROT_WRITE, MAP_SHARED, fd, 0);
	close(fd);
	if (mem == MAP_FAILED) {
		perror("MumbleLink");
		return;
	}
	lm = mem;
}

/* Copies a Java string into a wide string of at most size characters, the last one 0. */
static void copyWide(JNIEnv *env, jstring s, wchar_t *to, jsize size) {
	const jsize len = (*env)->GetStringLength(env, s);
	const jchar *chars = (*env)->GetStringChars(env, s, NULL);
	jsize i;
	for (i = 0; i < len && i < size - 1; i++) to[i] = chars[i];
	to[i] = 0;
	(*env)->ReleaseStringChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_NET_ixnelix_MumbleLink_updateMumble(JNIEnv *env, jobject self, jstring charName,
		jfloat posX, jfloat posY, jfloat posZ, jfloat frontX, jfloat frontY, jfloat frontZ,
		jfloat topX, jfloat topY, jstring context) {
	if (lm == NULL) return;
	lm->uiVersion = 2;
	wcsncpy(lm->name, L"WPlus", 256);
	copyWide(env, charName, lm->identity, 256);
	const float position[3] = {posX, posY, posZ}, front[3] = {frontX, frontY, frontZ}, top[3] = {topX, topY, 0};
	memcpy(lm->fAvatarPosition, position, sizeof position);
	memcpy(lm->fAvatarFront, front, sizeof front);
	memcpy(lm->fAvatarTop, top, sizeof top);
	memcpy(lm->fCameraPosition, position, sizeof position);
	memcpy(lm->fCameraFront, front, sizeof front);
	memcpy(lm->fCameraTop, top, sizeof top);
	const char *bytes = (*env)->GetStringUTFChars(env, context, NULL);
	const size_t len = strlen(bytes);
	lm->context_len = len < sizeof lm->context ? len : sizeof lm->context;
	memcpy(lm->context, bytes, lm->context_len);
	(*env)->ReleaseStringUTFChars(env, context, bytes);
	lm->uiTick++;
}

/*
 * Registers the two methods on MumbleLink itself: by name, the JVM would find them only when the
 * library is loaded from MumbleLink's own class loader.
 */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	static JNINativeMethod methods[] = {
		{"initMumble", "()V", Java_NET_ixnelix_MumbleLink_initMumble},
		{"updateMumble", "(Ljava/lang/String;FFFFFFFFLjava/lang/String;)V", Java_NET_ixnelix_MumbleLink_updateMumble},
	};
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	jclass link = (*env)->FindClass(env, "NET/ixnelix/MumbleLink");
	if (link == NULL || (*env)->RegisterNatives(env, link, methods, 2) != 0) (*env)->ExceptionClear(env);
	return JNI_VERSION_1_6;
}
