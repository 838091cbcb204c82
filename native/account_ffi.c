/*
 * The account_ffi library behind uniffi.account_ffi: the client side of OPAQUE-3DH (opaque.h), the
 * master-key envelope, recovery phrase and recovery enrollment, and device pairing (X25519 sealing
 * with associated data, six-digit SAS). Errors are FfiException variants: 1 InvalidKey,
 * 2 InvalidMessage, 3 Protocol, 4 Envelope.
 */
#include <stdio.h>
#include <ctype.h>
#include "uniffi_rt.h"
#include "opaque.h"

#define ERR_INVALID_KEY 1
#define ERR_INVALID_MESSAGE 2
#define ERR_PROTOCOL 3
#define ERR_ENVELOPE 4

#define XNONCE crypto_aead_xchacha20poly1305_ietf_NPUBBYTES
#define XTAG crypto_aead_xchacha20poly1305_ietf_ABYTES
#define PHRASE_WORDS 9

UNIFFI_RUNTIME_SYMBOLS(account_ffi)
UNIFFI_RUST_FUTURE_SYMBOLS(account_ffi)

__attribute__((constructor)) static void init_sodium(void) { if (sodium_init() < 0) abort(); }

#define CHECKSUM(name, value) uint16_t uniffi_account_ffi_checksum_func_##name(void) { return value; }
CHECKSUM(derive_key_encryption_key, 40744)
CHECKSUM(device_aad, 54494)
CHECKSUM(device_pairing_sas, 23055)
CHECKSUM(device_public_key, 38055)
CHECKSUM(enroll_recovery, 10919)
CHECKSUM(generate_device_keypair, 52721)
CHECKSUM(generate_master_key, 53842)
CHECKSUM(generate_recovery_phrase, 25168)
CHECKSUM(login_finish, 41212)
CHECKSUM(login_start, 50543)
CHECKSUM(normalize_recovery_phrase, 21063)
CHECKSUM(open_device_envelope, 10516)
CHECKSUM(recover_master_key, 3894)
CHECKSUM(register_finish, 36097)
CHECKSUM(register_start, 26888)
CHECKSUM(rewrap_master_key_envelope, 50379)
CHECKSUM(seal_master_key_for_device, 55904)
CHECKSUM(unwrap_master_key, 52124)
CHECKSUM(wrap_master_key, 17932)

/* A ByteArray argument (i32 length + bytes), copied out; its buffer is freed. */
typedef struct Bytes {
    uint8_t *p;
    size_t n;
} Bytes;

static Bytes take_bytes(RustBuffer b) {
    RbReader r;
    rbr_init(&r, b);
    Bytes out = { NULL, 0 };
    out.p = rbr_bytes(&r, &out.n);
    if (!out.p) { out.p = calloc(1, 1); out.n = 0; }
    rb_free(b);
    return out;
}

static void drop(Bytes b) { free_secret(b.p, b.n + 1); }

/* A ByteArray result. */
static RustBuffer ret_bytes(const uint8_t *p, size_t n) {
    RbWriter w;
    rbw_init(&w);
    rbw_bytes(&w, p, n);
    return w.buf;
}

/* A record of two ByteArray fields. */
static RustBuffer ret_pair(const uint8_t *a, size_t a_len, const uint8_t *b, size_t b_len) {
    RbWriter w;
    rbw_init(&w);
    rbw_bytes(&w, a, a_len);
    rbw_bytes(&w, b, b_len);
    return w.buf;
}

static RustBuffer fail(RustCallStatus *st, uint32_t variant, const char *message) {
    set_error(st, variant, message);
    return rb_alloc(0);
}

/* label || u32 length || id, the common prefix of every binding string. */
static void put_label_id(RbWriter *w, const char *label, const uint8_t *id, size_t id_len) {
    rbw_put(w, label, strlen(label));
    rbw_bytes(w, id, id_len);
}

