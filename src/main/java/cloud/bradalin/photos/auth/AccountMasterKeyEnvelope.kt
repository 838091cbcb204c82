package cloud.bradalin.photos.auth

/**
 * Builds the master-key envelope and unwraps it, bound to a specific [accountId].
 * Backed by the `account_ffi` envelope primitives.
 */
interface AccountMasterKeyEnvelope {

    /**
     * Derives a key-encryption key from [exportKey] under a fresh salt and wraps [masterKeyB64]
     * under it, bound to [accountId].
     */
    fun build(accountId: String, exportKey: ByteArray, masterKeyB64: String): MasterKeyEnvelope

    /**
     * Derives the key-encryption key from [exportKey] + [record]'s key salt and unwraps its
     * envelope, or `null` if unwrapping fails.
     */
    fun open(accountId: String, exportKey: ByteArray, record: MasterKeyEnvelope): String?
}
