package cloud.bradalin.photos.session

import cloud.bradalin.photos.network.SessionTokens

/** Session tokens plus the account id they belong to, when known. */
class PairingCredentials(val tokens: SessionTokens, val accountId: String?)
