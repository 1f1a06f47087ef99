package unnamed

import android.content.Context
import android.net.Uri
import android.os.Looper

/** A loader that gives request builders. */
interface xp0 {
    fun i(subscriber: tp0, transformer: pp0): ec1

    fun m(): ec1
}

/** Loads a uri. */
interface ec1 {
    fun p(uri: Uri, options: dz): Any
}

/** A loader's result, which a transformer list can be applied to. */
interface ne0 {
    fun a(transformers: List<*>): Any
}

interface tp0

interface pp0

interface dz

/** Takes a value to read, or an error. */
interface rw0 {
    fun b(o: Any?)

    fun z(e: Exception)
}

/** Takes what a read gave, or the error it ended with. */
interface th0 {
    fun b(value: Any?)

    fun z(e: Exception)
}

interface yv1

/** A reader: c reads a value, and d says whether a failed call may be tried again. */
abstract class qh0 {
    abstract fun c(value: yv1): Any?

    abstract fun d(method: String, args: Any?, error: Exception): Boolean

    companion object {
        @JvmStatic
        fun b(reader: qh0, value: yv1): Any? = reader.c(value)

        @JvmStatic
        fun a(reader: qh0, method: String, args: Any?, error: Exception): Boolean = reader.d(method, args, error)
    }
}

/** Gives a value. */
interface id0 {
    fun get(): Any
}

/** Holds the context in Y. */
class yt(@JvmField val Y: Any?)

interface k6

/** A provider built from a context and a k6. */
class g51(@JvmField val context: Context, @JvmField val value: k6)

/** Builds a client. */
interface f7 {
    fun v(settings: z70, looper: Looper, callbacks: g7, options: e7): h7
}

/** Client options; b is what the client gets. */
class e7(@JvmField val b: Any?)

/** A client built from a context, its settings, callbacks, connection and options. */
class qr0(
    @JvmField val context: Context,
    @JvmField val settings: z70,
    @JvmField val callbacks: g7,
    @JvmField val client: bz,
    @JvmField val options: Any?,
) : h7

interface z70

interface g7

interface h7

interface bz

/** A live read-only view of the list in the bridge's primary. */
class v11(private val bridge: FlutterPluginBridge) : AbstractList<Any?>() {
    override val size: Int
        get() = (bridge.primary as List<*>).size

    override fun get(index: Int): Any? = (bridge.primary as List<*>)[index]
}

object nb0 {
    @JvmStatic
    fun m(): ClassCastException = ClassCastException()
}

interface a70

class u3 : Exception()

class w3 : Exception()
