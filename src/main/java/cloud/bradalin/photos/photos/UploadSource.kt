/*
 * Holds raw upload bytes with their filename, MIME type, asset kind and capture time.
 */
package cloud.bradalin.photos.photos

import cloud.bradalin.photos.crypto.AssetKind

import java.time.Instant

/**
 * capturedAtIso defaults to the current instant in ISO-8601, read at construction.
 */
data class UploadSource(
    val bytes: ByteArray,
    val filename: String,
    val mime: String,
    val assetKind: AssetKind,
    val capturedAtIso: String = Instant.now().toString(),
)
