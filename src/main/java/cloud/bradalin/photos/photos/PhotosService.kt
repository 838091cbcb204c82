package cloud.bradalin.photos.photos

import cloud.bradalin.photos.crypto.ContentIdentity
import cloud.bradalin.photos.crypto.FolderCreateRequest
import cloud.bradalin.photos.crypto.FolderNamePayload
import cloud.bradalin.photos.crypto.FolderRecord
import cloud.bradalin.photos.crypto.PhotoCreateUploadRequest
import cloud.bradalin.photos.crypto.PhotoMetadata
import cloud.bradalin.photos.crypto.PhotoMetadataUpdateRequest
import cloud.bradalin.photos.crypto.PhotoRecord
import cloud.bradalin.photos.crypto.PhotoSyncChange
import cloud.bradalin.photos.crypto.PhotoSyncResponse
import cloud.bradalin.photos.crypto.PhotosApiException
import cloud.bradalin.photos.crypto.PhotosCrypto
import cloud.bradalin.photos.crypto.SyncChangeKind
import cloud.bradalin.photos.network.PhotosApi
import cloud.bradalin.photos.storage.ContentBindings
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import uniffi.bradalin_photos_crypto_core.CryptoCoreException
import uniffi.bradalin_photos_crypto_core.EncryptedValue
import uniffi.bradalin_photos_crypto_core.InternalException

/** Default upper bound on the number of sync pages fetched. */
const val DEFAULT_MAX_SYNC_PAGES = 1000

/** Generic binary content type. */
private const val OCTET_STREAM = "application/octet-stream"

object PhotosService {

    fun prepareUpload(
        masterKeyB64: String,
        source: UploadSource,
        thumbnail: Thumbnail? = null,
    ): PreparedUpload {
        // The digest is keyed by the master key, so identical bytes under the same key always give
        // the same digest and content id, which is what lets the server deduplicate.
        val digest = PhotosCrypto.digestBytes(masterKeyB64, source.bytes)
        val contentId = ContentIdentity.contentIdFromDigest(digest)
        val metadata = PhotoMetadata(
            contentId = contentId,
            filename = source.filename,
            mime = source.mime.ifBlank { OCTET_STREAM },
            byteLength = source.bytes.size.toLong(),
            width = thumbnail?.width,
            height = thumbnail?.height,
            capturedAt = source.capturedAtIso,
        )
        val encryptedMeta = PhotosCrypto.encryptMetadataBytes(
            masterKeyB64,
            PhotosCrypto.json.encodeToString(metadata).encodeToByteArray(),
        )
        // The blob and the thumbnail are encrypted under the content id, so decrypting either
        // needs the content id from the decrypted metadata.
        val ciphertext = PhotosCrypto.encryptBlob(masterKeyB64, contentId, source.bytes)
        val request = PhotoCreateUploadRequest(
            assetKind = source.assetKind,
            contentType = OCTET_STREAM,
            sizeBytes = source.bytes.size.toLong(),
            encryptedMetadata = encryptedMeta.ciphertext,
            metadataNonce = encryptedMeta.nonce,
            encryptedSha256 = digest,
            dedupContentAddressed = true,
        )
        // Without a thumbnail the request goes out with no thumbnail fields.
        val uploadRequest = thumbnail?.let {
            val encThumb = PhotosCrypto.encryptBytes(masterKeyB64, contentId, it.bytes)
            request.copy(
                encryptedThumbnail = encThumb.ciphertext,
                thumbnailNonce = encThumb.nonce,
            )
        } ?: request
        return PreparedUpload(uploadRequest, ciphertext, metadata)
    }

    /**
     * Encrypt [source] client-side and upload it.
     *
     * A deduplicated response skips the blob POST and the complete step and yields the
     * existing record.
     */
    suspend fun upload(
        api: PhotosApi,
        masterKeyB64: String,
        source: UploadSource,
        bindings: ContentBindings,
        thumbnail: Thumbnail? = null,
    ): UploadResult {
        val prepared = prepareUpload(masterKeyB64, source, thumbnail)
        val session = api.createUpload(prepared.request)
        // A deduplicated session already carries the finished record, so nothing is uploaded or
        // completed.
        val completed = if (session.deduplicated) {
            session.photo
        } else {
            api.postEncryptedBlob(session, prepared.ciphertext)
            api.completeUpload(session.photo.photoId)
        }
        // The binding is recorded only after the server returns a record, and in the deduplicated
        // case it uses the existing photo id.
        bindings.remember(completed.photoId, prepared.metadata.contentId)
        return UploadResult(completed, prepared.metadata)
    }

