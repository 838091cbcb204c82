/*
 * OPAQUE-3DH (RFC 9807 shape) over ristretto255 and SHA-512 with Argon2id as the key-stretching
 * function: the OPRF (RFC 9497, mode 0), HKDF/HMAC-SHA512 and the 3DH key schedule shared by the
 * client (account_ffi.c) and the stand-in server (stubs/native/opaque_server.c).
 *
 * Wire formats (all lengths in bytes):
 *   registration request  = blinded_message[32]
 *   registration response = evaluated_message[32] || server_public_key[32]
 *   registration record   = client_public_key[32] || masking_key[64] || envelope_nonce[32] || auth_tag[64]
 *   KE1 = blinded_message[32] || client_nonce[32] || client_public_keyshare[32]
 *   KE2 = evaluated_message[32] || masking_nonce[32] || masked_response[128]
 *         || server_nonce[32] || server_public_keyshare[32] || server_mac[64]
 *   KE3 = client_mac[64]
 */
#ifndef OPAQUE_H
#define OPAQUE_H

#include <stdint.h>
#include <string.h>
#include <sodium.h>
#include <argon2.h>

#define OPQ_NN 32
#define OPQ_NH 64
#define OPQ_NE 32
#define OPQ_NS 32
#define OPQ_ENVELOPE (OPQ_NN + OPQ_NH)
#define OPQ_RECORD (OPQ_NE + OPQ_NH + OPQ_ENVELOPE)
#define OPQ_KE1 (OPQ_NE + OPQ_NN + OPQ_NE)
#define OPQ_MASKED (OPQ_NE + OPQ_ENVELOPE)
#define OPQ_CRED_RESPONSE (OPQ_NE + OPQ_NN + OPQ_MASKED)
#define OPQ_KE2 (OPQ_CRED_RESPONSE + OPQ_NN + OPQ_NE + OPQ_NH)
#define OPQ_KE3 OPQ_NH
#define OPQ_CONTEXT "account_ffi OPAQUE-3DH v1"

/* Argon2id, RFC 9106's second recommended setting: t = 3, m = 2^16 KiB, p = 4, salt zeroes(16). */
#define OPQ_ARGON2_T 3
#define OPQ_ARGON2_M (1u << 16)
#define OPQ_ARGON2_P 4

/* "OPRFV1-" || I2OSP(0, 1) || "-ristretto255-SHA512" */
static const uint8_t OPRF_CONTEXT[] = "OPRFV1-\0-ristretto255-SHA512";
#define OPRF_CONTEXT_LEN (sizeof OPRF_CONTEXT - 1)

static inline void opq_hmac(uint8_t out[64], const uint8_t *key, size_t key_len, const uint8_t *a, size_t a_len,
                     const uint8_t *b, size_t b_len) {
    crypto_auth_hmacsha512_state st;
    crypto_auth_hmacsha512_init(&st, key, key_len);
    crypto_auth_hmacsha512_update(&st, a, a_len);
    if (b_len) crypto_auth_hmacsha512_update(&st, b, b_len);
    crypto_auth_hmacsha512_final(&st, out);
}

/* HKDF-Extract(salt, ikm) with SHA-512; an empty salt is HashLen zero bytes. */
static inline void hkdf_extract(uint8_t prk[64], const uint8_t *salt, size_t salt_len, const uint8_t *ikm, size_t ikm_len) {
    uint8_t zero[64] = { 0 };
    opq_hmac(prk, salt_len ? salt : zero, salt_len ? salt_len : 64, ikm, ikm_len, NULL, 0);
}

/* HKDF-Expand(prk, info, len) with SHA-512. */
static inline void hkdf_expand(uint8_t *out, size_t len, const uint8_t *prk, size_t prk_len, const uint8_t *info, size_t info_len) {
    uint8_t t[64];
    size_t t_len = 0;
    for (uint8_t i = 1; len > 0; i++) {
        crypto_auth_hmacsha512_state st;
        crypto_auth_hmacsha512_init(&st, prk, prk_len);
        crypto_auth_hmacsha512_update(&st, t, t_len);
        crypto_auth_hmacsha512_update(&st, info, info_len);
        crypto_auth_hmacsha512_update(&st, &i, 1);
        crypto_auth_hmacsha512_final(&st, t);
        t_len = 64;
        size_t n = len < 64 ? len : 64;
        memcpy(out, t, n);
        out += n;
        len -= n;
    }
    sodium_memzero(t, sizeof t);
}

