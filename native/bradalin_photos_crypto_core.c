/*
 * The app's crypto core behind uniffi.bradalin_photos_crypto_core: Argon2id password keys,
 * XChaCha20-Poly1305 for metadata, photos, blobs and wrapped keys, keyed BLAKE2b subkeys and
 * digests. Keys, nonces and ciphertexts cross as standard Base64 with padding.
 */
#include "uniffi_rt.h"
#include <argon2.h>
#include <stdarg.h>

UNIFFI_RUNTIME_SYMBOLS(bradalin_photos_crypto_core)
UNIFFI_RUST_FUTURE_SYMBOLS(bradalin_photos_crypto_core)

#define CHECKSUM(NAME, VALUE) \
    uint16_t uniffi_bradalin_photos_crypto_core_checksum_func_##NAME(void) { return VALUE; }
CHECKSUM(create_account_keys, 62854)
CHECKSUM(create_account_keys_with_kdf, 44574)
CHECKSUM(decrypt_metadata, 4675)
CHECKSUM(decrypt_photo, 37399)
CHECKSUM(decrypt_photo_blob, 60415)
CHECKSUM(derive_login_key, 64830)
CHECKSUM(derive_media_key, 34905)
CHECKSUM(derive_photo_key, 21222)
CHECKSUM(encrypt_metadata, 65461)
CHECKSUM(encrypt_photo, 37639)
CHECKSUM(encrypt_photo_blob, 39740)
CHECKSUM(generate_vault_key, 55295)
CHECKSUM(media_digest, 14628)
CHECKSUM(unlock_master_key, 63392)
CHECKSUM(unlock_master_key_with_recovery_phrase, 18688)
CHECKSUM(unwrap_key_with_raw_key, 62196)
CHECKSUM(wrap_key_with_raw_key, 39)
CHECKSUM(wrap_master_key_for_password, 24460)

/* CryptoCoreError variants, numbered as FfiConverterTypeCryptoCoreError reads them. */
enum {
    INVALID_BASE64 = 1, INVALID_LENGTH, INVALID_KDF_PARAMS, INVALID_CONTENT_ID,
    KEY_DERIVATION_FAILED, ENCRYPTION_FAILED, DECRYPTION_FAILED, INVALID_RECOVERY_PHRASE
};

#define KEY_LEN 32
#define NONCE_LEN crypto_aead_xchacha20poly1305_ietf_NPUBBYTES
#define TAG_LEN crypto_aead_xchacha20poly1305_ietf_ABYTES
#define DEFAULT_MEM_KIB 19456
#define DEFAULT_ITERS 2
#define DEFAULT_PARALLELISM 1
#define SALT_LEN 32

static const RustBuffer NO_RESULT = { 0, 0, NULL };

__attribute__((constructor)) static void init_sodium(void) { if (sodium_init() < 0) abort(); }

typedef struct KdfParams {
    char *kek_salt;
    uint32_t mem_kib, iters, parallelism;
} KdfParams;

/* A KdfParams record argument (salt string, then three u32); the buffer is freed. */
static int take_kdf(RustBuffer b, KdfParams *k) {
    RbReader r;
    rbr_init(&r, b);
    k->kek_salt = (char *) rbr_bytes(&r, NULL);
    k->mem_kib = rbr_u32(&r);
    k->iters = rbr_u32(&r);
    k->parallelism = rbr_u32(&r);
    int ok = r.ok && r.pos == r.len;
    rb_free(b);
    return ok;
}

/* A top-level ByteArray argument (i32 length + bytes) copied out; the buffer is freed. */
static uint8_t *take_bytes(RustBuffer b, size_t *n) {
    RbReader r;
    rbr_init(&r, b);
    uint8_t *d = rbr_bytes(&r, n);
    if (d && r.pos != r.len) { free_secret(d, *n + 1); d = NULL; }
    rb_free(b);
    return d;
}

/* A ByteArray result: i32 length + bytes. */
static RustBuffer bytes_result(const uint8_t *p, size_t n) {
    RbWriter w;
    rbw_init(&w);
    rbw_bytes(&w, p, n);
    return w.buf;
}

/* Decodes padded standard Base64 into a new buffer; sets InvalidBase64 on failure. */
static uint8_t *b64_decode(RustCallStatus *st, const char *s, size_t *n) {
    size_t cap = strlen(s) / 4 * 3 + 1;
    uint8_t *d = malloc(cap);
    if (sodium_base642bin(d, cap, s, strlen(s), NULL, n, NULL, sodium_base64_VARIANT_ORIGINAL) != 0) {
        free_secret(d, cap);
        set_error(st, INVALID_BASE64, "invalid base64");
        return NULL;
    }
    return d;
}

