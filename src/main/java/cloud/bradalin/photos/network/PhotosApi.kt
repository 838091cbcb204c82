/*
 * PhotosApi is a suspend client for a photo and folder HTTP service. Each JSON endpoint starts
 * from authed for the URL and bearer header. It then runs the request through sendJson, which
 * turns any non-2xx reply into PhotosApiException. The body is decoded with wireJson. The blob
 * methods skip authed and call the upload or download URL that createUpload or downloadUrl
 * returned, so storing a photo passes through createUpload, postEncryptedBlob and completeUpload.
 */
package cloud.bradalin.photos.network

import cloud.bradalin.photos.crypto.FolderCreateRequest
import cloud.bradalin.photos.crypto.FolderListResponse
import cloud.bradalin.photos.crypto.FolderRecord
import cloud.bradalin.photos.crypto.PhotoCreateUploadRequest
import cloud.bradalin.photos.crypto.PhotoDownloadUrlResponse
import cloud.bradalin.photos.crypto.PhotoListResponse
import cloud.bradalin.photos.crypto.PhotoMetadataUpdateRequest
import cloud.bradalin.photos.crypto.PhotoRecord
import cloud.bradalin.photos.crypto.PhotoSyncResponse
import cloud.bradalin.photos.crypto.PhotoTrashRequest
import cloud.bradalin.photos.crypto.PhotoUploadUrlResponse
import cloud.bradalin.photos.crypto.PhotosApiException

import java.net.URLEncoder

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Photos REST API client. All methods are `suspend` and execute on
 * [client] via `await()`.
 *
 * Auth: every request carries `Authorization: Bearer <token>`.
 */
