/*
 * Stand-in for the device's Android Keystore, which Robolectric lacks. It provides "AndroidKeyStore"
 * (a KeyStore kept in memory and an RSA KeyPairGenerator taking a KeyGenParameterSpec) and
 * "AndroidKeyStoreBCWorkaround" (the RSA/ECB/OAEPPadding cipher), all doing the real work with the
 * JDK's own classes. A device has them installed; here the test or example calls install().
 */
package unnamed

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.Cipher
import javax.crypto.CipherSpi

object AndroidKeyStoreStandIn {
    private class Entry(val key: PrivateKey, val certificate: Certificate, val created: Date)

    /**
     * Entries live only in this JVM's memory and vanish when it exits, unlike the device keystore,
     * which keeps keys across processes.
     */
    private val entries = HashMap<String, Entry>()

    @JvmStatic
    fun install() {
        if (Security.getProvider("AndroidKeyStore") != null) return
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "in-memory keystore stand-in") {
            init {
                put("KeyStore.AndroidKeyStore", Store::class.java.name)
                put("KeyPairGenerator.RSA", Generator::class.java.name)
            }
        })
        Security.addProvider(object : Provider("AndroidKeyStoreBCWorkaround", "1.0", "JDK cipher stand-in") {
            init {
                put("Cipher.RSA/ECB/OAEPPadding", OaepCipher::class.java.name)
            }
        })
    }

    /** A certificate that only carries the public key of its pair. */
    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        /**
         * Returns the raw public key encoding rather than a certificate, and verify accepts any
         * key, whereas Android's keystore issues a self-signed X.509 certificate.
         */
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String) = Unit
        override fun toString() = "PublicKeyCertificate(${key.algorithm})"
        override fun getPublicKey(): PublicKey = key
    }

    class Store : KeyStoreSpi() {
        /**
         * This stub ignores the stream and password, while Android's AndroidKeyStore rejects a
         * non-null one.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineGetKey(alias: String, password: CharArray?): Key? = synchronized(entries) { entries[alias]?.key }
        override fun engineGetCertificate(alias: String): Certificate? = synchronized(entries) { entries[alias]?.certificate }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCreationDate(alias: String): Date? = synchronized(entries) { entries[alias]?.created }
        override fun engineDeleteEntry(alias: String) {
            synchronized(entries) { entries.remove(alias) }
        }
        override fun engineAliases(): Enumeration<String> = synchronized(entries) { Collections.enumeration(entries.keys.toList()) }
        override fun engineContainsAlias(alias: String) = synchronized(entries) { alias in entries }
        override fun engineSize() = synchronized(entries) { entries.size }
        override fun engineIsKeyEntry(alias: String) = engineContainsAlias(alias)
        /**
         * Always false here, whereas Android's keystore answers true for an alias holding only a
         * trusted certificate.
         */
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            synchronized(entries) { entries.entries.firstOrNull { it.value.certificate == cert }?.key }
        /**
         * Android's keystore accepts imported keys and certificates through these calls; this stub
         * throws instead.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
            throw UnsupportedOperationException("keys are made by the KeyPairGenerator")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException("keys are made by the KeyPairGenerator")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("keys are made by the KeyPairGenerator")
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    }

    /** Makes a real RSA pair and keeps it under the spec's alias. */
    class Generator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("a KeyGenParameterSpec is needed")

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun generateKeyPair(): KeyPair {
            val spec = spec ?: throw IllegalStateException("not initialized")
            val generator = KeyPairGenerator.getInstance("RSA")
            generator.initialize(if (spec.keySize > 0) spec.keySize else 2048)
            val pair = generator.generateKeyPair()
            synchronized(entries) {
                // The private key kept here is a plain JDK key with readable bytes, whereas
                // Android keystore private keys give no encoded form.
                entries[spec.keystoreAlias] = Entry(pair.private, PublicKeyCertificate(pair.public), Date())
            }
            return pair
        }
    }

    /** Hands each call on to the JDK's own RSA/ECB/OAEPPadding cipher. */
    class OaepCipher : CipherSpi() {
        private val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE")

        override fun engineSetMode(mode: String) = Unit
        override fun engineSetPadding(padding: String) = Unit
        override fun engineGetBlockSize() = cipher.blockSize
        override fun engineGetOutputSize(inputLen: Int) = cipher.getOutputSize(inputLen)
        override fun engineGetIV(): ByteArray? = cipher.iv
        override fun engineGetParameters(): AlgorithmParameters? = cipher.parameters
        override fun engineInit(opmode: Int, key: Key, random: SecureRandom?) = cipher.init(opmode, key, random)
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameterSpec?, random: SecureRandom?) =
            cipher.init(opmode, key, params, random)
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) =
            cipher.init(opmode, key, params, random)
        override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int): ByteArray? =
            cipher.update(input, inputOffset, inputLen)
        override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int) =
            cipher.update(input, inputOffset, inputLen, output, outputOffset)
        override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int): ByteArray =
            cipher.doFinal(input, inputOffset, inputLen)
        override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int) =
            cipher.doFinal(input, inputOffset, inputLen, output, outputOffset)
        override fun engineWrap(key: Key): ByteArray = cipher.wrap(key)
        override fun engineUnwrap(wrappedKey: ByteArray, wrappedKeyAlgorithm: String, wrappedKeyType: Int): Key =
            cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType)
    }
}