/* nonce || XChaCha20-Poly1305(key, plaintext, aad). */
static RustBuffer seal_xchacha(const uint8_t key[32], const uint8_t *pt, size_t pt_len, const uint8_t *ad, size_t ad_len,
                               const uint8_t *prefix, size_t prefix_len) {
    size_t n = prefix_len + XNONCE + pt_len + XTAG;
    uint8_t *out = malloc(n);
    if (prefix_len) memcpy(out, prefix, prefix_len);
    randombytes_buf(out + prefix_len, XNONCE);
    crypto_aead_xchacha20poly1305_ietf_encrypt(out + prefix_len + XNONCE, NULL, pt, pt_len, ad, ad_len, NULL,
                                               out + prefix_len, key);
    RustBuffer r = ret_bytes(out, n);
    free(out);
    return r;
}

/* Opens nonce || ciphertext into out (length - nonce - tag bytes); 0 on success. */
static int open_xchacha(uint8_t *out, const uint8_t key[32], const uint8_t *env, size_t env_len, const uint8_t *ad,
                        size_t ad_len) {
    if (env_len < XNONCE + XTAG) return -1;
    return crypto_aead_xchacha20poly1305_ietf_decrypt(out, NULL, NULL, env + XNONCE, env_len - XNONCE, ad, ad_len, env,
                                                      key);
}

/* ---- master-key envelope ---- */

static void kek_from(uint8_t kek[32], Bytes export_key, Bytes salt) {
    uint8_t prk[64];
    hkdf_extract(prk, salt.p, salt.n, export_key.p, export_key.n);
    hkdf_expand(kek, 32, prk, 64, (const uint8_t *) "account_ffi kek v1", 18);
    sodium_memzero(prk, sizeof prk);
}

static RbWriter master_aad(Bytes account_id, uint32_t key_version) {
    RbWriter w;
    rbw_init(&w);
    put_label_id(&w, "account_ffi master-key v1", account_id.p, account_id.n);
    rbw_u32(&w, key_version);
    return w;
}

RustBuffer uniffi_account_ffi_fn_func_derive_key_encryption_key(RustBuffer export_key, RustBuffer key_salt,
                                                                RustCallStatus *st) {
    (void) st;
    Bytes e = take_bytes(export_key), s = take_bytes(key_salt);
    uint8_t kek[32];
    kek_from(kek, e, s);
    drop(e); drop(s);
    RustBuffer r = ret_bytes(kek, 32);
    sodium_memzero(kek, sizeof kek);
    return r;
}

static RustBuffer wrap_master(Bytes mk, const uint8_t *kek, size_t kek_len, Bytes account_id, uint32_t kv,
                              RustCallStatus *st) {
    if (kek_len != 32) return fail(st, ERR_INVALID_KEY, "key encryption key must be 32 bytes");
    if (mk.n != 32) return fail(st, ERR_INVALID_KEY, "master key must be 32 bytes");
    RbWriter ad = master_aad(account_id, kv);
    RustBuffer r = seal_xchacha(kek, mk.p, mk.n, ad.buf.data, ad.buf.len, NULL, 0);
    rb_free(ad.buf);
    return r;
}

/* Opens a master-key envelope into mk[32]; 0 on success, else the error is set. */
static int unwrap_master(uint8_t mk[32], Bytes env, const uint8_t *kek, size_t kek_len, Bytes account_id, uint32_t kv,
                         RustCallStatus *st) {
    if (kek_len != 32) { set_error(st, ERR_INVALID_KEY, "key encryption key must be 32 bytes"); return -1; }
    if (env.n != XNONCE + 32 + XTAG) { set_error(st, ERR_ENVELOPE, "master-key envelope has the wrong length"); return -1; }
    RbWriter ad = master_aad(account_id, kv);
    int rc = open_xchacha(mk, kek, env.p, env.n, ad.buf.data, ad.buf.len);
    rb_free(ad.buf);
    if (rc != 0) set_error(st, ERR_ENVELOPE, "master-key envelope does not open with this key");
    return rc;
}

