package cloud.bradalin.photos.photos

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

/**
 * Local thumbnail generation: a small WEBP produced from an encoded image.
 */
object Thumbnails {
    const val MAX_EDGE = 512

    /**
     * Decode [bytes] and return a WEBP thumbnail no larger than
     * [MAX_EDGE] on its longest edge. Decodes with inSampleSize so the full
     * resolution bitmap is never materialized. Returns null if the image can't
     * be decoded.
     */
    fun fromEncodedImage(bytes: ByteArray): Thumbnail? {
        // Pass 1: bounds only.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val w0 = bounds.outWidth
        val h0 = bounds.outHeight
        // A failed bounds decode leaves the sizes non-positive, so unreadable input returns null
        // here.
        if (w0 <= 0 || h0 <= 0) return null

        // Pass 2: power-of-two subsample so the decode lands near the target.
        val decodeOpts = BitmapFactory.Options().apply {
            inSampleSize = sampleSizeFor(w0, h0)
        }
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOpts) ?: return null
        try {
            // Capped at 1 so small images are never upscaled; a 1000x750 decode gives scale 0.512
            // and a 512x384 thumbnail.
            val scale = minOf(1f, MAX_EDGE.toFloat() / maxOf(decoded.width, decoded.height))
            // The floor of 1 keeps a very thin image from scaling to zero pixels.
            val tw = maxOf(1, (decoded.width * scale).toInt())
            val th = maxOf(1, (decoded.height * scale).toInt())
            val scaled = if (tw == decoded.width && th == decoded.height) {
                decoded
            } else {
                Bitmap.createScaledBitmap(decoded, tw, th, true)
            }
            val out = ByteArrayOutputStream()
            @Suppress("DEPRECATION")
            scaled.compress(Bitmap.CompressFormat.WEBP, 82, out)
            // Only the separate scaled copy is freed here, because decoded is recycled in finally.
            if (scaled !== decoded) scaled.recycle()
            return Thumbnail(out.toByteArray(), tw, th)
        } finally {
            decoded.recycle()
        }
    }

    private fun sampleSizeFor(width: Int, height: Int): Int {
        var sample = 1
        var longest = maxOf(width, height)
        // Halving stops before the longest edge drops below MAX_EDGE; 4000 px gives sample 4 and a
        // 1000 px decode.
        while (longest / 2 >= MAX_EDGE) {
            sample *= 2
            longest /= 2
        }
        return sample
    }
}
