/*
 * Tests FlutterPluginBridge as a key wrapper over the in-memory keystore from
 * AndroidKeyStoreStandIn, and as a reader of two SharedPreferences files. install runs for every
 * test instance but returns early once the provider exists. The keystore map lasts for the whole
 * JVM, so each test uses its own alias suffix, "_test" or "_gone", to keep its keys apart.
 */
package unnamed

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyStore
import java.util.Locale
import javax.crypto.KeyGenerator

@RunWith(RobolectricTestRunner::class)
class KeystoreTest {
    private val context = RuntimeEnvironment.getApplication() as Context

    init {
        AndroidKeyStoreStandIn.install()
    }

    @Test
    fun theKeyPairIsMadeOnceAndUnwrapsWhatItWraps() {
        val locale = Locale.getDefault()
        val wrapping = FlutterPluginBridge(context, rh0("_test"))
        // Building the wrapper must leave the default locale as it found it.
        assertEquals(locale, Locale.getDefault())
        val keys = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val alias = "${context.packageName}.FlutterSecureStoragePluginKeyOAEP_test"
        val certificate = keys.getCertificate(alias)
        val aes = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val wrapped = wrapping.d(aes)
        val unwrapping = FlutterPluginBridge(context, rh0("_test"))
        // A second bridge under the same alias keeps the existing pair instead of making a new
        // one, which is why it can unwrap what the first wrapped.
        assertEquals(certificate, keys.getCertificate(alias))
        assertArrayEquals(aes.encoded, unwrapping.f(wrapped).encoded)
        assertNull(wrapping.e(context))
    }

    @Test
    fun afterRTheKeysAreGone() {
        val bridge = FlutterPluginBridge(context, rh0("_gone"))
        bridge.r()
        val alias = "${context.packageName}.FlutterSecureStoragePluginKeyOAEP_gone"
        // After r the alias holds neither certificate nor key, so wrapping and unwrapping both
        // fail with a message naming it.
        assertEquals("No certificate found under alias: $alias", assertThrows(Exception::class.java) { bridge.d(KeyGenerator.getInstance("AES").generateKey()) }.message)
        assertEquals("No key found under alias: $alias", assertThrows(Exception::class.java) { bridge.f(ByteArray(256)) }.message)
    }

    @Test
    fun readStringPrefPrefersThePerNameFile() {
        context.getSharedPreferences("FlutterSecureStorageConfiguration:app", 0).edit().putString("both", "own").commit()
        context.getSharedPreferences("FlutterSecureStorageConfiguration", 0).edit()
            .putString("both", "shared").putString("fallback", "shared").commit()
        val prefs = FlutterPluginBridge(context, "app")
        // "both" comes from the per-name file, "fallback" from the shared file, and "neither"
        // gives null.
        assertEquals(listOf("own", "shared", null), listOf("both", "fallback", "neither").map { prefs.readStringPref(it) })
    }
}