/* HKDF-Expand with info = a || b. */
static inline void expand2(uint8_t *out, size_t len, const uint8_t *prk, size_t prk_len, const uint8_t *a, size_t a_len,
                    const char *b) {
    uint8_t info[128];
    size_t b_len = strlen(b);
    memcpy(info, a, a_len);
    memcpy(info + a_len, b, b_len);
    hkdf_expand(out, len, prk, prk_len, info, a_len + b_len);
}

/* expand_message_xmd (RFC 9380) with SHA-512 for exactly 64 bytes, DST = prefix || OPRF_CONTEXT. */
static inline void expand_xmd64(uint8_t out[64], const uint8_t *msg, size_t msg_len, const char *prefix) {
    uint8_t dst[64];
    size_t p = strlen(prefix);
    memcpy(dst, prefix, p);
    memcpy(dst + p, OPRF_CONTEXT, OPRF_CONTEXT_LEN);
    uint8_t dst_len = (uint8_t) (p + OPRF_CONTEXT_LEN);
    uint8_t zpad[128] = { 0 }, lib[3] = { 0, 64, 0 }, b0[64], one = 1;
    crypto_hash_sha512_state st;
    crypto_hash_sha512_init(&st);
    crypto_hash_sha512_update(&st, zpad, sizeof zpad);
    crypto_hash_sha512_update(&st, msg, msg_len);
    crypto_hash_sha512_update(&st, lib, 3);
    crypto_hash_sha512_update(&st, dst, dst_len);
    crypto_hash_sha512_update(&st, &dst_len, 1);
    crypto_hash_sha512_final(&st, b0);
    crypto_hash_sha512_init(&st);
    crypto_hash_sha512_update(&st, b0, 64);
    crypto_hash_sha512_update(&st, &one, 1);
    crypto_hash_sha512_update(&st, dst, dst_len);
    crypto_hash_sha512_update(&st, &dst_len, 1);
    crypto_hash_sha512_final(&st, out);
}

/* DeriveKeyPair(seed, info) of RFC 9497: a nonzero scalar and its public element. */
static inline int derive_key_pair(uint8_t sk[32], uint8_t pk[32], const uint8_t seed[32], const char *info) {
    uint8_t in[32 + 2 + 64 + 1], wide[64];
    size_t info_len = strlen(info), n = 0;
    memcpy(in, seed, 32); n += 32;
    in[n++] = (uint8_t) (info_len >> 8);
    in[n++] = (uint8_t) info_len;
    memcpy(in + n, info, info_len); n += info_len;
    static const uint8_t zero[32] = { 0 };
    for (int counter = 0; counter < 256; counter++) {
        in[n] = (uint8_t) counter;
        expand_xmd64(wide, in, n + 1, "DeriveKeyPair");
        crypto_core_ristretto255_scalar_reduce(sk, wide);
        if (sodium_memcmp(sk, zero, 32) != 0) {
            sodium_memzero(wide, sizeof wide);
            return crypto_scalarmult_ristretto255_base(pk, sk);
        }
    }
    return -1;
}

/* A fresh Diffie-Hellman key pair: DeriveDiffieHellmanKeyPair(random seed). */
static inline int random_dh_key_pair(uint8_t sk[32], uint8_t pk[32]) {
    uint8_t seed[OPQ_NS];
    randombytes_buf(seed, sizeof seed);
    int rc = derive_key_pair(sk, pk, seed, "OPAQUE-DeriveDiffieHellmanKeyPair");
    sodium_memzero(seed, sizeof seed);
    return rc;
}

/* OPRF Blind: a random blind and blind * HashToGroup(input). */
static inline int oprf_blind(uint8_t blind[32], uint8_t blinded[32], const uint8_t *input, size_t input_len) {
    uint8_t wide[64], point[32];
    expand_xmd64(wide, input, input_len, "HashToGroup-");
    crypto_core_ristretto255_from_hash(point, wide);
    crypto_core_ristretto255_scalar_random(blind);
    return crypto_scalarmult_ristretto255(blinded, blind, point);
}

