package cloud.bradalin.photos.photos

/** An organization update; every field is optional and defaults to null. */
data class OrganizationPatch(val favorite: Boolean? = null, val archived: Boolean? = null, val folderIds: List<String>? = null)
