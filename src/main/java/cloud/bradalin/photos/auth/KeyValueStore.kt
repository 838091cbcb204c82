package cloud.bradalin.photos.auth

/** String values kept under string keys. */
interface KeyValueStore {
    /** Null means no value is stored under the key. */
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun remove(key: String)
}