/* OPRF Finalize: SHA-512 over the length-prefixed input and unblinded element, then "Finalize". */
static inline int oprf_finalize(uint8_t out[64], const uint8_t *input, size_t input_len, const uint8_t blind[32],
                         const uint8_t evaluated[32]) {
    uint8_t inv[32], n[32], len2[2];
    if (crypto_core_ristretto255_scalar_invert(inv, blind) != 0) return -1;
    if (crypto_scalarmult_ristretto255(n, inv, evaluated) != 0) return -1;
    crypto_hash_sha512_state st;
    crypto_hash_sha512_init(&st);
    len2[0] = (uint8_t) (input_len >> 8); len2[1] = (uint8_t) input_len;
    crypto_hash_sha512_update(&st, len2, 2);
    crypto_hash_sha512_update(&st, input, input_len);
    len2[0] = 0; len2[1] = 32;
    crypto_hash_sha512_update(&st, len2, 2);
    crypto_hash_sha512_update(&st, n, 32);
    crypto_hash_sha512_update(&st, (const uint8_t *) "Finalize", 8);
    crypto_hash_sha512_final(&st, out);
    sodium_memzero(inv, sizeof inv);
    return 0;
}

/* The per-user OPRF key: DeriveKeyPair(Expand(oprf_seed, credential_identifier || "OprfKey"), "OPAQUE-DeriveKeyPair"). */
static inline int oprf_key(uint8_t key[32], const uint8_t oprf_seed[64], const uint8_t *cred_id, size_t cred_len) {
    uint8_t info[cred_len + 7], seed[32], pk[32];
    memcpy(info, cred_id, cred_len);
    memcpy(info + cred_len, "OprfKey", 7);
    hkdf_expand(seed, 32, oprf_seed, 64, info, cred_len + 7);
    int rc = derive_key_pair(key, pk, seed, "OPAQUE-DeriveKeyPair");
    sodium_memzero(seed, sizeof seed);
    return rc;
}

/* randomized_password = Extract("", oprf_output || Argon2id(oprf_output)). */
static inline int randomized_password(uint8_t rwd[64], const uint8_t *password, size_t password_len,
                               const uint8_t blind[32], const uint8_t evaluated[32]) {
    uint8_t ikm[128], salt[16] = { 0 };
    if (oprf_finalize(ikm, password, password_len, blind, evaluated) != 0) return -1;
    if (argon2id_hash_raw(OPQ_ARGON2_T, OPQ_ARGON2_M, OPQ_ARGON2_P, ikm, 64, salt, sizeof salt, ikm + 64, 64) != ARGON2_OK)
        return -2;
    hkdf_extract(rwd, NULL, 0, ikm, sizeof ikm);
    sodium_memzero(ikm, sizeof ikm);
    return 0;
}

/* CleartextCredentials with both identities defaulting to the public keys. */
static inline size_t cleartext_credentials(uint8_t out[100], const uint8_t server_pk[32], const uint8_t client_pk[32]) {
    memcpy(out, server_pk, 32);
    out[32] = 0; out[33] = 32; memcpy(out + 34, server_pk, 32);
    out[66] = 0; out[67] = 32; memcpy(out + 68, client_pk, 32);
    return 100;
}

/*
 * Store / Recover share this: from randomized_password and the envelope nonce derive the client's
 * key pair, the export key and the envelope's auth tag.
 */
static inline int envelope_keys(uint8_t client_sk[32], uint8_t client_pk[32], uint8_t export_key[64], uint8_t tag[64],
                         const uint8_t rwd[64], const uint8_t nonce[32], const uint8_t server_pk[32]) {
    uint8_t auth_key[64], seed[32], creds[100], msg[132];
    expand2(auth_key, 64, rwd, 64, nonce, 32, "AuthKey");
    expand2(export_key, 64, rwd, 64, nonce, 32, "ExportKey");
    expand2(seed, 32, rwd, 64, nonce, 32, "PrivateKey");
    if (derive_key_pair(client_sk, client_pk, seed, "OPAQUE-DeriveDiffieHellmanKeyPair") != 0) return -1;
    memcpy(msg, nonce, 32);
    memcpy(msg + 32, creds, cleartext_credentials(creds, server_pk, client_pk));
    opq_hmac(tag, auth_key, 64, msg, sizeof msg, NULL, 0);
    sodium_memzero(auth_key, sizeof auth_key);
    sodium_memzero(seed, sizeof seed);
    return 0;
}