RustBuffer uniffi_account_ffi_fn_func_wrap_master_key(RustBuffer master_key, RustBuffer kek, RustBuffer account_id,
                                                      uint32_t key_version, RustCallStatus *st) {
    Bytes m = take_bytes(master_key), k = take_bytes(kek), a = take_bytes(account_id);
    RustBuffer r = wrap_master(m, k.p, k.n, a, key_version, st);
    drop(m); drop(k); drop(a);
    return r;
}

RustBuffer uniffi_account_ffi_fn_func_unwrap_master_key(RustBuffer envelope, RustBuffer kek, RustBuffer account_id,
                                                        uint32_t key_version, RustCallStatus *st) {
    Bytes e = take_bytes(envelope), k = take_bytes(kek), a = take_bytes(account_id);
    uint8_t mk[32];
    int rc = unwrap_master(mk, e, k.p, k.n, a, key_version, st);
    drop(e); drop(k); drop(a);
    RustBuffer r = rc == 0 ? ret_bytes(mk, 32) : rb_alloc(0);
    sodium_memzero(mk, sizeof mk);
    return r;
}

RustBuffer uniffi_account_ffi_fn_func_rewrap_master_key_envelope(RustBuffer old_envelope, RustBuffer old_export_key,
                                                                 RustBuffer old_key_salt, RustBuffer new_export_key,
                                                                 RustBuffer new_key_salt, RustBuffer account_id,
                                                                 uint32_t key_version, RustCallStatus *st) {
    Bytes e = take_bytes(old_envelope), oe = take_bytes(old_export_key), os = take_bytes(old_key_salt);
    Bytes ne = take_bytes(new_export_key), ns = take_bytes(new_key_salt), a = take_bytes(account_id);
    uint8_t old_kek[32], new_kek[32], mk[32];
    kek_from(old_kek, oe, os);
    kek_from(new_kek, ne, ns);
    RustBuffer r = rb_alloc(0);
    if (unwrap_master(mk, e, old_kek, 32, a, key_version, st) == 0) {
        rb_free(r);
        Bytes m = { mk, 32 };
        r = wrap_master(m, new_kek, 32, a, key_version, st);
    }
    sodium_memzero(mk, sizeof mk);
    sodium_memzero(old_kek, sizeof old_kek);
    sodium_memzero(new_kek, sizeof new_kek);
    drop(e); drop(oe); drop(os); drop(ne); drop(ns); drop(a);
    return r;
}

RustBuffer uniffi_account_ffi_fn_func_generate_master_key(RustCallStatus *st) {
    (void) st;
    uint8_t mk[32];
    randombytes_buf(mk, sizeof mk);
    RustBuffer r = ret_bytes(mk, 32);
    sodium_memzero(mk, sizeof mk);
    return r;
}

/* ---- recovery phrase: eight proquint words (128 random bits) and one checksum word ---- */

static const char CONSONANTS[] = "bdfghjklmnprstvz";
static const char VOWELS[] = "aiou";

static void proquint(char out[6], unsigned v) {
    out[0] = CONSONANTS[(v >> 12) & 15]; out[1] = VOWELS[(v >> 10) & 3];
    out[2] = CONSONANTS[(v >> 6) & 15]; out[3] = VOWELS[(v >> 4) & 3];
    out[4] = CONSONANTS[v & 15]; out[5] = 0;
}

static int unquint(const char *w, size_t n) {
    if (n != 5) return -1;
    unsigned v = 0;
    for (size_t i = 0; i < 5; i++) {
        const char *set = i % 2 ? VOWELS : CONSONANTS;
        const char *q = strchr(set, w[i]);
        if (!w[i] || !q) return -1;
        v = (v << (i % 2 ? 2 : 4)) | (unsigned) (q - set);
    }
    return (int) v;
}

static unsigned phrase_checksum(const uint8_t data[16]) {
    uint8_t h[64];
    crypto_hash_sha512(h, data, 16);
    return ((unsigned) h[0] << 8) | h[1];
}

