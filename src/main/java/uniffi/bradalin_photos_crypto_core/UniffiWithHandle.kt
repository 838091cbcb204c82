/*
 * An empty singleton object with no members or state.
 */
package uniffi.bradalin_photos_crypto_core

object UniffiWithHandle
