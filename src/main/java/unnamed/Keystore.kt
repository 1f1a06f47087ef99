package unnamed

import android.content.Context
import java.security.Key
import javax.crypto.Cipher

/** Wraps and unwraps the storage key with the keystore's key pair; r deletes the pair. */
interface cp1 {
    fun d(key: Key): ByteArray

    fun e(context: Context): Cipher?

    fun f(bs: ByteArray): Key

    fun r()
}

/** The secure-storage options; d gives the alias suffix the caller chose. */
open class rh0(private val suffix: String) {
    fun d(): String = suffix
}
