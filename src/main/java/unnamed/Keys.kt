package unnamed

import android.view.KeyCharacterMap
import android.view.KeyEvent
import org.json.JSONObject

/** Takes a key event and tells the callback whether it was handled. */
interface cx0 {
    fun c(event: KeyEvent, callback: ho)
}

/** Holds Y and hands it out: the key-event channel, or the k6 that get needs. */
class hl1(@JvmField var Y: Any?) {
    fun get(): Any? = Y
}

/** Sends plain JSON messages on one channel; the decoded reply goes to the vv. */
class i2(@JvmField val messenger: yx, @JvmField val name: String, @JvmField val codec: xe3) {
    fun m(message: Any?, reply: vv?) {
        messenger.b(name, codec.a(message), reply?.let { r -> dy { r.a(codec.b(it)) } })
    }
}

/**
 * Kind 22 reads handled from the framework's reply, where null or no object means false, and
 * passes it to the vv in target. Kind 21 passes that value to the ho in target.
 */
class vv(@JvmField val kind: Int, @JvmField val target: Any) {
    fun a(message: Any?) {
        if (kind == 22) {
            (target as vv).a((message as? JSONObject)?.optBoolean("handled") ?: false)
        } else {
            (target as ho).e(message as Boolean)
        }
    }
}

/** The callback for one key event: X turns true once it is answered, and Y holds the answer. */
class ho {
    @JvmField
    var X: Boolean = false

    @JvmField
    var Y: Any? = null

    fun e(handled: Boolean) {
        X = true
        Y = handled
    }
}

/**
 * Turns a code point into the character to send. A dead-key accent is held and given as its
 * plain character; the next character is combined with it when the two combine.
 */
class zj {
    private var accent = 0

    fun a(codePoint: Int): Char? {
        if (codePoint == 0) return null
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            accent = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            return accent.toChar()
        }
        val combined = if (accent != 0) KeyCharacterMap.getDeadChar(accent, codePoint) else 0
        accent = 0
        return (if (combined > 0) combined else codePoint).toChar()
    }
}

/** Registers flutter/keyboard; Y holds the keyboard manager and stays null until set. */
class jk1(messenger: yx) {
    @JvmField
    var Y: uh0? = null

    init {
        da0(messenger, "flutter/keyboard", xe3.i0).b(FlutterPluginBridge(this))
    }
}

/** The keyboard manager: each key event goes to every responder in Y, bx0 first. */
class uh0(@JvmField val Y: Array<cx0>)

/** Keeps the keys that are down, scan code to key code, and leaves every event unhandled. */
class bx0 : cx0 {
    @JvmField
    val Y = HashMap<Long, Long>()

    override fun c(event: KeyEvent, callback: ho) {
        when (event.action) {
            KeyEvent.ACTION_DOWN -> Y[event.scanCode.toLong()] = event.keyCode.toLong()
            KeyEvent.ACTION_UP -> Y.remove(event.scanCode.toLong())
        }
        callback.e(false)
    }
}

/** A motion event's id. */
class c71(@JvmField val a: Long)
