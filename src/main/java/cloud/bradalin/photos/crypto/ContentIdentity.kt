package cloud.bradalin.photos.crypto

object ContentIdentity {
    private const val DIGEST_HEX_LENGTH = 64

    /**
     * Derives a UUIDv4-shaped content identity from the first 128 bits of a 64-character hex digest.
     */
    fun contentIdFromDigest(digestHex: String): String {
        val normalized = digestHex.lowercase()
        // Uppercase input is accepted because it is lowercased first.
        require(normalized.length == DIGEST_HEX_LENGTH && normalized.all { it in '0'..'9' || it in 'a'..'f' }) {
            "invalid_media_digest"
        }

        val chars = normalized.substring(0, 32).toCharArray()
        // Index 12 is the UUID version nibble, forced to 4.
        chars[12] = '4'
        // Keeps the low two bits and sets the top bit, giving 8 to b; e.g. 'f' (15) becomes 15 and
        // 3 = 3, 3 or 8 = 11, 'b'.
        chars[16] = ((chars[16].digitToInt(16) and 0x3) or 0x8).toString(16)[0]
        val uuidHex = String(chars)

        return listOf(
            uuidHex.substring(0, 8),
            uuidHex.substring(8, 12),
            uuidHex.substring(12, 16),
            uuidHex.substring(16, 20),
            uuidHex.substring(20, 32),
        ).joinToString("-")
    }
}