    suspend fun loadLibrary(
        api: PhotosApi,
        masterKeyB64: String,
        bindings: ContentBindings,
        limit: Int = 100,
    ): List<DecryptedPhoto> =
        api.list(limit).photos.map { decryptPhotoRecord(masterKeyB64, it, bindings) }

    suspend fun syncLibrary(
        api: PhotosApi,
        masterKeyB64: String,
        bindings: ContentBindings,
        library: MutableMap<String, DecryptedPhoto> = linkedMapOf(),
        folders: MutableMap<String, DecryptedFolder> = linkedMapOf(),
        trash: MutableMap<String, DecryptedPhoto> = linkedMapOf(),
        sinceEventId: Long = 0,
        limit: Int = 100,
        maxPages: Int = DEFAULT_MAX_SYNC_PAGES,
    ): SyncResult = syncLibrary(
        state = library,
        foldersState = folders,
        since = sinceEventId,
        limit = limit,
        maxPages = maxPages,
        fetch = { cursor, pageLimit -> api.sync(cursor, pageLimit) },
        decrypt = { decryptPhotoRecord(masterKeyB64, it, bindings) },
        trashState = trash,
        decryptFolder = { decryptFolder(masterKeyB64, it) },
    )

    suspend fun loadTrash(
        api: PhotosApi,
        masterKeyB64: String,
        bindings: ContentBindings,
        limit: Int = 100,
    ): List<DecryptedPhoto> =
        api.listTrash(limit).photos.map { decryptPhotoRecord(masterKeyB64, it, bindings) }

    internal suspend fun syncLibrary(
        state: MutableMap<String, DecryptedPhoto>,
        foldersState: MutableMap<String, DecryptedFolder> = linkedMapOf(),
        since: Long,
        limit: Int,
        maxPages: Int,
        fetch: suspend (Long, Int) -> PhotoSyncResponse,
        decrypt: (PhotoRecord) -> DecryptedPhoto,
        trashState: MutableMap<String, DecryptedPhoto> = linkedMapOf(),
        decryptFolder: (FolderRecord) -> DecryptedFolder = { DecryptedFolder(it, "") },
    ): SyncResult {
        var cursor = since
        var pages = 0
        // Set only when the server reports that no further pages remain.
        var complete = false
        // The first page is always fetched, even when maxPages is 0.
        var response = fetch(cursor, limit)
        while (true) {
            // Every change goes to both handlers, and each one ignores the kinds that belong to
            // the other.
            response.changes.forEach { change ->
                applySyncChange(change, state, trashState, decrypt)
                applyFolderSyncChange(change, foldersState, decryptFolder)
            }
            // A cursor that does not advance would refetch the same page forever. This page's
            // changes are still applied, and the result is marked incomplete.
            if (response.nextCursor <= cursor) {
                complete = false
                break
            }
            cursor = response.nextCursor
            pages += 1
            if (!response.hasMore) {
                complete = true
                break
            }
            // Hitting the page cap leaves the cursor at the last page applied, so a later call
            // with that cursor resumes from there.
            if (pages >= maxPages) {
                complete = false
                break
            }
            response = fetch(cursor, limit)
        }
        // Newest first, with the id as a tiebreak so equal timestamps keep a stable order.
        val sorted = state.values.sortedWith(
            compareByDescending<DecryptedPhoto> { it.record.createdAt }.thenBy { it.record.photoId },
        )
        val folderSorted = foldersState.values.sortedWith(
            compareByDescending<DecryptedFolder> { it.record.createdAt }.thenBy { it.record.folderId },
        )
        // Trash orders by deletion time and falls back to creation time when none is recorded.
        val trash = trashState.values.sortedWith(
            compareByDescending<DecryptedPhoto> { it.record.deletedAt ?: it.record.createdAt }
                .thenBy { it.record.photoId },
        )
        return SyncResult(
            sorted,
            trash,
            state,
            cursor,
            complete,
            folderSorted,
            foldersState,
        )
    }