static void phrase_from(char out[PHRASE_WORDS * 6], const uint8_t data[16]) {
    for (int i = 0; i < PHRASE_WORDS; i++) {
        unsigned v = i < 8 ? ((unsigned) data[2 * i] << 8) | data[2 * i + 1] : phrase_checksum(data);
        proquint(out + 6 * i, v);
        out[6 * i + 5] = i + 1 < PHRASE_WORDS ? ' ' : 0;
    }
}

/* The canonical phrase (lowercase words, single spaces) into out, or -1 when it is not a valid phrase. */
static int normalize_phrase(char out[PHRASE_WORDS * 6], const char *phrase) {
    uint8_t data[16];
    int words = 0;
    const char *p = phrase;
    while (*p) {
        while (*p && !isalpha((unsigned char) *p)) p++;
        if (!*p) break;
        char w[6];
        size_t n = 0;
        while (*p && isalpha((unsigned char) *p)) {
            if (n < 5) w[n] = (char) tolower((unsigned char) *p);
            n++; p++;
        }
        int v = words < PHRASE_WORDS ? unquint(w, n) : -1;
        if (v < 0) return -1;
        if (words < 8) { data[2 * words] = (uint8_t) (v >> 8); data[2 * words + 1] = (uint8_t) v; }
        else if ((unsigned) v != phrase_checksum(data)) return -1;
        words++;
    }
    if (words != PHRASE_WORDS) return -1;
    phrase_from(out, data);
    sodium_memzero(data, sizeof data);
    return 0;
}

RustBuffer uniffi_account_ffi_fn_func_generate_recovery_phrase(RustCallStatus *st) {
    (void) st;
    uint8_t data[16];
    char phrase[PHRASE_WORDS * 6];
    randombytes_buf(data, sizeof data);
    phrase_from(phrase, data);
    RustBuffer r = rb_string(phrase);
    sodium_memzero(data, sizeof data);
    sodium_memzero(phrase, sizeof phrase);
    return r;
}

RustBuffer uniffi_account_ffi_fn_func_normalize_recovery_phrase(RustBuffer phrase, RustCallStatus *st) {
    (void) st;
    char *s = rb_take_string(phrase), out[PHRASE_WORDS * 6];
    RbWriter w;
    rbw_init(&w);
    if (normalize_phrase(out, s) == 0) {
        rbw_i8(&w, 1);
        rbw_str(&w, out);
    } else {
        rbw_i8(&w, 0);
    }
    free_secret(s, strlen(s));
    sodium_memzero(out, sizeof out);
    return w.buf;
}

/*
 * The recovery keys: Argon2id(canonical phrase, recovery salt) expanded into the wrapping key and
 * the seed of the Ed25519 verifier key pair.
 */
static int recovery_keys(uint8_t wrap_key[32], uint8_t verifier_pk[32], const char *phrase, const uint8_t *salt,
                         size_t salt_len, RustCallStatus *st) {
    char canon[PHRASE_WORDS * 6];
    uint8_t rk[64], seed[32], sk[64];
    if (normalize_phrase(canon, phrase) != 0) { set_error(st, ERR_INVALID_KEY, "not a valid recovery phrase"); return -1; }
    int rc = argon2id_hash_raw(OPQ_ARGON2_T, OPQ_ARGON2_M, OPQ_ARGON2_P, canon, strlen(canon), salt, salt_len, rk, 64);
    sodium_memzero(canon, sizeof canon);
    if (rc != ARGON2_OK) { set_error(st, ERR_INVALID_MESSAGE, "recovery salt is too short"); return -1; }
    hkdf_expand(wrap_key, 32, rk, 64, (const uint8_t *) "RecoveryWrapKey", 15);
    hkdf_expand(seed, 32, rk, 64, (const uint8_t *) "RecoveryVerifierSeed", 20);
    crypto_sign_seed_keypair(verifier_pk, sk, seed);
    sodium_memzero(rk, sizeof rk);
    sodium_memzero(seed, sizeof seed);
    sodium_memzero(sk, sizeof sk);
    return 0;
}

static RbWriter recovery_aad(const char *account_id) {
    RbWriter w;
    rbw_init(&w);
    put_label_id(&w, "account_ffi recovery v1", (const uint8_t *) account_id, strlen(account_id));
    return w;
}

