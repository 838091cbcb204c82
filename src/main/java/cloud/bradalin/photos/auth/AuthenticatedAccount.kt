package cloud.bradalin.photos.auth

import cloud.bradalin.photos.network.SessionTokens

/**
 * A successful login: the session [tokens] and the OPAQUE `exportKey`, which the caller owns and
 * wipes.
 */
class AuthenticatedAccount(
    val tokens: SessionTokens,
    val exportKey: ByteArray,
)
