// Stand-in for the account service's OPAQUE-3DH server side (native/opaque.h), called by stubs/server/AccountStub.kt
// through JNA. Every function returns 0 on success, -1 on a bad message.
#include <stdlib.h>
#include "opaque.h"

__attribute__((constructor)) static void init_sodium(void) { if (sodium_init() < 0) abort(); }

/* The server's long-term key pair. */
int opaque_server_keypair(uint8_t sk[32], uint8_t pk[32]) {
    return random_dh_key_pair(sk, pk);
}

/* Registration response = evaluated_message[32] || server_public_key[32]. */
int opaque_server_register(const uint8_t request[32], const uint8_t *cred_id, int cred_len, const uint8_t oprf_seed[64],
                           const uint8_t server_pk[32], uint8_t response[64]) {
    uint8_t key[32];
    int rc = oprf_key(key, oprf_seed, cred_id, (size_t) cred_len) == 0
        && crypto_scalarmult_ristretto255(response, key, request) == 0 ? 0 : -1;
    memcpy(response + 32, server_pk, 32);
    sodium_memzero(key, sizeof key);
    return rc;
}

/*
 * KE2 for KE1 against a stored registration record, plus the client MAC the server expects in KE3
 * and the session key.
 */
int opaque_server_login(const uint8_t ke1[OPQ_KE1], const uint8_t record[OPQ_RECORD], const uint8_t *cred_id,
                        int cred_len, const uint8_t oprf_seed[64], const uint8_t server_sk[32],
                        const uint8_t server_pk[32], uint8_t ke2[OPQ_KE2], uint8_t expected_client_mac[64],
                        uint8_t session_key[64]) {
    uint8_t key[32], pad[OPQ_MASKED], esk[32], ikm[96], pre[512];
    const uint8_t *client_pk = record, *masking_key = record + OPQ_NE, *envelope = record + OPQ_NE + OPQ_NH;
    const uint8_t *client_keyshare = ke1 + OPQ_NE + OPQ_NN;
    uint8_t *masking_nonce = ke2 + OPQ_NE, *masked = masking_nonce + OPQ_NN;
    uint8_t *server_nonce = ke2 + OPQ_CRED_RESPONSE, *server_keyshare = server_nonce + OPQ_NN;
    int rc = -1;
    if (oprf_key(key, oprf_seed, cred_id, (size_t) cred_len) != 0
        || crypto_scalarmult_ristretto255(ke2, key, ke1) != 0) goto out;
    randombytes_buf(masking_nonce, OPQ_NN);
    expand2(pad, sizeof pad, masking_key, 64, masking_nonce, OPQ_NN, "CredentialResponsePad");
    for (size_t i = 0; i < sizeof pad; i++) masked[i] = pad[i] ^ (i < 32 ? server_pk[i] : envelope[i - 32]);
    randombytes_buf(server_nonce, OPQ_NN);
    if (random_dh_key_pair(esk, server_keyshare) != 0
        || crypto_scalarmult_ristretto255(ikm, esk, client_keyshare) != 0
        || crypto_scalarmult_ristretto255(ikm + 32, server_sk, client_keyshare) != 0
        || crypto_scalarmult_ristretto255(ikm + 64, esk, client_pk) != 0) goto out;
    size_t pre_len = preamble(pre, client_pk, ke1, server_pk, ke2, server_nonce, server_keyshare);
    ake_finish(server_keyshare + OPQ_NE, expected_client_mac, session_key, ikm, pre, pre_len);
    rc = 0;
out:
    sodium_memzero(key, sizeof key);
    sodium_memzero(esk, sizeof esk);
    sodium_memzero(ikm, sizeof ikm);
    return rc;
}
