package uniffi.account_ffi

import com.sun.jna.Structure

// Each Rust scaffolding call returns/gets passed a UniffiRustCallStatus.  On failure, the
// error code and error data are communicated via this struct.
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    /**
     * 0 means success, 1 an Err with data in error_buf, and 2 a panic. Any other value fails all
     * three checks below.
     */
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    /**
     * ByValue lets JNA pass the struct by value instead of through a pointer.
     */
    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    val isSuccess: Boolean
        get() = code == UNIFFI_CALL_SUCCESS

    val isError: Boolean
        get() = code == UNIFFI_CALL_ERROR

    val isPanic: Boolean
        get() = code == UNIFFI_CALL_UNEXPECTED_ERROR

    companion object {
        // Takes over errorBuf as given, without copying it.
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }
    }
}