/* Decodes Base64 that must hold exactly len bytes into out. */
static int b64_decode_exact(RustCallStatus *st, const char *s, uint8_t *out, size_t len, const char *what) {
    size_t n;
    uint8_t *d = b64_decode(st, s, &n);
    if (!d) return 0;
    int ok = n == len;
    if (ok) memcpy(out, d, len);
    else set_error(st, INVALID_LENGTH, what);
    free_secret(d, n);
    return ok;
}

static char *b64_encode(const uint8_t *p, size_t n) {
    size_t cap = sodium_base64_ENCODED_LEN(n, sodium_base64_VARIANT_ORIGINAL);
    char *s = malloc(cap);
    sodium_bin2base64(s, cap, p, n, sodium_base64_VARIANT_ORIGINAL);
    return s;
}

/* A top-level String result holding Base64 of p. */
static RustBuffer b64_result(const uint8_t *p, size_t n) {
    char *s = b64_encode(p, n);
    RustBuffer b = rb_string(s);
    free_secret(s, strlen(s));
    return b;
}

/* A subkey: BLAKE2b-256 keyed with key over label, a zero byte and extra. */
static void subkey(uint8_t out[KEY_LEN], const uint8_t key[KEY_LEN], const char *label,
                   const uint8_t *extra, size_t extra_len) {
    crypto_generichash_state s;
    crypto_generichash_init(&s, key, key ? KEY_LEN : 0, KEY_LEN);
    crypto_generichash_update(&s, (const uint8_t *) label, strlen(label) + 1);
    if (extra_len) crypto_generichash_update(&s, extra, extra_len);
    crypto_generichash_final(&s, out, KEY_LEN);
    sodium_memzero(&s, sizeof s);
}

static void photo_key(uint8_t out[KEY_LEN], const uint8_t master[KEY_LEN], const char *content_id) {
    uint8_t media[KEY_LEN];
    subkey(media, master, "media", NULL, 0);
    subkey(out, media, "photo", (const uint8_t *) content_id, strlen(content_id));
    sodium_memzero(media, sizeof media);
}

/* Encrypts m under key with a fresh random nonce; the ciphertext (m + tag) goes to a new buffer. */
static uint8_t *seal(const uint8_t key[KEY_LEN], const uint8_t *m, size_t mlen, uint8_t nonce[NONCE_LEN],
                     size_t *clen) {
    uint8_t *c = malloc(mlen + TAG_LEN);
    unsigned long long cl;
    randombytes_buf(nonce, NONCE_LEN);
    crypto_aead_xchacha20poly1305_ietf_encrypt(c, &cl, m, mlen, NULL, 0, NULL, nonce, key);
    *clen = (size_t) cl;
    return c;
}

/* Decrypts and authenticates c; sets the given error (wrong key or tampered data) on failure. */
static uint8_t *open_sealed(RustCallStatus *st, const uint8_t key[KEY_LEN], const uint8_t *c, size_t clen,
                            const uint8_t nonce[NONCE_LEN], size_t *mlen, uint32_t error) {
    unsigned long long ml;
    uint8_t *m = malloc(clen >= TAG_LEN ? clen - TAG_LEN + 1 : 1);
    if (clen < TAG_LEN
        || crypto_aead_xchacha20poly1305_ietf_decrypt(m, &ml, NULL, c, clen, NULL, 0, nonce, key) != 0) {
        free(m);
        set_error(st, error, error == INVALID_RECOVERY_PHRASE ? "wrong recovery phrase" : "decryption failed");
        return NULL;
    }
    *mlen = (size_t) ml;
    return m;
}

/* Opens Base64 ciphertext and nonce under key. */
static uint8_t *open_b64(RustCallStatus *st, const uint8_t key[KEY_LEN], const char *ct_b64, const char *nonce_b64,
                         size_t *mlen, uint32_t error) {
    uint8_t nonce[NONCE_LEN];
    size_t clen;
    if (!b64_decode_exact(st, nonce_b64, nonce, NONCE_LEN, "nonce must be 24 bytes")) return NULL;
    uint8_t *c = b64_decode(st, ct_b64, &clen);
    if (!c) return NULL;
    uint8_t *m = open_sealed(st, key, c, clen, nonce, mlen, error);
    free(c);
    return m;
}