/* Expand-Label(secret, label, context, 64) with CustomLabel = I2OSP(64, 2) || len || "OPAQUE-" label || len || context. */
static inline void derive_secret(uint8_t out[64], const uint8_t secret[64], const char *label, const uint8_t *ctx, size_t ctx_len) {
    uint8_t info[2 + 1 + 32 + 1 + 64];
    size_t l = strlen(label), n = 0;
    info[n++] = 0; info[n++] = 64;
    info[n++] = (uint8_t) (7 + l);
    memcpy(info + n, "OPAQUE-", 7); n += 7;
    memcpy(info + n, label, l); n += l;
    info[n++] = (uint8_t) ctx_len;
    if (ctx_len) memcpy(info + n, ctx, ctx_len);
    n += ctx_len;
    hkdf_expand(out, 64, secret, 64, info, n);
}

/* Preamble(...) with both identities defaulting to the public keys; out holds at least 512 bytes. */
static inline size_t preamble(uint8_t *out, const uint8_t client_pk[32], const uint8_t ke1[OPQ_KE1], const uint8_t server_pk[32],
                       const uint8_t cred_response[OPQ_CRED_RESPONSE], const uint8_t server_nonce[32],
                       const uint8_t server_keyshare[32]) {
    size_t n = 0, c = strlen(OPQ_CONTEXT);
    memcpy(out + n, "OPAQUEv1-", 9); n += 9;
    out[n++] = 0; out[n++] = (uint8_t) c;
    memcpy(out + n, OPQ_CONTEXT, c); n += c;
    out[n++] = 0; out[n++] = 32;
    memcpy(out + n, client_pk, 32); n += 32;
    memcpy(out + n, ke1, OPQ_KE1); n += OPQ_KE1;
    out[n++] = 0; out[n++] = 32;
    memcpy(out + n, server_pk, 32); n += 32;
    memcpy(out + n, cred_response, OPQ_CRED_RESPONSE); n += OPQ_CRED_RESPONSE;
    memcpy(out + n, server_nonce, 32); n += 32;
    memcpy(out + n, server_keyshare, 32); n += 32;
    return n;
}

/*
 * The 3DH key schedule from ikm = dh1 || dh2 || dh3 and the preamble: the session key, the server's
 * MAC MAC(Km2, Hash(preamble)) and the client's MAC(Km3, Hash(preamble || server_mac)).
 */
static inline void ake_finish(uint8_t server_mac[64], uint8_t client_mac[64], uint8_t session_key[64], const uint8_t ikm[96],
                       const uint8_t *pre, size_t pre_len) {
    uint8_t h[64], prk[64], handshake[64], km2[64], km3[64];
    crypto_hash_sha512(h, pre, pre_len);
    hkdf_extract(prk, NULL, 0, ikm, 96);
    derive_secret(handshake, prk, "HandshakeSecret", h, 64);
    derive_secret(session_key, prk, "SessionKey", h, 64);
    derive_secret(km2, handshake, "ServerMAC", NULL, 0);
    derive_secret(km3, handshake, "ClientMAC", NULL, 0);
    opq_hmac(server_mac, km2, 64, h, 64, NULL, 0);
    crypto_hash_sha512_state st;
    crypto_hash_sha512_init(&st);
    crypto_hash_sha512_update(&st, pre, pre_len);
    crypto_hash_sha512_update(&st, server_mac, 64);
    crypto_hash_sha512_final(&st, h);
    opq_hmac(client_mac, km3, 64, h, 64, NULL, 0);
    sodium_memzero(prk, sizeof prk);
    sodium_memzero(handshake, sizeof handshake);
    sodium_memzero(km2, sizeof km2);
    sodium_memzero(km3, sizeof km3);
}

#endif