RustBuffer uniffi_account_ffi_fn_func_enroll_recovery(RustBuffer phrase, RustBuffer master_key, RustBuffer account_id,
                                                      RustCallStatus *st) {
    char *p = rb_take_string(phrase), *a = rb_take_string(account_id);
    Bytes m = take_bytes(master_key);
    uint8_t salt[16], wrap_key[32], verifier[32];
    RustBuffer r = rb_alloc(0);
    randombytes_buf(salt, sizeof salt);
    if (m.n != 32) {
        set_error(st, ERR_INVALID_KEY, "master key must be 32 bytes");
    } else if (recovery_keys(wrap_key, verifier, p, salt, sizeof salt, st) == 0) {
        RbWriter ad = recovery_aad(a);
        RustBuffer env = seal_xchacha(wrap_key, m.p, m.n, ad.buf.data, ad.buf.len, NULL, 0);
        rb_free(ad.buf);
        RbWriter w;
        rbw_init(&w);
        rbw_bytes(&w, salt, sizeof salt);
        rbw_put(&w, env.data, env.len);
        rbw_bytes(&w, verifier, sizeof verifier);
        rb_free(env);
        rb_free(r);
        r = w.buf;
    }
    sodium_memzero(wrap_key, sizeof wrap_key);
    free_secret(p, strlen(p));
    free(a);
    drop(m);
    return r;
}

RustBuffer uniffi_account_ffi_fn_func_recover_master_key(RustBuffer phrase, RustBuffer recovery_salt, RustBuffer envelope,
                                                         RustBuffer account_id, RustCallStatus *st) {
    char *p = rb_take_string(phrase), *a = rb_take_string(account_id);
    Bytes s = take_bytes(recovery_salt), e = take_bytes(envelope);
    uint8_t wrap_key[32], verifier[32], mk[32];
    RustBuffer r = rb_alloc(0);
    if (recovery_keys(wrap_key, verifier, p, s.p, s.n, st) == 0) {
        RbWriter ad = recovery_aad(a);
        if (e.n != XNONCE + 32 + XTAG || open_xchacha(mk, wrap_key, e.p, e.n, ad.buf.data, ad.buf.len) != 0) {
            set_error(st, ERR_ENVELOPE, "recovery envelope does not open with this phrase");
        } else {
            rb_free(r);
            r = ret_bytes(mk, 32);
        }
        rb_free(ad.buf);
    }
    sodium_memzero(wrap_key, sizeof wrap_key);
    sodium_memzero(mk, sizeof mk);
    free_secret(p, strlen(p));
    free(a);
    drop(s); drop(e);
    return r;
}

/* ---- device pairing ---- */

RustBuffer uniffi_account_ffi_fn_func_generate_device_keypair(RustCallStatus *st) {
    (void) st;
    uint8_t pk[32], sk[32];
    crypto_box_keypair(pk, sk);
    RustBuffer r = ret_pair(sk, 32, pk, 32);
    sodium_memzero(sk, sizeof sk);
    return r;
}

RustBuffer uniffi_account_ffi_fn_func_device_public_key(RustBuffer device_secret, RustCallStatus *st) {
    Bytes s = take_bytes(device_secret);
    uint8_t pk[32];
    RustBuffer r = s.n == 32 && crypto_scalarmult_base(pk, s.p) == 0
        ? ret_bytes(pk, 32) : fail(st, ERR_INVALID_KEY, "device secret must be 32 bytes");
    drop(s);
    return r;
}

RustBuffer uniffi_account_ffi_fn_func_device_aad(RustBuffer enrollment_id, RustBuffer device_public_key,
                                                 uint32_t key_version, RustCallStatus *st) {
    char *id = rb_take_string(enrollment_id);
    Bytes pk = take_bytes(device_public_key);
    RustBuffer r;
    if (pk.n != 32) {
        r = fail(st, ERR_INVALID_KEY, "device public key must be 32 bytes");
    } else {
        RbWriter w;
        rbw_init(&w);
        put_label_id(&w, "account_ffi device v1", (const uint8_t *) id, strlen(id));
        rbw_put(&w, pk.p, 32);
        rbw_u32(&w, key_version);
        r = ret_bytes(w.buf.data, w.buf.len);
        rb_free(w.buf);
    }
    free(id);
    drop(pk);
    return r;
}