/* A two-string record result (EncryptedValue, WrappedMasterKey): Base64 ciphertext, Base64 nonce. */
static void write_sealed(RbWriter *w, const uint8_t *c, size_t clen, const uint8_t nonce[NONCE_LEN]) {
    char *cs = b64_encode(c, clen), *ns = b64_encode(nonce, NONCE_LEN);
    rbw_str(w, cs);
    rbw_str(w, ns);
    free(cs);
    free(ns);
}

static RustBuffer sealed_result(const uint8_t key[KEY_LEN], const uint8_t *m, size_t mlen) {
    uint8_t nonce[NONCE_LEN];
    size_t clen;
    uint8_t *c = seal(key, m, mlen, nonce, &clen);
    RbWriter w;
    rbw_init(&w);
    write_sealed(&w, c, clen, nonce);
    free(c);
    return w.buf;
}

/*
 * Argon2id of the password with the KdfParams, then the key-encryption key and the login key as
 * separate subkeys of that root.
 */
static int password_keys(RustCallStatus *st, const char *password, const KdfParams *k,
                         uint8_t kek[KEY_LEN], uint8_t login[KEY_LEN]) {
    size_t salt_len;
    uint8_t *salt = b64_decode(st, k->kek_salt, &salt_len);
    if (!salt) return 0;
    uint8_t root[KEY_LEN];
    int rc = argon2id_hash_raw(k->iters, k->mem_kib, k->parallelism, password, strlen(password),
                               salt, salt_len, root, KEY_LEN);
    free(salt);
    if (rc != ARGON2_OK) {
        int alloc = rc == ARGON2_MEMORY_ALLOCATION_ERROR || rc == ARGON2_THREAD_FAIL;
        set_error(st, alloc ? KEY_DERIVATION_FAILED : INVALID_KDF_PARAMS, argon2_error_message(rc));
        return 0;
    }
    if (kek) subkey(kek, root, "kek", NULL, 0);
    if (login) subkey(login, root, "login", NULL, 0);
    sodium_memzero(root, sizeof root);
    return 1;
}

/* The recovery key comes from the phrase alone. */
static void recovery_key(uint8_t out[KEY_LEN], const char *phrase) {
    subkey(out, NULL, "recovery", (const uint8_t *) phrase, strlen(phrase));
}