    internal fun applySyncChange(
        change: PhotoSyncChange,
        state: MutableMap<String, DecryptedPhoto>,
        trashState: MutableMap<String, DecryptedPhoto>,
        decrypt: (PhotoRecord) -> DecryptedPhoto,
    ) {
        when (change.kind) {
            SyncChangeKind.UPSERT -> {
                // An UPSERT without a photo is ignored.
                val record = change.photo ?: return
                // A soft-deleted photo moves to the trash, so a photo id is never in both maps at
                // once.
                if (record.deleted) {
                    state.remove(record.photoId)
                    trashState[record.photoId] = decrypt(record)
                } else {
                    trashState.remove(record.photoId)
                    state[record.photoId] = decrypt(record)
                }
            }
            // A DELETE drops the photo from the library and the trash alike.
            SyncChangeKind.DELETE -> {
                val id = change.photoId ?: return
                state.remove(id)
                trashState.remove(id)
            }
            SyncChangeKind.FOLDER_UPSERT, SyncChangeKind.FOLDER_DELETE -> {}
        }
    }

    internal fun applyFolderSyncChange(
        change: PhotoSyncChange,
        foldersState: MutableMap<String, DecryptedFolder>,
        decryptFolder: (FolderRecord) -> DecryptedFolder,
    ) {
        when (change.kind) {
            SyncChangeKind.FOLDER_UPSERT -> {
                val record = change.folder ?: return
                foldersState[record.folderId] = decryptFolder(record)
            }
            SyncChangeKind.FOLDER_DELETE -> {
                val id = change.folderId ?: return
                foldersState.remove(id)
            }
            SyncChangeKind.UPSERT, SyncChangeKind.DELETE -> {}
        }
    }

    fun decryptPhotoRecord(
        masterKeyB64: String,
        record: PhotoRecord,
        bindings: ContentBindings,
    ): DecryptedPhoto {
        val metadata = PhotosCrypto.json.decodeFromString<PhotoMetadata>(
            PhotosCrypto.decryptMetadataBytes(
                masterKeyB64,
                record.encryptedMetadata,
                record.metadataNonce,
            ).decodeToString(),
        )
        // The binding is checked after decryption because the content id exists only inside the
        // encrypted metadata.
        assertContentBinding(record.photoId, metadata.contentId, bindings)
        return DecryptedPhoto(record, metadata, decryptThumbnail(masterKeyB64, record, metadata))
    }

    private fun decryptThumbnail(
        masterKeyB64: String,
        record: PhotoRecord,
        metadata: PhotoMetadata,
    ): Thumbnail? {
        // A thumbnail needs both the ciphertext and the nonce. If either is missing, there is no
        // thumbnail.
        val ct = record.encryptedThumbnail ?: return null
        val nonce = record.thumbnailNonce ?: return null
        val bytes = PhotosCrypto.decryptBytes(
            masterKeyB64,
            metadata.contentId,
            EncryptedValue(ct, nonce),
        )
        // Missing dimensions become 0 rather than null.
        return Thumbnail(bytes, metadata.width ?: 0, metadata.height ?: 0)
    }

    /**
     * Fetch and decrypt the blob of [record].
     *
     * [bindings] confirms the record's content id matches the one bound to its photo id, and the
     * plaintext digest is checked when the record carries one.
     */
    @Throws(
        PhotosApiException::class,
        PhotoIntegrityCheckFailed::class,
        IOException::class,
        CryptoCoreException::class,
        InternalException::class,
    )
    suspend fun downloadAndDecrypt(
        api: PhotosApi,
        masterKeyB64: String,
        record: PhotoRecord,
        bindings: ContentBindings,
    ): DownloadedPhoto {
        val metadata = PhotosCrypto.json.decodeFromString<PhotoMetadata>(
            PhotosCrypto.decryptMetadataBytes(
                masterKeyB64,
                record.encryptedMetadata,
                record.metadataNonce,
            ).decodeToString(),
        )
        // The binding is checked before any network fetch, so a mismatched record downloads
        // nothing.
        assertContentBinding(record.photoId, metadata.contentId, bindings)

        val descriptor = api.downloadUrl(record.photoId)
        val encryptedBlob = api.getEncryptedBlob(descriptor)
        val plaintext = PhotosCrypto.decryptBlob(masterKeyB64, metadata.contentId, encryptedBlob)
        // Records without a digest skip the integrity check.
        if (record.encryptedSha256 != null &&
            PhotosCrypto.digestBytes(masterKeyB64, plaintext) != record.encryptedSha256
        ) {
            throw PhotoIntegrityCheckFailed()
        }
        return DownloadedPhoto(metadata, plaintext)
    }

