/*
 * Converts between bytes and Base64 text with the JDK's java.util.Base64 codecs, fetched on each
 * call.
 */
package cloud.bradalin.photos.util

import java.util.Base64

/**
 * Base64 text for keys and payloads: [encode]/[decode] use the standard alphabet with padding,
 * [encodeUrl]/[decodeUrl] the URL-safe alphabet without padding (decoding accepts it padded too).
 */
object Base64Codec {
    /**
     * Padded output: two bytes, for example, give three characters followed by one padding sign.
     */
    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    /** Throws IllegalArgumentException on text that is not standard Base64. */
    fun decode(value: String): ByteArray = Base64.getDecoder().decode(value)

    /**
     * Unpadded output: the same two bytes give just three characters.
     */
    fun encodeUrl(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /** Throws IllegalArgumentException on text that is not URL-safe Base64. */
    fun decodeUrl(value: String): ByteArray = Base64.getUrlDecoder().decode(value)
}
