// Stand-in for the photos service (see StubServers.kt): encrypted photo records, blobs, sync, trash and folders in memory.
package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID

/**
 * The photos routes of network/PhotosApi.kt (paths below /photos) plus the presigned blob URLs it hands out
 * (/photos/blobs/{photo_id}). Every record, blob and name it holds is ciphertext made by the client; it keeps
 * one revision counter, and every change to a photo or folder takes the next revision in the sync log.
 * Access tokens are resolved to an account id through [principalOf] (the account stand-in).
 */
class PhotosStub(private val principalOf: (String) -> String?) {
    private class Photo(val owner: String, var record: JsonObject, val uploadToken: String, val uploadExpires: Instant) {
        var blob: ByteArray? = null
    }
    private class Folder(val owner: String, var record: JsonObject)
    private class Change(val owner: String, val rev: Long, val body: JsonObject)
    private class Download(val photoId: String, val expires: Instant)

    private val photos = LinkedHashMap<String, Photo>()
    private val folders = LinkedHashMap<String, Folder>()
    private val changes = mutableListOf<Change>()
    private val downloads = HashMap<String, Download>()
    private var revision = 0L
    private val random = SecureRandom()

    fun handle(call: Call): Reply = synchronized(this) {
        val p = call.path.trim('/').split('/')
        if (p.size == 2 && p[0] == "blobs") return blob(call, p[1])
        val owner = call.bearer()?.let(principalOf)
            ?: throw HttpStatusException(401, "missing or unknown access token")
        purgeExpired(owner)
        // The third segment is an id unless it names a collection route.
        val id = p.getOrNull(2)
        val template = if (p.size > 3 || (p.size == 3 && id !in setOf("uploads", "trash", "sync"))) {
            (p.take(2) + "{id}" + p.drop(3)).joinToString("/")
        } else p.joinToString("/")
        when ("${call.method} $template") {
            "POST v1/photos/uploads" -> createUpload(call, owner)
            "POST v1/photos/{id}/complete" -> complete(photo(owner, id!!))
            "GET v1/photos" -> list(call, owner, trash = false)
            "GET v1/photos/trash" -> list(call, owner, trash = true)
            "GET v1/photos/{id}/download-url" -> downloadUrl(call, photo(owner, id!!))
            "GET v1/photos/sync" -> sync(call, owner)
            "DELETE v1/photos/{id}" -> trash(call, photo(owner, id!!))
            "POST v1/photos/{id}/restore" ->
                jsonReply(upsert(photo(owner, id!!), "deleted" to false, "deleted_at" to null, "purge_after" to null, "retention_days" to null))
            "DELETE v1/photos/{id}/permanent" -> purge(photo(owner, id!!)).let { Reply(204, ByteArray(0)) }
            "PATCH v1/photos/{id}/metadata" -> call.json().let {
                jsonReply(upsert(photo(owner, id!!), "encrypted_metadata" to it.required("encrypted_metadata"), "metadata_nonce" to it.required("metadata_nonce")))
            }
            "POST v1/folders" -> createFolder(call, owner)
            "GET v1/folders" -> jsonReply(obj("folders" to JsonArray(folders.values.filter { it.owner == owner }.map { it.record })))
            "PATCH v1/folders/{id}" -> call.json().let {
                jsonReply(upsert(folder(owner, id!!), "encrypted_name" to it.required("encrypted_name"), "name_nonce" to it.required("name_nonce"), "updated_at" to now().toString()))
            }
            "DELETE v1/folders/{id}" -> {
                folders.remove(folder(owner, id!!).record.str("folder_id"))
                log(owner, "folder_delete", "folder_id" to id)
                Reply(204, ByteArray(0))
            }
            else -> throw HttpStatusException(404, "no route ${call.method} ${call.path}")
        }
    }