class PhotosApi(
    private val baseUrl: String,
    private val token: String,
    private val client: OkHttpClient = defaultClient(),
) {

    /**
     * trimEnd keeps the join to a single slash: a base of x/ plus /v1/folders gives x/v1/folders,
     * so every path passed in must start with a slash.
     */
    private fun url(path: String): String = baseUrl.trimEnd('/') + path

    /**
     * The same token, fixed when the client is built, goes into the header of every request made
     * from here.
     */
    private fun authed(path: String): Request.Builder =
        Request.Builder()
            .url(url(path))
            .header("Authorization", "Bearer $token")

    /**
     * The body is read to a string before the status check so an error reply can supply its
     * detail; a missing body becomes an empty string, and use closes the response on both paths.
     */
    private suspend fun sendJson(req: Request): String = client.await(req).use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw PhotosApiException(response.code, extractDetail(body, response.message))
        }
        body
    }

    /**
     * The return inside runCatching leaves the whole function. A body of {"detail":"not_found"}
     * yields not_found; an object-valued detail, a missing key or a body that is not JSON makes
     * parsing or the cast fail, and the fallback message is used.
     */
    private fun extractDetail(body: String, fallback: String): String {
        runCatching {
            val obj = wireJson.parseToJsonElement(body) as? JsonObject
            return obj?.get("detail")?.let {
                (it as? JsonPrimitive)?.content
            } ?: fallback
        }
        return fallback
    }

    // ---- Photos ---------------------------------------------------------

    suspend fun createUpload(payload: PhotoCreateUploadRequest): PhotoUploadUrlResponse {
        // The decoded reply holds the upload URL, form fields and method that postEncryptedBlob
        // needs.
        val body = wireJson.encodeToString(PhotoCreateUploadRequest.serializer(), payload)
        val req = authed("/v1/photos/uploads")
            .post(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return wireJson.decodeFromString(PhotoUploadUrlResponse.serializer(), sendJson(req))
    }

    suspend fun completeUpload(photoId: String): PhotoRecord {
        // The POST has no content; the reply is decoded as the photo's record.
        val req = authed("/v1/photos/$photoId/complete")
            .post(EMPTY_BODY)
            .build()
        return wireJson.decodeFromString(PhotoRecord.serializer(), sendJson(req))
    }

    suspend fun list(limit: Int = 100, cursor: String? = null): PhotoListResponse {
        // Only the cursor is URL-encoded, and it is left out on the first page: limit 50 with
        // cursor a b gives ?limit=50&cursor=a+b.
        val query = buildString {
            append("?limit=").append(limit)
            if (cursor != null) append("&cursor=").append(URLEncoder.encode(cursor, "UTF-8"))
        }
        val req = authed("/v1/photos$query").get().build()
        return wireJson.decodeFromString(PhotoListResponse.serializer(), sendJson(req))
    }

    suspend fun listTrash(limit: Int = 100, cursor: String? = null): PhotoListResponse {
        // Same paging query as list, under the trash path.
        val query = buildString {
            append("?limit=").append(limit)
            if (cursor != null) append("&cursor=").append(URLEncoder.encode(cursor, "UTF-8"))
        }
        val req = authed("/v1/photos/trash$query").get().build()
        return wireJson.decodeFromString(PhotoListResponse.serializer(), sendJson(req))
    }

    suspend fun downloadUrl(photoId: String): PhotoDownloadUrlResponse {
        val req = authed("/v1/photos/$photoId/download-url").get().build()
        return wireJson.decodeFromString(PhotoDownloadUrlResponse.serializer(), sendJson(req))
    }

    suspend fun sync(since: Long = 0, limit: Int = 100): PhotoSyncResponse {
        // since and limit go into the query string unencoded; the default since of 0 starts from
        // the beginning of the sequence.
        val req = authed("/v1/photos/sync?since=$since&limit=$limit").get().build()
        return wireJson.decodeFromString(PhotoSyncResponse.serializer(), sendJson(req))
    }

    suspend fun delete(photoId: String, retentionDays: Int? = null): PhotoRecord {
        // A JSON body is sent only when retentionDays is given; otherwise the DELETE carries the
        // shared empty body.
        val body = if (retentionDays != null) {
            wireJson.encodeToString(
                PhotoTrashRequest.serializer(),
                PhotoTrashRequest(retentionDays),
            ).toRequestBody(JSON_MEDIA_TYPE)
        } else EMPTY_BODY
        val req = authed("/v1/photos/$photoId").delete(body).build()
        return wireJson.decodeFromString(PhotoRecord.serializer(), sendJson(req))
    }

    suspend fun restore(photoId: String): PhotoRecord {
        val req = authed("/v1/photos/$photoId/restore").post(EMPTY_BODY).build()
        return wireJson.decodeFromString(PhotoRecord.serializer(), sendJson(req))
    }

    suspend fun purge(photoId: String) {
        val req = authed("/v1/photos/$photoId/permanent").delete(EMPTY_BODY).build()
        // The reply body is discarded, but sendJson still throws on a failed status.
        sendJson(req)
    }

    suspend fun updateMetadata(photoId: String, payload: PhotoMetadataUpdateRequest): PhotoRecord {
        val body = wireJson.encodeToString(PhotoMetadataUpdateRequest.serializer(), payload)
        val req = authed("/v1/photos/$photoId/metadata")
            .patch(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return wireJson.decodeFromString(PhotoRecord.serializer(), sendJson(req))
    }

    // ---- Folders --------------------------------------------------------

    suspend fun createFolder(payload: FolderCreateRequest): FolderRecord {
        val body = wireJson.encodeToString(FolderCreateRequest.serializer(), payload)
        val req = authed("/v1/folders")
            .post(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return wireJson.decodeFromString(FolderRecord.serializer(), sendJson(req))
    }

    suspend fun listFolders(): FolderListResponse {
        val req = authed("/v1/folders").get().build()
        return wireJson.decodeFromString(FolderListResponse.serializer(), sendJson(req))
    }

    suspend fun renameFolder(folderId: String, payload: FolderCreateRequest): FolderRecord {
        val body = wireJson.encodeToString(FolderCreateRequest.serializer(), payload)
        val req = authed("/v1/folders/$folderId")
            .patch(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return wireJson.decodeFromString(FolderRecord.serializer(), sendJson(req))
    }

    suspend fun deleteFolder(folderId: String) {
        // delete() with no argument lets OkHttp supply its own empty body.
        val req = authed("/v1/folders/$folderId").delete().build()
        sendJson(req)
    }

    // ---- Encrypted blob I/O --------------------------------------------

    suspend fun postEncryptedBlob(upload: PhotoUploadUrlResponse, ciphertext: ByteArray) {
        // A reply without an upload URL is reported as a 500 made on the client side, with no
        // request sent.
        val presigned = upload.uploadUrl
            ?: throw PhotosApiException(500, "upload_url_missing")
        val formBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Every presigned field is added before the file part, which is named file with filename
        // blob.
        for ((k, v) in upload.uploadFields) formBuilder.addFormDataPart(k, v)
        formBuilder.addFormDataPart(
            "file",
            "blob",
            ciphertext.toRequestBody(OCTET_STREAM_MEDIA_TYPE),
        )
        // A blank method falls back to POST.
        val method = upload.uploadMethod.ifBlank { "POST" }
        // No Authorization header is added, because the target is the presigned URL, not baseUrl.
        val req = Request.Builder()
            .url(presigned)
            .method(method, formBuilder.build())
            .build()
        // Only the status is checked; the storage reply body is ignored.
        client.await(req).use { response ->
            if (!response.isSuccessful) {
                throw PhotosApiException(response.code, "upload_post_failed")
            }
        }
    }

    suspend fun getEncryptedBlob(download: PhotoDownloadUrlResponse): ByteArray {
        // Plain GET on the presigned URL, again without the bearer token.
        val req = Request.Builder().url(download.downloadUrl).get().build()
        client.await(req).use { response ->
            if (!response.isSuccessful) {
                throw PhotosApiException(response.code, "download_get_failed")
            }
            // A response with no body yields an empty array rather than an error.
            return response.body?.bytes() ?: ByteArray(0)
        }
    }

    /**
     * The null media type means no Content-Type header goes with the empty body.
     */
    private companion object {
        // Reused for every PATCH/DELETE/POST that carries no body.
        val EMPTY_BODY: RequestBody = ByteArray(0).toRequestBody(null, 0, 0)
    }
}