/* The sealing key: HKDF(salt = ephemeral public key || device public key, ikm = X25519 shared secret). */
static void seal_key(uint8_t key[32], const uint8_t shared[32], const uint8_t epk[32], const uint8_t pk[32]) {
    uint8_t salt[64], prk[64];
    memcpy(salt, epk, 32);
    memcpy(salt + 32, pk, 32);
    hkdf_extract(prk, salt, 64, shared, 32);
    hkdf_expand(key, 32, prk, 64, (const uint8_t *) "account_ffi device seal v1", 26);
    sodium_memzero(prk, sizeof prk);
}

/* Envelope: ephemeral X25519 public key[32] || nonce[24] || XChaCha20-Poly1305(master key, aad). */
RustBuffer uniffi_account_ffi_fn_func_seal_master_key_for_device(RustBuffer device_public_key, RustBuffer master_key,
                                                                 RustBuffer aad, RustCallStatus *st) {
    Bytes pk = take_bytes(device_public_key), m = take_bytes(master_key), ad = take_bytes(aad);
    uint8_t esk[32], epk[32], shared[32], key[32];
    RustBuffer r;
    crypto_box_keypair(epk, esk);
    if (pk.n != 32 || crypto_scalarmult(shared, esk, pk.p) != 0) {
        r = fail(st, ERR_INVALID_KEY, "not a usable device public key");
    } else {
        seal_key(key, shared, epk, pk.p);
        r = seal_xchacha(key, m.p, m.n, ad.p, ad.n, epk, 32);
    }
    sodium_memzero(esk, sizeof esk);
    sodium_memzero(shared, sizeof shared);
    sodium_memzero(key, sizeof key);
    drop(pk); drop(m); drop(ad);
    return r;
}

RustBuffer uniffi_account_ffi_fn_func_open_device_envelope(RustBuffer device_secret, RustBuffer envelope, RustBuffer aad,
                                                           RustCallStatus *st) {
    Bytes sk = take_bytes(device_secret), e = take_bytes(envelope), ad = take_bytes(aad);
    uint8_t pk[32], shared[32], key[32];
    RustBuffer r;
    if (sk.n != 32) {
        r = fail(st, ERR_INVALID_KEY, "device secret must be 32 bytes");
    } else if (e.n < 32 + XNONCE + XTAG || crypto_scalarmult_base(pk, sk.p) != 0
               || crypto_scalarmult(shared, sk.p, e.p) != 0) {
        r = fail(st, ERR_ENVELOPE, "device envelope is malformed");
    } else {
        size_t n = e.n - 32 - XNONCE - XTAG;
        uint8_t *out = malloc(n + 1);
        seal_key(key, shared, e.p, pk);
        r = open_xchacha(out, key, e.p + 32, e.n - 32, ad.p, ad.n) == 0
            ? ret_bytes(out, n) : fail(st, ERR_ENVELOPE, "device envelope does not open for this device");
        free_secret(out, n + 1);
    }
    sodium_memzero(shared, sizeof shared);
    sodium_memzero(key, sizeof key);
    drop(sk); drop(e); drop(ad);
    return r;
}

