/*
 * Gathers several unrelated Android-side behaviours for a Flutter app behind one type. They are:
 * method-channel dispatch, staging and saving downloads for the main activity, RSA-OAEP key
 * wrapping in the Android Keystore, key-event forwarding, motion-event lookup by id, EGL context
 * caching, a transport backend registry read from manifest metadata, and decoding of system-chrome
 * JSON. The constructor that builds an instance decides what the untyped slots primary and
 * secondary hold. Each method casts those slots to the types its matching constructor stored, so
 * calling a method on an instance built another way fails with a cast error or a null. Some
 * behaviours need an order: the keystore constructor must create or find the key pair before d, f
 * or r run, and h must create the EGL context that s later hands on.
 */
package unnamed

import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.net.Uri
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.BaseBundle
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.security.keystore.KeyGenParameterSpec
import android.text.format.DateUtils
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent
import android.view.MotionEvent

import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.xiaogela.weishi_app.MainActivity

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.UnrecoverableKeyException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.spec.MGF1ParameterSpec
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.PriorityQueue
import java.util.UUID
import java.util.regex.Matcher

import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.security.auth.x500.X500Principal

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// [kind] selects which of the bundled behaviours an instance carries.
open class FlutterPluginBridge :
    u51, xp0, ec1, ef0, cp1, f7, cx0, rw0, id0, he, dm0 {
    /**
     * Only q and g branch on this value: q treats 0 apart from every other kind, and g treats 4
     * and 5 apart from every other kind. Every other method trusts its constructor to have filled
     * primary and secondary with the types it casts to.
     */
    @JvmField
    val kind: Int

    /**
     * Depending on the constructor, this holds a channel, the activity, a preferences file, the
     * key alias string, a map, an event array or a delegate.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Several methods use this as a lazy cache that stays null until first use: the list view, the
     * snapshot map, the EGL context and the backend map. In the download handler, a non-null value
     * marks a save that is still pending.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * The channel name depends on kind: 27 gives flutter/platform, 28 gives platform_views_2, 29
     * gives platform_views, and any other value gives localization. Each branch stores the channel
     * in primary and passes it a handler built around this instance.
     */
    constructor(messenger: yx, kind: Int) {
        this.kind = kind
        when (kind) {
            27 -> {
                val handler = cz0(12, this)
                val channel = da0(messenger, "flutter/platform", xe3.i0)
                primary = channel
                channel.b(handler)
            }

            28 -> {
                val handler = cz0(13, this)
                val channel = da0(messenger, "flutter/platform_views_2", dv1.Y)
                primary = channel
                channel.b(handler)
            }

            29 -> {
                val handler = uy0(12, this)
                val channel = da0(messenger, "flutter/platform_views", dv1.Y)
                primary = channel
                channel.b(handler)
            }

            else -> {
                // Any kind outside 27 to 29 lands here, including values that other constructors
                // give a different meaning.
                val handler = uy0(1, this)
                val channel = da0(messenger, "flutter/localization", xe3.i0)
                primary = channel
                channel.b(handler)
            }
        }
    }

    /**
     * The order is crossed: second goes into secondary and first goes into primary.
     */
    constructor(kind: Int, second: Any?, first: Any?, flag: Boolean) {
        this.kind = kind
        secondary = second
        primary = first
    }

    /**
     * Only kind is recorded, so both slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Builds the download handler used by q under kind 0. secondary starts as null, which q reads
     * as no save pending.
     */
    constructor(activity: MainActivity) {
        this.kind = 0
        this.primary = activity
    }

    /**
     * Links the two objects both ways: the handler's Y field gets a new wrapper that points back
     * to this bridge.
     */
    constructor(source: f71, handler: cz0) {
        this.kind = 23
        primary = source
        secondary = handler
        handler.Y = uy0(7, this)
    }

    /**
     * Opens a per-name preferences file and a shared fallback file; readStringPref consults them
     * in that order.
     */
    constructor(context: Context, name: String) {
        this.kind = 25
        primary = context.getSharedPreferences("FlutterSecureStorageConfiguration:$name", Context.MODE_PRIVATE)
        secondary = context.getSharedPreferences("FlutterSecureStorageConfiguration", Context.MODE_PRIVATE)
    }

    /**
     * c passes each event's unicode value through the zj held in secondary to fill the character
     * field.
     */
    constructor(channel: hl1) {
        this.kind = 11
        secondary = zj()
        primary = channel
    }

    /**
     * primary starts as an empty map, so q can answer with it before any keyboard state has been
     * read.
     */
    constructor(keyboard: jk1) {
        this.kind = 13
        secondary = keyboard
        primary = HashMap<Any?, Any?>()
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
    )
    /**
     * The alias is built from the package name, a fixed suffix and options.d(), then stored in
     * primary for d, f, r and buildKeyGenSpec. A new RSA pair is generated only when the key or
     * its certificate is missing; otherwise the existing pair is reused. secondary keeps the
     * context so setLocale can reach its resources.
     */
    constructor(context: Context, options: rh0) {
        this.kind = 12
        secondary = context
        val alias = context.packageName + ".FlutterSecureStoragePluginKeyOAEP" + options.d()
        primary = alias
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The Android Keystore must be loaded, with no stream, before entries can be queried.
        keyStore.load(null)
        val key = keyStore.getKey(alias, null)
        val certificate: Certificate? = keyStore.getCertificate(alias)
        if (key == null || certificate == null) {
            // The key pair is generated under the English locale, then the previous locale is restored.
            val locale = Locale.getDefault()
            try {
                setLocale(Locale.ENGLISH)
                // The certificate is valid from now until 25 years ahead; a pair created in year N
                // expires in year N+25.
                val notBefore = Calendar.getInstance()
                val notAfter = Calendar.getInstance()
                notAfter.add(Calendar.YEAR, 25)
                val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                generator.initialize(buildKeyGenSpec(notBefore, notAfter))
                // The returned pair is not kept, because d, f and r fetch it from the Keystore by
                // alias.
                generator.generateKeyPair()
            } finally {
                setLocale(locale)
            }
        }
    }

    /**
     * Unlike the four-argument form, first goes into primary and second goes into secondary.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        primary = first
        secondary = second
    }

    /**
     * Kind 22 prepares the event array and id queue for takeMotionEvent. Kind 24 stores a ku built
     * with 21, which the EGL methods a, h and j delegate to. Every other kind starts with an empty
     * HashMap, which snapshot copies.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            22 -> {
                primary = LongSparseArray<MotionEvent>()
                secondary = PriorityQueue<Long>()
            }

            24 -> primary = ku(21)

            else -> primary = HashMap<Any?, Any?>()
        }
    }

    /**
     * secondary is left null so that the first getBackendFactory call reads the manifest metadata.
     */
    constructor(context: Context) {
        this.kind = 16
        secondary = null
        primary = context
    }

    constructor(matcher: Matcher, input: String) {
        this.kind = 15
        primary = matcher
    }

    /**
     * The v11 wrapper is created on the first call and cached in secondary, so every later call
     * returns the same object.
     */
    fun listView(): List<*> {
        if (secondary == null) {
            secondary = v11(this)
        }
        return secondary as v11
    }

    /**
     * Synchronized, so two threads cannot build two copies at once. The first call copies primary
     * into a new map and wraps it as unmodifiable; later changes to primary are not reflected,
     * because the cached copy is returned.
     */
    @Synchronized
    fun snapshot(): Map<*, *> {
        if (secondary == null) {
            @Suppress("UNCHECKED_CAST")
            secondary = Collections.unmodifiableMap(HashMap(primary as HashMap<Any?, Any?>))
        }
        return secondary as Map<*, *>
    }

    /**
     * The per-name file wins when both files hold the key. A key stored only in the shared file is
     * still found, and null comes back only when neither file has a string under key.
     */
    fun readStringPref(key: String): String? {
        val value = (primary as SharedPreferences).getString(key, null)
        if (value != null) {
            return value
        }
        return (secondary as SharedPreferences).getString(key, null)
    }

    /**
     * Every setting here must agree with d and f: ECB block mode, OAEP padding and a SHA-256
     * digest. The subject is built from CN= and the alias, the serial number is 1, and the
     * validity window comes from the arguments.
     */
    fun buildKeyGenSpec(notBefore: Calendar, notAfter: Calendar): KeyGenParameterSpec {
        val alias = primary as String
        return KeyGenParameterSpec.Builder(alias, 3)
            .setCertificateSubject(X500Principal("CN=$alias"))
            .setDigests("SHA-256")
            .setBlockModes("ECB")
            .setEncryptionPaddings("OAEPPadding")
            .setCertificateSerialNumber(BigInteger.ONE)
            .setCertificateNotBefore(notBefore.time)
            .setCertificateNotAfter(notAfter.time)
            .build()
    }

    /**
     * The X flag and Y value are cleared before the handler runs, so the reset has already taken
     * effect when text reaches it.
     */
    fun resetAndSend(text: String) {
        val state = primary as ho
        state.X = false
        state.Y = null
        (secondary as cz0).w(text)
    }

    /**
     * Events are stored by id in primary, and their ids are kept ordered in the queue in
     * secondary. Ids below the requested one are discarded together with their events, the
     * matching id is dequeued, and its event is removed and returned, or null if none was stored.
     * For example, a queue of 3, 5, 8 asked for 5 drops 3, removes 5 and leaves 8.
     */
    fun takeMotionEvent(pointer: c71): MotionEvent? {
        val id = pointer.a
        @Suppress("UNCHECKED_CAST")
        val events = primary as LongSparseArray<MotionEvent>
        @Suppress("UNCHECKED_CAST")
        val ids = secondary as PriorityQueue<Long>
        // Events older than the requested one are dropped.
        while (!ids.isEmpty() && ids.peek()!! < id) {
            events.remove(ids.poll()!!)
        }
        if (!ids.isEmpty() && ids.peek() == id) {
            ids.poll()
        }
        val event = events.get(id)
        events.remove(id)
        return event
    }

    /**
     * Copies file into the public Downloads collection through MediaStore; MediaStore.Downloads
     * exists only from API 29. The entry is inserted as pending, filled, then marked not pending.
     * Any failure after insertion deletes the entry and rethrows, so no half-written file stays
     * listed.
     */
    @Throws(IOException::class)
    fun saveToDownloads(
        file: File,
        name: String,
        mime: String,
    ) {
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, name)
            // When mime is blank, a generic binary type is used instead.
            put(MediaStore.Downloads.MIME_TYPE, if (mime.isBlank()) "application/octet-stream" else mime)
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            // The pending flag keeps the entry hidden from other apps until the update below
            // clears it.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val resolver: ContentResolver = (primary as Activity).contentResolver

        val item = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)

        if (item != null) {
            val out = try {
                resolver.openOutputStream(item) ?: throw IllegalStateException("no output stream")
            } catch (e: Throwable) {
                // An entry that cannot be opened for writing is removed before the error
                // propagates.
                resolver.delete(item, null, null)
                throw e
            }
            try {
                // use closes both streams before the pending flag is cleared, so readers only ever
                // see the finished content.
                out.use { stream ->
                    FileInputStream(file).use { input -> input.copyTo(stream) }
                }

                resolver.update(
                    item,
                    ContentValues().apply { put(MediaStore.Downloads.IS_PENDING, 0) },
                    null,
                    null,
                )
            } catch (e: Throwable) {
                resolver.delete(item, null, null)
                throw e
            }
        } else {
            // When insert returns null, nothing is written and the message goes to error.
            error("no media store uri")
        }
    }

    /**
     * Sets the process default locale and updates the resource configuration of the context in
     * secondary. The keystore constructor wraps key generation between two calls to this method.
     */
    fun setLocale(locale: Locale) {
        Locale.setDefault(locale)
        val context = secondary as Context
        val configuration: Configuration = context.resources.configuration
        configuration.setLocale(locale)
        context.createConfigurationContext(configuration)
    }

    @Throws(nm0::class)
    override fun a(display: EGLDisplay, surface: Any, transfer: Int, flag: Boolean): EGLSurface {
        return (primary as ku).a(display, surface, transfer, flag)
    }

    /**
     * Reads through the qh0 in secondary and passes the value to the callback in primary. If that
     * throws and qh0.a returns true for readAll and the error, the read is tried exactly once
     * more. A second failure, or a first one that qh0.a rejects, goes to the callback's z.
     */
    override fun b(o: Any?) {
        val value = o as yv1
        val reader = secondary as qh0
        val callback = primary as th0
        try {
            callback.b(qh0.b(reader, value))
        } catch (e: Exception) {
            if (qh0.a(reader, "readAll", null, e)) {
                try {
                    callback.b(qh0.b(reader, value))
                } catch (retryError: Exception) {
                    callback.z(retryError)
                }
            } else {
                callback.z(e)
            }
        }
    }

    /**
     * Only ACTION_DOWN and ACTION_UP are forwarded; any other action is answered at once with
     * false. The event fields are packed into a map typed keydown or keyup and sent on the Y
     * channel of the hl1 in primary. The callback is wrapped twice in vv, so the reply to that
     * message reaches it.
     */
    override fun c(event: KeyEvent, callback: ho) {
        val action = event.action
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.e(false)
            return
        }
        val character = (secondary as zj).a(event.unicodeChar)
        val isKeyUp = action != KeyEvent.ACTION_DOWN
        val keyChannel = primary as hl1
        val reply = vv(21, callback)
        val messageChannel = keyChannel.Y as i2
        val data = HashMap<String, Any>()
        data["type"] = if (isKeyUp) "keyup" else "keydown"
        data["keymap"] = "android"
        data["flags"] = event.flags
        data["plainCodePoint"] = event.getUnicodeChar(0 /* without modifiers */)
        data["codePoint"] = event.unicodeChar
        data["keyCode"] = event.keyCode
        data["scanCode"] = event.scanCode
        data["metaState"] = event.metaState
        // The character comes from the zj lookup and is sent in its string form.
        data["character"] = character.toString()
        data["source"] = event.source
        data["deviceId"] = event.deviceId
        data["repeatCount"] = event.repeatCount
        messageChannel.m(data, vv(22, reply))
    }

    @Throws(Exception::class)
    override fun d(key: Key): ByteArray {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = primary as String
        val certificate: Certificate = keyStore.getCertificate(alias)
            ?: throw Exception("No certificate found under alias: $alias")
        val publicKey: PublicKey = certificate.publicKey
            ?: throw Exception("No key found under alias: $alias")
        val cipher =
            Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround")
        cipher.init(
            Cipher.WRAP_MODE,
            publicKey,
            OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA1,
                PSource.PSpecified.DEFAULT,
            ),
        )
        return cipher.wrap(key)
    }

    /**
     * No cipher is supplied for any context.
     */
    override fun e(context: Context): Cipher? {
        return null
    }

    @Throws(Exception::class)
    override fun f(bs: ByteArray): Key {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = primary as String

        val privateKey = keyStore.getKey(alias, null)
        if (privateKey == null) {
            throw Exception("No key found under alias: $alias")
        }
        if (privateKey !is PrivateKey) {
            throw Exception("Not an instance of a PrivateKey")
        }
        val cipher =
            Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround")
        cipher.init(
            Cipher.UNWRAP_MODE,
            privateKey,
            OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA1,
                PSource.PSpecified.DEFAULT,
            ),
        )
        return cipher.unwrap(
            bs,
            "AES",
            Cipher.SECRET_KEY,
        )
    }

    /**
     * Returns COROUTINE_SUSPENDED when the work suspends, and otherwise the marker Unit. Kind 4
     * runs a resumable state machine, while kind 5 and all other kinds delegate to primary with a
     * collector built around secondary.
     */
    override fun g(collector: ff0, continuation: Continuation<Any?>): Any? {
        val done: Any = Unit
        when (kind) {
            4 -> {
                // A continuation that is already an hf0 frame with its top bit set is a resume:
                // the bit is cleared and the frame reused. Any other continuation starts a fresh
                // frame at state 0.
                val frame: hf0 =
                    if (continuation is hf0 && (continuation.f0 and Int.MIN_VALUE) != 0) {
                        continuation.f0 -= Int.MIN_VALUE
                        continuation
                    } else {
                        hf0(this, continuation)
                    }
                var outcome = frame.e0
                var target = collector
                val savedState: Int
                // State 0 runs m33.a on the bridge in primary, state 1 resumes after that call
                // suspended, and state 2 resumes after the error handler. Any other state is
                // rejected.
                when (frame.f0) {
                    0 -> {
                        t73.b(outcome)
                        frame.h0 = target
                        savedState = 0
                        frame.i0 = 0
                        frame.f0 = 1
                        outcome = m33.a(primary as FlutterPluginBridge, target, frame)
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> {
                        savedState = frame.i0
                        target = frame.h0!!
                        t73.b(outcome)
                    }

                    2 -> {
                        t73.b(outcome)
                        return done
                    }

                    else -> {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // A null outcome means m33.a ended without error, so the method is done. A
                // throwable moves the frame to state 2 and is passed, with the collector, to the
                // mc1 in secondary.
                val error = outcome as Throwable? ?: return done
                frame.h0 = null
                frame.i0 = savedState
                frame.f0 = 2
                (secondary as mc1).d(target, error, frame)
                return done
            }

            5 -> {
                val result = (primary as qq).g(lf0(ji1(), collector, secondary as p2), continuation)
                return if (result === COROUTINE_SUSPENDED) result else done
            }

            else -> {
                val result = (primary as uy0).g(ah(3, collector, secondary as xg), continuation)
                return if (result === COROUTINE_SUSPENDED) result else done
            }
        }
    }

    /**
     * Each call builds a new g51 from the context in primary's Y field and the k6 obtained from
     * the hl1 in secondary.
     */
    override fun get(): Any {
        val context = (primary as yt).Y as Context
        val value = (secondary as hl1).get()
        return g51(context, value as k6)
    }

    /**
     * Only the first call's arguments matter; later calls get the cached context unchanged, and s
     * hands that same context on.
     */
    override fun h(display: EGLDisplay, version: Int, attributes: IntArray): EGLContext {
        if (secondary == null) { //只在没创建时 createContext
            secondary = (primary as ku).h(display, version, attributes)
        }
        return secondary as EGLContext
    }

    /**
     * Returns a new kind-2 bridge around primary's result that carries the same transformer list,
     * so p on the new bridge applies it too.
     */
    override fun i(subscriber: tp0, transformer: pp0): ec1 =
        FlutterPluginBridge(2, (primary as xp0).i(subscriber, transformer), secondary as List<*>?)

    override fun j(texId: Int, width: Int, height: Int): km0 {
        return (primary as ku).j(texId, width, height)
    }

    override fun l(context: EGLContext, display: EGLDisplay): EGLSurface {
        return ch2.i(context, display)
    }

    /**
     * Same pattern as i: the new bridge keeps the transformer list from secondary.
     */
    override fun m(): ec1 =
        FlutterPluginBridge(2, (primary as xp0).m(), secondary as List<*>?)

    @Throws(JSONException::class, u3::class, w3::class)
    override fun o(buffer: ByteBuffer, reply: dy) {
        val channel = secondary as da0
        val codec = channel.c
        val call = codec.g(buffer)
        try {
            (primary as u51).q(call, t51(0, this, reply))
        } catch (e: RuntimeException) {
            Log.e("MethodChannel#" + channel.b, "Failed to handle method call", e)
            reply.a(codec.e(e.message, Log.getStackTraceString(e)))
        }
    }

    @Throws(IOException::class)
    override fun p(uri: Uri, options: dz): Any {
        val result = (primary as ec1).p(uri, options) as ne0
        val transformers = secondary as List<*>?
        if (transformers != null && !transformers.isEmpty()) {
            return result.a(transformers) as ne0
        }
        return result
    }

    /**
     * Kind 0 serves the stage and save calls for the activity; every other kind answers
     * keyboard-state requests. Argument values come from call.secondary through getPluginArgument,
     * and the method name comes from call.primary.
     */
    override fun q(call: FlutterPluginBridge, result: t51) {
        when (kind) {
            0 -> {
                val activity = primary as Activity
                when (call.primary as String) {
                    "stage" -> {
                        // Reserves a path in the cache download directory without creating the
                        // file. The UUID prefix keeps two stages with the same name apart, and any
                        // failure answers null instead of an error.
                        val name = call.getPluginArgument("name") as String?
                        val staged = try {
                            val dir = File(activity.cacheDir, "download")
                            if (dir.isDirectory || dir.mkdirs()) {
                                // Staged files older than a day are removed.
                                val cutoff = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS
                                // A failed delete is ignored, so cleanup never stops the stage.
                                dir.listFiles()?.forEach { f ->
                                    if (f.lastModified() < cutoff) runCatching { f.delete() }
                                }
                                val safeName = sanitizeFileName(name ?: "")
                                val stageFile = File(dir, "${UUID.randomUUID()}-$safeName")
                                mapOf("path" to stageFile.absolutePath, "name" to safeName)
                            } else null
                        } catch (_: Throwable) {
                            null
                        }
                        result.c(staged)
                    }

                    "save" -> {
                        // A pending save from the document-picker path blocks a second one, which
                        // is answered with busy.
                        if (secondary != null) {
                            result.b(
                                "busy",
                                "上一份文件还在写入系统下载目录",
                                null,
                            )
                            return
                        }
                        val path = call.getPluginArgument("path") as String?
                        // Only files directly inside the staging directory are accepted.
                        val staged = if (path != null) {
                            try {
                                if (!path.isBlank()) {
                                    // Both sides are canonicalised, so a path containing ..
                                    // segments is compared by its real location before the parent
                                    // check.
                                    val dir = File(activity.cacheDir, "download").canonicalFile
                                    File(path).canonicalFile.takeIf { f -> f.parentFile == dir }
                                } else null
                            } catch (_: Throwable) {
                                null
                            }
                        } else null
                        // The file must exist as a regular file and be non-empty; a staged path
                        // that was never written fails the isFile check and gets missing.
                        if (staged == null || !staged.isFile || staged.length() <= 0L) {
                            result.b("missing", "下载的文件不在或是空的", null)
                            return
                        }
                        // Without a name argument, the staged file name is used, UUID prefix
                        // included.
                        val name = (call.getPluginArgument("name") as String?) ?: staged.name
                        val safeName = sanitizeFileName(name)
                        val mime = (call.getPluginArgument("mime") as String?) ?: ""
                        // From SDK 29 the copy runs as a y93 task named wei-file-save. Earlier
                        // versions open the document picker instead and store the pending save in
                        // secondary, which blocks further saves while it is set.
                        if (Build.VERSION.SDK_INT >= 29) {
                            y93.a(
                                "wei-file-save",
                                SaveToDownloadsTask(this, staged, safeName, mime, result),
                            )
                        } else {
                            this.secondary = PendingSave(staged, safeName, result)
                            try {
                                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                                    addCategory(Intent.CATEGORY_OPENABLE)
                                    type = if (mime.isBlank()) "application/octet-stream" else mime
                                    putExtra(Intent.EXTRA_TITLE, safeName)
                                }
                                activity.startActivityForResult(intent, 22342)
                            } catch (error: Throwable) {
                                // Clearing the pending save here lets the next save attempt start.
                                this.secondary = null
                                result.b(
                                    "launch_failed",
                                    "系统没有给出保存文件的入口（${error.javaClass.simpleName}）",
                                    null,
                                )
                            }
                        }
                    }

                    else -> result.a()
                }
            }

            else -> {
                // When the keyboard's Y is null, primary, which starts as an empty map, is
                // returned for every method name. Otherwise only getKeyboardState is answered,
                // with a fresh unmodifiable view of the Y map of the first cx0.
                val keyboard = (secondary as jk1).Y
                if (keyboard == null) {
                    result.c(primary)
                } else if ((call.primary as String) != "getKeyboardState") {
                    result.a()
                } else {
                    try {
                        primary = Collections.unmodifiableMap((keyboard.Y[0] as bx0).Y)
                    } catch (e: IllegalStateException) {
                        result.b("error", e.message, null)
                        return
                    }
                    result.c(primary)
                }
            }
        }
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    override fun r() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        keyStore.deleteEntry(primary as String)
    }

    /**
     * Does nothing when h was never called, since no cached context exists.
     */
    override fun s(display: EGLDisplay) {
        val context = secondary as EGLContext?

        if (context != null) {
            ch2.k(context, display)
        }
    }

    /**
     * Builds a qr0 from the context in primary, the bz in secondary and options.b.
     */
    override fun v(settings: z70, looper: Looper, callbacks: g7, options: e7): h7 =
        qr0(primary as Context, settings, callbacks, secondary as bz, options.b)

    /**
     * Reads the argument from secondary when it holds a Map or a JSONObject. Null arguments give
     * null, and any other type calls nb0.m() and still gives null.
     */
    fun getPluginArgument(key: String) =
        when (val env = secondary) {
            null -> null
            is Map<*, *> -> env[key]
            is JSONObject -> env.opt(key)
            else -> nb0.m().run { null }
        }

    /**
     * After this, any method that casts a slot to a non-null type throws.
     */
    fun destroy() {
        primary = null
        secondary = null
    }

    /**
     * The first call reads the meta-data of the TransportBackendDiscovery service and caches a map
     * from backend name to class name in secondary. Each string entry whose key starts with
     * backend: adds one mapping per comma-separated name, pointing to the key without its
     * 8-character prefix. For example, backend:x.Factory with value "cct, ,legacy" maps cct and
     * legacy to x.Factory and skips the blank part.
     */
    fun getBackendFactory(name: String): CctBackendFactory? {
        if (secondary == null) {
            val context = primary as Context
            var bundle: BaseBundle?
            try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    bundle = null
                } else {
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA,
                    )
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        bundle = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                bundle = null
            }
            val backends: Map<String, String>
            // A missing bundle is cached as an empty map, so the metadata is never read again and
            // every lookup returns null.
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                backends = Collections.emptyMap()
            } else {
                val found = HashMap<String, String>()
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    if (value is String && key.startsWith("backend:")) {
                        for (part in value.split(",")) {
                            val backendName = part.trim()
                            if (!backendName.isEmpty()) {
                                found[backendName] = key.substring(8)
                            }
                        }
                    }
                }
                backends = found
            }
            secondary = backends
        }
        // An unknown name returns null without any reflection.
        val className = (secondary as Map<*, *>)[name] as String? ?: return null
        try {
            // The named class must extend CctBackendFactory and have a no-argument constructor.
            // The listed reflection failures are logged and give null.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }
        return null
    }

    override fun z(e: Exception) {
        (primary as th0).z(e)
    }

    companion object {
        @JvmField
        var instance: FlutterPluginBridge? = null

        @JvmField
        var shared: a70? = null

        @JvmStatic
        fun sanitizeFileName(name: String): String {
            val collapsed = name.map {
                when {
                    it == '/' || it == '\\' || it == ':' || it == '*' || it == '?' || it == '"' || it == '<' || it == '>' || it == '|' || it.code < 0x20 || it.code == 0x7F -> '_'
                    else -> it
                }
            }
                .joinToString("")
                .replace("_+".toRegex(), "_")
            var sanitized = collapsed.trim('.', '_')
            // avoid too long file names
            if (sanitized.length > 120) {
                // takeLast keeps the end of the name, so an extension survives; a 130-character
                // name loses its first 10 characters.
                sanitized = sanitized.takeLast(120)
            }
            if (!sanitized.isBlank() && sanitized != "..") {
                return sanitized
            }
            return "file-${System.currentTimeMillis()}"
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun decodeOverlays(bridge: FlutterPluginBridge?, array: JSONArray): ArrayList<vc1> {
            val overlays = ArrayList<vc1>()
            for (i in 0 until array.length()) {
                val ordinal = vc1.a(array.getString(i)).ordinal
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        overlays.add(vc1.BOTTOM_OVERLAYS)
                    }
                } else {
                    overlays.add(vc1.TOP_OVERLAYS)
                }
            }
            return overlays
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun decodeSystemBarStyle(bridge: FlutterPluginBridge?, json: JSONObject): q22 {
            val statusBarColor =
                if (!json.isNull("statusBarColor")) json.getInt("statusBarColor") else null
            val statusBarIconBrightness =
                if (!json.isNull("statusBarIconBrightness")) pc1.a(json.getString("statusBarIconBrightness")) else null
            val statusBarContrastEnforced =
                if (!json.isNull("systemStatusBarContrastEnforced")) json.getBoolean("systemStatusBarContrastEnforced") else null
            val navigationBarColor =
                if (!json.isNull("systemNavigationBarColor")) json.getInt("systemNavigationBarColor") else null
            val navigationBarIconBrightness =
                if (!json.isNull("systemNavigationBarIconBrightness")) pc1.a(json.getString("systemNavigationBarIconBrightness")) else null
            val navigationBarDividerColor =
                if (!json.isNull("systemNavigationBarDividerColor")) json.getInt("systemNavigationBarDividerColor") else null
            val navigationBarContrastEnforced =
                if (!json.isNull("systemNavigationBarContrastEnforced")) json.getBoolean("systemNavigationBarContrastEnforced") else null
            return q22(
                statusBarColor,
                statusBarIconBrightness,
                statusBarContrastEnforced,
                navigationBarColor,
                navigationBarIconBrightness,
                navigationBarDividerColor,
                navigationBarContrastEnforced,
            )
        }
    }
}
