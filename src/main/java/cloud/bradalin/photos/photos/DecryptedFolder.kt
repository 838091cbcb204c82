package cloud.bradalin.photos.photos

import cloud.bradalin.photos.crypto.FolderRecord

/** A folder record together with its decrypted name. */
data class DecryptedFolder(val record: FolderRecord, val name: String)