/* Six ASCII digits: the first four bytes of SHA-512(label || enrollment id || public key) mod 10^6. */
RustBuffer uniffi_account_ffi_fn_func_device_pairing_sas(RustBuffer enrollment_id, RustBuffer device_public_key,
                                                         RustCallStatus *st) {
    char *id = rb_take_string(enrollment_id), sas[8];
    Bytes pk = take_bytes(device_public_key);
    RustBuffer r;
    if (pk.n != 32) {
        r = fail(st, ERR_INVALID_KEY, "device public key must be 32 bytes");
    } else {
        RbWriter w;
        uint8_t h[64];
        rbw_init(&w);
        put_label_id(&w, "account_ffi pairing sas v1", (const uint8_t *) id, strlen(id));
        rbw_put(&w, pk.p, 32);
        crypto_hash_sha512(h, w.buf.data, w.buf.len);
        rb_free(w.buf);
        uint32_t v = ((uint32_t) h[0] << 24) | ((uint32_t) h[1] << 16) | ((uint32_t) h[2] << 8) | h[3];
        snprintf(sas, sizeof sas, "%06u", (unsigned) (v % 1000000u));
        r = rb_string(sas);
    }
    free(id);
    drop(pk);
    return r;
}

/* ---- OPAQUE-3DH client ---- */

/* RegistrationStart: message = blinded_message[32], state = blind[32]. */
RustBuffer uniffi_account_ffi_fn_func_register_start(RustBuffer password, RustCallStatus *st) {
    Bytes pw = take_bytes(password);
    uint8_t blind[32], blinded[32];
    RustBuffer r;
    if (oprf_blind(blind, blinded, pw.p, pw.n) != 0) {
        r = fail(st, ERR_PROTOCOL, "password does not map to a group element");
    } else {
        r = ret_pair(blinded, 32, blind, 32);
    }
    sodium_memzero(blind, sizeof blind);
    drop(pw);
    return r;
}

/* RegistrationFinish: message = registration record[192], exportKey[64]. */
RustBuffer uniffi_account_ffi_fn_func_register_finish(RustBuffer password, RustBuffer state, RustBuffer response,
                                                      RustCallStatus *st) {
    Bytes pw = take_bytes(password), s = take_bytes(state), resp = take_bytes(response);
    uint8_t rwd[64], record[OPQ_RECORD], client_sk[32], export_key[64];
    RustBuffer r;
    if (s.n != 32 || resp.n != 64) {
        r = fail(st, ERR_INVALID_MESSAGE, "registration state or response has the wrong length");
    } else if (randomized_password(rwd, pw.p, pw.n, s.p, resp.p) != 0) {
        r = fail(st, ERR_INVALID_MESSAGE, "registration response is not a valid group element");
    } else {
        uint8_t *nonce = record + OPQ_NE + OPQ_NH;
        randombytes_buf(nonce, OPQ_NN);
        hkdf_expand(record + OPQ_NE, OPQ_NH, rwd, 64, (const uint8_t *) "MaskingKey", 10);
        if (envelope_keys(client_sk, record, export_key, nonce + OPQ_NN, rwd, nonce, resp.p + 32) != 0) {
            r = fail(st, ERR_PROTOCOL, "client key derivation failed");
        } else {
            r = ret_pair(record, sizeof record, export_key, sizeof export_key);
        }
    }
    sodium_memzero(rwd, sizeof rwd);
    sodium_memzero(record, sizeof record);
    sodium_memzero(client_sk, sizeof client_sk);
    sodium_memzero(export_key, sizeof export_key);
    drop(pw); drop(s); drop(resp);
    return r;
}

/* LoginStart: message = KE1[96], state = blind[32] || client_secret_keyshare[32] || KE1[96]. */
RustBuffer uniffi_account_ffi_fn_func_login_start(RustBuffer password, RustCallStatus *st) {
    Bytes pw = take_bytes(password);
    uint8_t state[64 + OPQ_KE1];
    uint8_t *ke1 = state + 64;
    RustBuffer r;
    randombytes_buf(ke1 + OPQ_NE, OPQ_NN);
    if (oprf_blind(state, ke1, pw.p, pw.n) != 0 || random_dh_key_pair(state + 32, ke1 + OPQ_NE + OPQ_NN) != 0) {
        r = fail(st, ERR_PROTOCOL, "password does not map to a group element");
    } else {
        r = ret_pair(ke1, OPQ_KE1, state, sizeof state);
    }
    sodium_memzero(state, sizeof state);
    drop(pw);
    return r;
}