    private fun createUpload(call: Call, owner: String): Reply {
        val body = call.json()
        val kind = body.required("asset_kind")
        if (kind != "image" && kind != "video") throw HttpStatusException(422, "asset_kind must be image or video")
        val size = body.required("size_bytes").toLongOrNull() ?: throw HttpStatusException(422, "size_bytes must be a number")
        val sha = body.str("encrypted_sha256")
        // Content-addressed dedup: an uploaded, untrashed photo of this owner with the same digest is the answer.
        if (body["dedup_content_addressed"]?.jsonPrimitive?.booleanOrNull == true && sha != null) {
            photos.values.firstOrNull {
                it.owner == owner && it.record.str("status") == "uploaded" && it.record.str("deleted") != "true" &&
                    it.record.str("encrypted_sha256") == sha
            }?.let { return jsonReply(obj("photo" to it.record, "expires_at" to now().toString(), "deduplicated" to true)) }
        }
        val id = UUID.randomUUID().toString()
        val record = obj(
            "photo_id" to id, "asset_kind" to kind, "status" to "pending", "content_type" to body.required("content_type"),
            "size_bytes" to size, "encrypted_metadata" to body.required("encrypted_metadata"),
            "metadata_nonce" to body.required("metadata_nonce"), "encrypted_thumbnail" to body.str("encrypted_thumbnail"),
            "thumbnail_nonce" to body.str("thumbnail_nonce"), "encrypted_sha256" to sha, "created_at" to now().toString(),
            "schema_version" to 1, "deleted" to false,
        )
        val photo = Photo(owner, record, token(), now() + Duration.ofHours(1))
        photos[id] = photo
        return jsonReply(obj(
            "photo" to record, "upload_url" to "${call.origin()}/photos/blobs/$id", "upload_method" to "POST",
            "upload_fields" to obj("key" to id, "token" to photo.uploadToken),
            "expires_at" to photo.uploadExpires.toString(), "deduplicated" to false,
        ))
    }

    private fun complete(photo: Photo): Reply {
        if (photo.record.str("status") == "uploaded") return jsonReply(photo.record)
        if (photo.blob == null) throw HttpStatusException(409, "blob not uploaded")
        return jsonReply(upsert(photo, "status" to "uploaded", "uploaded_at" to now().toString()))
    }

    private fun list(call: Call, owner: String, trash: Boolean): Reply {
        val limit = call.intParam("limit", 100)
        // Newest first; the cursor is the photo id after which the page starts.
        val all = photos.values.filter {
            it.owner == owner && it.record.str("status") == "uploaded" && (it.record.str("deleted") == "true") == trash
        }.reversed()
        val cursor = call.query["cursor"]
        val page = (if (cursor == null) all else all.dropWhile { it.record.str("photo_id") != cursor }.drop(1)).take(limit)
        return jsonReply(obj("photos" to JsonArray(page.map { it.record })))
    }

    private fun downloadUrl(call: Call, photo: Photo): Reply {
        if (photo.blob == null) throw HttpStatusException(409, "photo not uploaded")
        val token = token()
        val id = photo.record.str("photo_id")!!
        val expires = now() + Duration.ofMinutes(15)
        downloads[token] = Download(id, expires)
        return jsonReply(obj(
            "photo" to photo.record, "download_url" to "${call.origin()}/photos/blobs/$id?token=$token",
            "expires_at" to expires.toString(),
        ))
    }

    /** The presigned blob URLs: the form fields or query token authorize them, not a bearer token. */
    private fun blob(call: Call, photoId: String): Reply {
        val photo = photos[photoId]
        when (call.method) {
            "POST" -> {
                val form = formParts(call)
                if (photo == null || form["token"]?.decodeToString() != photo.uploadToken || now() > photo.uploadExpires) {
                    throw HttpStatusException(403, "upload not authorized")
                }
                if (photo.record.str("status") != "pending") throw HttpStatusException(409, "upload already completed")
                photo.blob = form["file"] ?: throw HttpStatusException(400, "file part missing")
                return Reply(204, ByteArray(0))
            }
            "GET" -> {
                val grant = downloads[call.query["token"]]
                if (photo?.blob == null || grant == null || grant.photoId != photoId || now() > grant.expires) {
                    throw HttpStatusException(403, "download not authorized")
                }
                return Reply(200, photo.blob!!, "application/octet-stream")
            }
            else -> throw HttpStatusException(405, "method not allowed")
        }
    }

    private fun sync(call: Call, owner: String): Reply {
        val since = call.query["since"]?.let { it.toLongOrNull() ?: throw HttpStatusException(422, "since must be a number") } ?: 0L
        val limit = call.intParam("limit", 100)
        val after = changes.filter { it.owner == owner && it.rev > since }
        val page = after.take(limit)
        val hasMore = after.size > limit
        return jsonReply(obj(
            "changes" to JsonArray(page.map { it.body }),
            "next_cursor" to if (hasMore) page.last().rev else maxOf(since, revision),
            "has_more" to hasMore, "schema_version" to 1,
        ))
    }