/* Frees the string arguments of a call, zeroing them. */
static void free_args(int n, ...) {
    va_list ap;
    va_start(ap, n);
    for (int i = 0; i < n; i++) {
        char *s = va_arg(ap, char *);
        if (s) free_secret(s, strlen(s));
    }
    va_end(ap);
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys_with_kdf(
        RustBuffer password_buf, uint32_t mem_kib, uint32_t iters, uint32_t parallelism, RustCallStatus *st) {
    char *password = rb_take_string(password_buf);
    uint8_t salt[SALT_LEN], kek[KEY_LEN], login[KEY_LEN], master[KEY_LEN], rkey[KEY_LEN], words[16];
    randombytes_buf(salt, sizeof salt);
    char *salt_b64 = b64_encode(salt, sizeof salt);
    KdfParams k = { salt_b64, mem_kib, iters, parallelism };
    RustBuffer out = NO_RESULT;
    if (password_keys(st, password, &k, kek, login)) {
        /* The recovery phrase: 128 random bits as eight dash-separated groups of four hex digits. */
        char hex[33], phrase[40];
        randombytes_buf(words, sizeof words);
        sodium_bin2hex(hex, sizeof hex, words, sizeof words);
        for (int i = 0, j = 0; i < 32; i++) {
            if (i && i % 4 == 0) phrase[j++] = '-';
            phrase[j++] = hex[i];
            phrase[j] = 0;
        }
        recovery_key(rkey, phrase);
        randombytes_buf(master, sizeof master);

        RbWriter w;
        rbw_init(&w);
        rbw_str(&w, salt_b64);
        rbw_u32(&w, mem_kib);
        rbw_u32(&w, iters);
        rbw_u32(&w, parallelism);
        char *login_b64 = b64_encode(login, KEY_LEN);
        rbw_str(&w, login_b64);
        free_secret(login_b64, strlen(login_b64));
        uint8_t nonce[NONCE_LEN];
        size_t clen;
        uint8_t *c = seal(kek, master, KEY_LEN, nonce, &clen);
        write_sealed(&w, c, clen, nonce);
        free(c);
        rbw_str(&w, phrase);
        c = seal(rkey, master, KEY_LEN, nonce, &clen);
        write_sealed(&w, c, clen, nonce);
        free(c);
        out = w.buf;
        sodium_memzero(hex, sizeof hex);
        sodium_memzero(phrase, sizeof phrase);
    }
    sodium_memzero(kek, sizeof kek);
    sodium_memzero(login, sizeof login);
    sodium_memzero(master, sizeof master);
    sodium_memzero(rkey, sizeof rkey);
    sodium_memzero(words, sizeof words);
    free(salt_b64);
    free_args(1, password);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys(RustBuffer password, RustCallStatus *st) {
    return uniffi_bradalin_photos_crypto_core_fn_func_create_account_keys_with_kdf(
        password, DEFAULT_MEM_KIB, DEFAULT_ITERS, DEFAULT_PARALLELISM, st);
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_derive_login_key(
        RustBuffer password_buf, RustBuffer params, RustCallStatus *st) {
    char *password = rb_take_string(password_buf);
    KdfParams k;
    uint8_t login[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!take_kdf(params, &k)) set_error(st, INVALID_KDF_PARAMS, "malformed kdf params");
    else if (password_keys(st, password, &k, NULL, login)) out = b64_result(login, KEY_LEN);
    sodium_memzero(login, sizeof login);
    free(k.kek_salt);
    free_args(1, password);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_wrap_master_key_for_password(
        RustBuffer master_buf, RustBuffer password_buf, RustBuffer params, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf), *password = rb_take_string(password_buf);
    KdfParams k;
    uint8_t master[KEY_LEN], kek[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!take_kdf(params, &k)) set_error(st, INVALID_KDF_PARAMS, "malformed kdf params");
    else if (b64_decode_exact(st, master_b64, master, KEY_LEN, "master key must be 32 bytes")
             && password_keys(st, password, &k, kek, NULL))
        out = sealed_result(kek, master, KEY_LEN);
    sodium_memzero(master, sizeof master);
    sodium_memzero(kek, sizeof kek);
    free(k.kek_salt);
    free_args(2, master_b64, password);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key(
        RustBuffer password_buf, RustBuffer params, RustBuffer enc_buf, RustBuffer nonce_buf, RustCallStatus *st) {
    char *password = rb_take_string(password_buf);
    char *enc = rb_take_string(enc_buf), *nonce = rb_take_string(nonce_buf);
    KdfParams k;
    uint8_t kek[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!take_kdf(params, &k)) set_error(st, INVALID_KDF_PARAMS, "malformed kdf params");
    else if (password_keys(st, password, &k, kek, NULL)) {
        size_t n;
        uint8_t *master = open_b64(st, kek, enc, nonce, &n, DECRYPTION_FAILED);
        if (master) { out = b64_result(master, n); free_secret(master, n); }
    }
    sodium_memzero(kek, sizeof kek);
    free(k.kek_salt);
    free_args(3, password, enc, nonce);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_unlock_master_key_with_recovery_phrase(
        RustBuffer phrase_buf, RustBuffer enc_buf, RustBuffer nonce_buf, RustCallStatus *st) {
    char *phrase = rb_take_string(phrase_buf), *enc = rb_take_string(enc_buf), *nonce = rb_take_string(nonce_buf);
    uint8_t rkey[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!*phrase) set_error(st, INVALID_RECOVERY_PHRASE, "empty recovery phrase");
    else {
        recovery_key(rkey, phrase);
        size_t n;
        uint8_t *master = open_b64(st, rkey, enc, nonce, &n, INVALID_RECOVERY_PHRASE);
        if (master) { out = b64_result(master, n); free_secret(master, n); }
    }
    sodium_memzero(rkey, sizeof rkey);
    free_args(3, phrase, enc, nonce);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_derive_media_key(RustBuffer master_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf);
    uint8_t master[KEY_LEN], media[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (b64_decode_exact(st, master_b64, master, KEY_LEN, "master key must be 32 bytes")) {
        subkey(media, master, "media", NULL, 0);
        out = b64_result(media, KEY_LEN);
    }
    sodium_memzero(master, sizeof master);
    sodium_memzero(media, sizeof media);
    free_args(1, master_b64);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_derive_photo_key(
        RustBuffer master_buf, RustBuffer content_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf), *content_id = rb_take_string(content_buf);
    uint8_t master[KEY_LEN], key[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!*content_id) set_error(st, INVALID_CONTENT_ID, "empty content id");
    else if (b64_decode_exact(st, master_b64, master, KEY_LEN, "master key must be 32 bytes")) {
        photo_key(key, master, content_id);
        out = b64_result(key, KEY_LEN);
    }
    sodium_memzero(master, sizeof master);
    sodium_memzero(key, sizeof key);
    free_args(2, master_b64, content_id);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_encrypt_metadata(
        RustBuffer master_buf, RustBuffer plain_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf);
    size_t n = 0;
    uint8_t *plain = take_bytes(plain_buf, &n);
    uint8_t master[KEY_LEN], key[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!plain) set_error(st, INVALID_LENGTH, "malformed plaintext");
    else if (b64_decode_exact(st, master_b64, master, KEY_LEN, "master key must be 32 bytes")) {
        subkey(key, master, "metadata", NULL, 0);
        out = sealed_result(key, plain, n);
    }
    sodium_memzero(master, sizeof master);
    sodium_memzero(key, sizeof key);
    if (plain) free_secret(plain, n);
    free_args(1, master_b64);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_decrypt_metadata(
        RustBuffer master_buf, RustBuffer ct_buf, RustBuffer nonce_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf), *ct = rb_take_string(ct_buf), *nonce = rb_take_string(nonce_buf);
    uint8_t master[KEY_LEN], key[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (b64_decode_exact(st, master_b64, master, KEY_LEN, "master key must be 32 bytes")) {
        subkey(key, master, "metadata", NULL, 0);
        size_t n;
        uint8_t *plain = open_b64(st, key, ct, nonce, &n, DECRYPTION_FAILED);
        if (plain) { out = bytes_result(plain, n); free_secret(plain, n); }
    }
    sodium_memzero(master, sizeof master);
    sodium_memzero(key, sizeof key);
    free_args(3, master_b64, ct, nonce);
    return out;
}

/* The photo key of content_id under the Base64 master key, or 0 with the error set. */
static int photo_key_b64(RustCallStatus *st, uint8_t key[KEY_LEN], const char *master_b64, const char *content_id) {
    uint8_t master[KEY_LEN];
    if (!*content_id) { set_error(st, INVALID_CONTENT_ID, "empty content id"); return 0; }
    if (!b64_decode_exact(st, master_b64, master, KEY_LEN, "master key must be 32 bytes")) return 0;
    photo_key(key, master, content_id);
    sodium_memzero(master, sizeof master);
    return 1;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo(
        RustBuffer master_buf, RustBuffer content_buf, RustBuffer plain_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf), *content_id = rb_take_string(content_buf);
    size_t n = 0;
    uint8_t *plain = take_bytes(plain_buf, &n);
    uint8_t key[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!plain) set_error(st, INVALID_LENGTH, "malformed plaintext");
    else if (photo_key_b64(st, key, master_b64, content_id)) out = sealed_result(key, plain, n);
    sodium_memzero(key, sizeof key);
    if (plain) free_secret(plain, n);
    free_args(2, master_b64, content_id);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo(
        RustBuffer master_buf, RustBuffer content_buf, RustBuffer ct_buf, RustBuffer nonce_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf), *content_id = rb_take_string(content_buf);
    char *ct = rb_take_string(ct_buf), *nonce = rb_take_string(nonce_buf);
    uint8_t key[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (photo_key_b64(st, key, master_b64, content_id)) {
        size_t n;
        uint8_t *plain = open_b64(st, key, ct, nonce, &n, DECRYPTION_FAILED);
        if (plain) { out = bytes_result(plain, n); free_secret(plain, n); }
    }
    sodium_memzero(key, sizeof key);
    free_args(4, master_b64, content_id, ct, nonce);
    return out;
}

/* A self-contained blob: the 24-byte nonce, then the ciphertext with its tag. */
RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_encrypt_photo_blob(
        RustBuffer master_buf, RustBuffer content_buf, RustBuffer plain_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf), *content_id = rb_take_string(content_buf);
    size_t n = 0;
    uint8_t *plain = take_bytes(plain_buf, &n);
    uint8_t key[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!plain) set_error(st, INVALID_LENGTH, "malformed plaintext");
    else if (photo_key_b64(st, key, master_b64, content_id)) {
        uint8_t nonce[NONCE_LEN];
        size_t clen;
        uint8_t *c = seal(key, plain, n, nonce, &clen);
        RbWriter w;
        rbw_init(&w);
        rbw_u32(&w, (uint32_t) (NONCE_LEN + clen));
        rbw_put(&w, nonce, NONCE_LEN);
        rbw_put(&w, c, clen);
        free(c);
        out = w.buf;
    }
    sodium_memzero(key, sizeof key);
    if (plain) free_secret(plain, n);
    free_args(2, master_b64, content_id);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_decrypt_photo_blob(
        RustBuffer master_buf, RustBuffer content_buf, RustBuffer blob_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf), *content_id = rb_take_string(content_buf);
    size_t n = 0;
    uint8_t *blob = take_bytes(blob_buf, &n);
    uint8_t key[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (!blob || n < NONCE_LEN + TAG_LEN) set_error(st, INVALID_LENGTH, "blob too short");
    else if (photo_key_b64(st, key, master_b64, content_id)) {
        size_t m;
        uint8_t *plain = open_sealed(st, key, blob + NONCE_LEN, n - NONCE_LEN, blob, &m, DECRYPTION_FAILED);
        if (plain) { out = bytes_result(plain, m); free_secret(plain, m); }
    }
    sodium_memzero(key, sizeof key);
    if (blob) free(blob);
    free_args(2, master_b64, content_id);
    return out;
}

/* 64 lowercase hex digits: BLAKE2b-256 of the plaintext keyed with the master key's digest subkey. */
RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_media_digest(
        RustBuffer master_buf, RustBuffer plain_buf, RustCallStatus *st) {
    char *master_b64 = rb_take_string(master_buf);
    size_t n = 0;
    uint8_t *plain = take_bytes(plain_buf, &n);
    uint8_t master[KEY_LEN], key[KEY_LEN], digest[32];
    RustBuffer out = NO_RESULT;
    if (!plain) set_error(st, INVALID_LENGTH, "malformed plaintext");
    else if (b64_decode_exact(st, master_b64, master, KEY_LEN, "master key must be 32 bytes")) {
        char hex[2 * sizeof digest + 1];
        subkey(key, master, "digest", NULL, 0);
        crypto_generichash(digest, sizeof digest, plain, n, key, KEY_LEN);
        sodium_bin2hex(hex, sizeof hex, digest, sizeof digest);
        out = rb_string(hex);
    }
    sodium_memzero(master, sizeof master);
    sodium_memzero(key, sizeof key);
    if (plain) free_secret(plain, n);
    free_args(1, master_b64);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_generate_vault_key(RustCallStatus *st) {
    (void) st;
    uint8_t key[KEY_LEN];
    randombytes_buf(key, sizeof key);
    RustBuffer out = b64_result(key, sizeof key);
    sodium_memzero(key, sizeof key);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_wrap_key_with_raw_key(
        RustBuffer key_buf, RustBuffer wrapping_buf, RustCallStatus *st) {
    char *key_b64 = rb_take_string(key_buf), *wrapping_b64 = rb_take_string(wrapping_buf);
    uint8_t wrapping[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (b64_decode_exact(st, wrapping_b64, wrapping, KEY_LEN, "wrapping key must be 32 bytes")) {
        size_t n;
        uint8_t *key = b64_decode(st, key_b64, &n);
        if (key) { out = sealed_result(wrapping, key, n); free_secret(key, n); }
    }
    sodium_memzero(wrapping, sizeof wrapping);
    free_args(2, key_b64, wrapping_b64);
    return out;
}

RustBuffer uniffi_bradalin_photos_crypto_core_fn_func_unwrap_key_with_raw_key(
        RustBuffer enc_buf, RustBuffer nonce_buf, RustBuffer wrapping_buf, RustCallStatus *st) {
    char *enc = rb_take_string(enc_buf), *nonce = rb_take_string(nonce_buf);
    char *wrapping_b64 = rb_take_string(wrapping_buf);
    uint8_t wrapping[KEY_LEN];
    RustBuffer out = NO_RESULT;
    if (b64_decode_exact(st, wrapping_b64, wrapping, KEY_LEN, "wrapping key must be 32 bytes")) {
        size_t n;
        uint8_t *key = open_b64(st, wrapping, enc, nonce, &n, DECRYPTION_FAILED);
        if (key) { out = b64_result(key, n); free_secret(key, n); }
    }
    sodium_memzero(wrapping, sizeof wrapping);
    free_args(3, enc, nonce, wrapping_b64);
    return out;
}