/*
 * LoginFinish: message = KE3[64], sessionKey[64], exportKey[64]. When the envelope does not open (a wrong
 * password, or the server's fake record for an unknown username), KE3 is random and cannot verify, so the
 * server answers authenticated=false.
 */
RustBuffer uniffi_account_ffi_fn_func_login_finish(RustBuffer password, RustBuffer state, RustBuffer response,
                                                   RustCallStatus *st) {
    Bytes pw = take_bytes(password), s = take_bytes(state), ke2 = take_bytes(response);
    uint8_t rwd[64], masking_key[64], pad[OPQ_MASKED], unmasked[OPQ_MASKED], client_sk[32], client_pk[32];
    uint8_t export_key[64], tag[64], ikm[96], server_mac[64], ke3[64], session_key[64], pre[512];
    RustBuffer r = rb_alloc(0);
    RbWriter w;
    if (s.n != 64 + OPQ_KE1 || ke2.n != OPQ_KE2) {
        set_error(st, ERR_INVALID_MESSAGE, "login state or response has the wrong length");
        goto out;
    }
    const uint8_t *blind = s.p, *esk = s.p + 32, *ke1 = s.p + 64;
    const uint8_t *evaluated = ke2.p, *masking_nonce = ke2.p + OPQ_NE, *masked = masking_nonce + OPQ_NN;
    const uint8_t *server_nonce = ke2.p + OPQ_CRED_RESPONSE, *server_keyshare = server_nonce + OPQ_NN;
    const uint8_t *ke2_mac = server_keyshare + OPQ_NE;
    if (randomized_password(rwd, pw.p, pw.n, blind, evaluated) != 0) {
        set_error(st, ERR_INVALID_MESSAGE, "login response is not a valid group element");
        goto out;
    }
    hkdf_expand(masking_key, 64, rwd, 64, (const uint8_t *) "MaskingKey", 10);
    expand2(pad, sizeof pad, masking_key, 64, masking_nonce, OPQ_NN, "CredentialResponsePad");
    for (size_t i = 0; i < sizeof pad; i++) unmasked[i] = pad[i] ^ masked[i];
    const uint8_t *server_pk = unmasked, *env_nonce = unmasked + 32, *env_tag = env_nonce + OPQ_NN;
    if (envelope_keys(client_sk, client_pk, export_key, tag, rwd, env_nonce, server_pk) != 0
        || sodium_memcmp(tag, env_tag, 64) != 0) {
        randombytes_buf(ke3, sizeof ke3);
        randombytes_buf(session_key, sizeof session_key);
        randombytes_buf(export_key, sizeof export_key);
        goto reply;
    }
    if (crypto_scalarmult_ristretto255(ikm, esk, server_keyshare) != 0
        || crypto_scalarmult_ristretto255(ikm + 32, esk, server_pk) != 0
        || crypto_scalarmult_ristretto255(ikm + 64, client_sk, server_keyshare) != 0) {
        set_error(st, ERR_INVALID_MESSAGE, "server key share is not a valid group element");
        goto out;
    }
    size_t pre_len = preamble(pre, client_pk, ke1, server_pk, ke2.p, server_nonce, server_keyshare);
    ake_finish(server_mac, ke3, session_key, ikm, pre, pre_len);
    if (sodium_memcmp(server_mac, ke2_mac, 64) != 0) {
        set_error(st, ERR_PROTOCOL, "server authentication failed");
        goto out;
    }
reply:
    rbw_init(&w);
    rbw_bytes(&w, ke3, 64);
    rbw_bytes(&w, session_key, 64);
    rbw_bytes(&w, export_key, 64);
    rb_free(r);
    r = w.buf;
out:
    sodium_memzero(rwd, sizeof rwd);
    sodium_memzero(masking_key, sizeof masking_key);
    sodium_memzero(client_sk, sizeof client_sk);
    sodium_memzero(export_key, sizeof export_key);
    sodium_memzero(ikm, sizeof ikm);
    sodium_memzero(session_key, sizeof session_key);
    drop(pw); drop(s); drop(ke2);
    return r;
}