    private fun trash(call: Call, photo: Photo): Reply {
        val days = if (call.body.isEmpty()) null else call.json()["retention_days"]?.jsonPrimitive?.contentOrNull?.let {
            it.toIntOrNull()?.takeIf { d -> d > 0 } ?: throw HttpStatusException(422, "retention_days must be a positive number")
        }
        val retention = days ?: DEFAULT_RETENTION_DAYS
        val at = now()
        return jsonReply(upsert(
            photo, "deleted" to true, "deleted_at" to at.toString(),
            "purge_after" to (at + Duration.ofDays(retention.toLong())).toString(), "retention_days" to retention,
        ))
    }

    private fun purge(photo: Photo) {
        val id = photo.record.str("photo_id")!!
        photos.remove(id)
        downloads.values.removeIf { it.photoId == id }
        log(photo.owner, "delete", "photo_id" to id)
    }

    /** Trashed photos whose purge_after has passed are removed for good. */
    private fun purgeExpired(owner: String) {
        val now = now()
        photos.values.filter { p -> p.owner == owner && p.record.str("purge_after")?.let { Instant.parse(it) < now } == true }
            .forEach(::purge)
    }

    private fun createFolder(call: Call, owner: String): Reply {
        val body = call.json()
        val id = UUID.randomUUID().toString()
        val at = now().toString()
        val folder = Folder(owner, obj(
            "folder_id" to id, "owner_id" to owner, "encrypted_name" to body.required("encrypted_name"),
            "name_nonce" to body.required("name_nonce"), "created_at" to at, "updated_at" to at, "schema_version" to 1,
        ))
        folders[id] = folder
        return jsonReply(upsert(folder))
    }

    private fun photo(owner: String, id: String) =
        photos[id]?.takeIf { it.owner == owner } ?: throw HttpStatusException(404, "photo not found")

    private fun folder(owner: String, id: String) =
        folders[id]?.takeIf { it.owner == owner } ?: throw HttpStatusException(404, "folder not found")

    /** Applies [fields] to the photo, gives it the next revision and logs an upsert carrying the new record. */
    private fun upsert(photo: Photo, vararg fields: Pair<String, Any?>): JsonObject {
        photo.record = photo.record.with(*fields, "rev" to revision + 1)
        log(photo.owner, "upsert", "photo" to photo.record)
        return photo.record
    }

    private fun upsert(folder: Folder, vararg fields: Pair<String, Any?>): JsonObject {
        folder.record = folder.record.with(*fields, "rev" to revision + 1)
        log(folder.owner, "folder_upsert", "folder" to folder.record)
        return folder.record
    }

    private fun log(owner: String, kind: String, vararg fields: Pair<String, Any?>) {
        val rev = ++revision
        changes += Change(owner, rev, obj("kind" to kind, "rev" to rev, *fields))
    }

    private fun token(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))

    private fun now(): Instant = Instant.now()

    /** A multipart/form-data body as part name -> bytes. */
    private fun formParts(call: Call): Map<String, ByteArray> {
        val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: throw HttpStatusException(400, "multipart/form-data body expected")
        // ISO-8859-1 maps every byte to one char and back, so binary parts survive the split.
        return String(call.body, Charsets.ISO_8859_1).split("--$boundary").drop(1).dropLast(1).associate { part ->
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                ?: throw HttpStatusException(400, "form part without a name")
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    private fun Call.intParam(name: String, default: Int): Int = query[name]?.let {
        it.toIntOrNull()?.takeIf { n -> n > 0 } ?: throw HttpStatusException(422, "$name must be a positive number")
    } ?: default

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.required(key: String): String = str(key) ?: throw HttpStatusException(422, "$key is required")

    /** A copy with [fields] set; a null value removes the key, as absent keys are how records say null. */
    private fun JsonObject.with(vararg fields: Pair<String, Any?>): JsonObject = JsonObject(
        toMutableMap().apply { for ((k, v) in fields) if (v == null) remove(k) else put(k, element(v)) },
    )

    private fun obj(vararg fields: Pair<String, Any?>): JsonObject = JsonObject(emptyMap()).with(*fields)

    private fun element(v: Any): JsonElement = when (v) {
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> error("not a JSON value: $v")
    }

    private companion object {
        /** Retention of a DELETE that names none. */
        const val DEFAULT_RETENTION_DAYS = 30
    }
}
