package cloud.bradalin.photos.network

/**
 * A non-2xx reply; [body] is the server's text as received. Message is http_error:status.
 */
class HttpError(
    val status: Int,
    val body: String,
) : Exception("http_error:$status")
