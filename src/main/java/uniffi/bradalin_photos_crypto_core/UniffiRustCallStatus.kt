/*
 * Mirrors the native call status as a JNA structure holding a byte code and an error buffer, with
 * helpers that classify the code and build by-value instances.
 */
package uniffi.bradalin_photos_crypto_core

import com.sun.jna.Structure

/**
 * The field order must match the native struct's layout, or JNA reads code and error_buf at the
 * wrong offsets.
 */
@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean = code == UNIFFI_CALL_SUCCESS

    fun isError(): Boolean = code == UNIFFI_CALL_ERROR

    fun isPanic(): Boolean = code == UNIFFI_CALL_UNEXPECTED_ERROR

    class ByValue: UniffiRustCallStatus(), Structure.ByValue
    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }

    }

    
}
