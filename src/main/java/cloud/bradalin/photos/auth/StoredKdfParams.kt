package cloud.bradalin.photos.auth

import kotlinx.serialization.Serializable
import uniffi.bradalin_photos_crypto_core.KdfParams

// Serializable KDF params; the Long values are narrowed to the `u32` arguments
// the crypto core expects.
@Serializable
data class StoredKdfParams(
    val kekSalt: String,
    val kdfMemKib: Long,
    val kdfIters: Long,
    val kdfParallelism: Long,
) {
    /**
     * Long.toUInt() keeps only the low 32 bits, so out-of-range values wrap silently: -1 becomes
     * 4294967295.
     */
    fun toKdfParams(): KdfParams =
        KdfParams(
            kekSalt = kekSalt,
            kdfMemKib = kdfMemKib.toUInt(),
            kdfIters = kdfIters.toUInt(),
            kdfParallelism = kdfParallelism.toUInt(),
        )
}
