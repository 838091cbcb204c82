/*
 * Builds a serializable record of an account's KDF parameters and wrapped master key from the
 * crypto core's types. The record keeps them as strings and longs, and the companion's forWrapped
 * is the one place that maps core values into it.
 */
package cloud.bradalin.photos.auth

import kotlinx.serialization.Serializable
import uniffi.bradalin_photos_crypto_core.KdfParams
import uniffi.bradalin_photos_crypto_core.WrappedMasterKey

/**
 * Serializable form of the KDF parameters together with the wrapped master key and its nonce.
 */
@Serializable
data class StoredAccountKeys(
    val kdfParams: StoredKdfParams,
    val encryptedMasterKey: String,
    val masterKeyNonce: String,
) {
    companion object {
        /**
         * Each field is copied as it is, except the three KDF cost values, which are converted
         * with toLong; no value is encoded or checked here.
         */
        fun forWrapped(params: KdfParams, wrapped: WrappedMasterKey): StoredAccountKeys =
            StoredAccountKeys(
                kdfParams = StoredKdfParams(
                    kekSalt = params.kekSalt,
                    kdfMemKib = params.kdfMemKib.toLong(),
                    kdfIters = params.kdfIters.toLong(),
                    kdfParallelism = params.kdfParallelism.toLong(),
                ),
                encryptedMasterKey = wrapped.encryptedMasterKey,
                masterKeyNonce = wrapped.masterKeyNonce,
            )
    }
}
