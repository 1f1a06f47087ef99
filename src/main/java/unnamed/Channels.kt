package unnamed

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.nio.ByteBuffer
import kotlin.coroutines.Continuation

/** Sends messages to named channels and holds the handler that answers each one. */
interface yx {
    fun a(channel: String, handler: he?)

    fun b(channel: String, message: ByteBuffer?, reply: dy?)
}

/** Answers one encoded message that arrived on a channel. */
fun interface he {
    fun o(buffer: ByteBuffer, reply: dy)
}

/** Receives the encoded reply to a message, or null when nobody answered. */
fun interface dy {
    fun a(reply: ByteBuffer?)
}

/** Answers one decoded method call; the call's method name is in primary and its arguments in secondary. */
fun interface u51 {
    fun q(call: FlutterPluginBridge, result: t51)
}

/**
 * A named method channel over a messenger. b registers a kind-26 bridge that decodes each
 * incoming call with the codec c and passes it to the handler.
 */
class da0(@JvmField val a: yx, @JvmField val b: String, @JvmField val c: xe3) {
    fun b(handler: u51) {
        a.a(b, FlutterPluginBridge(26, handler, this))
    }
}

/**
 * The JSON method codec: a call is {"method": m, "args": a}, a success reply is [value] and an
 * error reply is [code, message, details], all as UTF-8 text.
 */
class xe3 {
    fun g(buffer: ByteBuffer): FlutterPluginBridge {
        val json = b(buffer) as JSONObject
        val args = json.opt("args")
        return FlutterPluginBridge(14, json.getString("method"), if (args == JSONObject.NULL) null else args)
    }

    fun c(value: Any?): ByteBuffer = a(JSONArray().put(wrap(value)))!!

    fun d(code: String, message: String?, details: Any?): ByteBuffer =
        a(JSONArray().put(code).put(wrap(message)).put(wrap(details)))!!

    fun e(message: String?, stacktrace: String?): ByteBuffer =
        a(JSONArray().put("error").put(wrap(message)).put(JSONObject.NULL).put(wrap(stacktrace)))!!

    /**
     * A string is written quoted, so every message reads back as the same JSON value.
     */
    fun a(message: Any?): ByteBuffer? {
        if (message == null) return null
        val json = wrap(message)
        val text = if (json is String) JSONObject.quote(json) else json.toString()
        return ByteBuffer.wrap(text.toByteArray(Charsets.UTF_8))
    }

    fun b(buffer: ByteBuffer?): Any? {
        if (buffer == null) return null
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return JSONTokener(String(bytes, Charsets.UTF_8)).nextValue()
    }

    // JSONObject.wrap takes only string keys, so map keys such as scan codes are written as text.
    private fun wrap(value: Any?): Any? =
        if (value is Map<*, *>) JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), wrap(v)) } }
        else JSONObject.wrap(value)

    companion object {
        @JvmField
        val i0 = xe3()
    }
}

/** The platform-views codec; both ends of it live in this project, so the JSON codec serves. */
object dv1 {
    @JvmField
    val Y = xe3()
}

/** The reply to one call, encoded with the codec of the channel in bridge.secondary. */
class t51(@JvmField val kind: Int, @JvmField val bridge: FlutterPluginBridge, @JvmField val reply: dy) {
    private val codec: xe3
        get() = (bridge.secondary as da0).c

    fun c(value: Any?) = reply.a(codec.c(value))

    fun b(code: String, message: String?, details: Any?) = reply.a(codec.d(code, message, details))

    fun a() = reply.a(null)
}

/**
 * Kind 12 handles flutter/platform: the system-chrome calls are decoded and the result kept in Y.
 * Kind 13 (platform_views_2) needs the engine's renderer, so it answers not implemented.
 */
class cz0(@JvmField val kind: Int, @JvmField val owner: FlutterPluginBridge) : u51 {
    @JvmField
    var Y: Any? = null

    override fun q(call: FlutterPluginBridge, result: t51) {
        if (kind != 12) return result.a()
        try {
            Y = when (call.primary as String) {
                "SystemChrome.setEnabledSystemUIOverlays" ->
                    FlutterPluginBridge.decodeOverlays(owner, call.secondary as JSONArray)
                "SystemChrome.setSystemUIOverlayStyle" ->
                    FlutterPluginBridge.decodeSystemBarStyle(owner, call.secondary as JSONObject)
                else -> return result.a()
            }
            result.c(null)
        } catch (e: JSONException) {
            result.b("error", e.message, null)
        } catch (e: NoSuchFieldException) {
            result.b("error", e.message, null)
        }
    }

    fun w(text: String) {
        Y = text
    }
}

/**
 * Kinds 12 (platform_views) and 1 (localization) answer every call as not implemented, since no
 * platform-view or localization code is here. g passes a collect on to the owner.
 */
class uy0(@JvmField val kind: Int, @JvmField val owner: ef0) : u51, ef0 {
    override fun q(call: FlutterPluginBridge, result: t51) = result.a()

    override fun g(collector: ff0, continuation: Continuation<Any?>): Any? = owner.g(collector, continuation)
}

/** The source that a kind-23 bridge links to its cz0. */
interface f71

/** A system overlay as the framework names it. */
enum class vc1(@JvmField val encoded: String) {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun a(encoded: String): vc1 =
            entries.firstOrNull { it.encoded == encoded } ?: throw NoSuchFieldException("No such SystemUiOverlay: $encoded")
    }
}

/** An icon brightness as the framework names it. */
enum class pc1(@JvmField val encoded: String) {
    LIGHT("Brightness.light"),
    DARK("Brightness.dark");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun a(encoded: String): pc1 =
            entries.firstOrNull { it.encoded == encoded } ?: throw NoSuchFieldException("No such Brightness: $encoded")
    }
}

/**
 * The decoded system-bar style: status bar colour, icon brightness and contrast, then navigation
 * bar colour, icon brightness, divider colour and contrast. A null field was null in the JSON.
 */
data class q22(
    val a: Int?,
    val b: pc1?,
    val c: Boolean?,
    val d: Int?,
    val e: pc1?,
    val f: Int?,
    val g: Boolean?,
)