    fun decryptFolder(masterKeyB64: String, record: FolderRecord): DecryptedFolder {
        val payload = PhotosCrypto.json.decodeFromString<FolderNamePayload>(
            PhotosCrypto.decryptMetadataBytes(
                masterKeyB64,
                record.encryptedName,
                record.nameNonce,
            ).decodeToString(),
        )
        // A payload with no name gives an empty folder name.
        return DecryptedFolder(record, payload.name.orEmpty())
    }

    suspend fun listFolders(api: PhotosApi, masterKeyB64: String): List<DecryptedFolder> =
        api.listFolders().folders.map { decryptFolder(masterKeyB64, it) }

    suspend fun createFolder(api: PhotosApi, masterKeyB64: String, name: String): DecryptedFolder {
        val encrypted = PhotosCrypto.encryptMetadataBytes(
            masterKeyB64,
            PhotosCrypto.json.encodeToString(FolderNamePayload(name)).encodeToByteArray(),
        )
        val record = api.createFolder(
            FolderCreateRequest(encrypted.ciphertext, encrypted.nonce),
        )
        // The name is taken from the caller instead of being decrypted back from the returned
        // record.
        return DecryptedFolder(record, name)
    }

    suspend fun renameFolder(
        api: PhotosApi,
        masterKeyB64: String,
        folder: DecryptedFolder,
        name: String,
    ): DecryptedFolder {
        val encrypted = PhotosCrypto.encryptMetadataBytes(
            masterKeyB64,
            PhotosCrypto.json.encodeToString(FolderNamePayload(name)).encodeToByteArray(),
        )
        val record = api.renameFolder(
            folder.record.folderId,
            FolderCreateRequest(encrypted.ciphertext, encrypted.nonce),
        )
        return DecryptedFolder(record, name)
    }

    suspend fun deleteFolder(api: PhotosApi, folderId: String) {
        api.deleteFolder(folderId)
    }

    suspend fun updatePhotoOrganization(
        api: PhotosApi,
        masterKeyB64: String,
        photo: DecryptedPhoto,
        patch: OrganizationPatch,
    ): DecryptedPhoto {
        // A null patch field keeps the current value, so a patch cannot clear a field to null.
        val updated = photo.metadata.copy(
            favorite = patch.favorite ?: photo.metadata.favorite,
            archived = patch.archived ?: photo.metadata.archived,
            folderIds = patch.folderIds ?: photo.metadata.folderIds,
        )
        // The whole metadata object is re-encrypted with a fresh nonce, not just the changed
        // fields.
        val encrypted = PhotosCrypto.encryptMetadataBytes(
            masterKeyB64,
            PhotosCrypto.json.encodeToString(updated).encodeToByteArray(),
        )
        val record = api.updateMetadata(
            photo.record.photoId,
            PhotoMetadataUpdateRequest(encrypted.ciphertext, encrypted.nonce),
        )
        return photo.copy(record = record, metadata = updated)
    }

    /**
     * Null is treated as empty. For example, ["a","b"] toggling "a" gives ["b"], and ["b"]
     * toggling "a" gives ["b","a"]. Every copy of a present id is removed.
     */
    fun toggleFolderId(folderIds: List<String>?, folderId: String): List<String> {
        val current = folderIds ?: emptyList()
        return if (current.contains(folderId)) {
            current.filterNot { it == folderId }
        } else {
            current + folderId
        }
    }

    /**
     * A photo id is bound to the content id recorded in [bindings]. A different content id under
     * an existing photo id is treated as a replayed record.
     */
    private fun assertContentBinding(
        photoId: String,
        contentId: String,
        bindings: ContentBindings,
    ) {
        // A photo id with no recorded binding passes the check.
        val expected = bindings.expected(photoId) ?: return
        if (expected != contentId) throw PhotoRecordReplayDetected()
    }
}
