package cloud.bradalin.photos.auth

/** Encodes the password as UTF-8 bytes and wipes the source char buffer. */
internal fun CharArray.toUtf8(): ByteArray {
    val bytes = String(this).toByteArray(Charsets.UTF_8)
    // Zeroes the caller's array in place; only the returned bytes still hold the password.
    fill('\u0000')
    return bytes
}
