package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** Takes each value a flow emits. */
fun interface ff0 {
    fun a(value: Any?, continuation: Continuation<Any?>): Any?
}

/** A flow: g collects it into the collector. */
interface ef0 {
    fun g(collector: ff0, continuation: Continuation<Any?>): Any?
}

/** A flow a caller supplies. */
fun interface qq : ef0

/**
 * The resumable frame of a kind-4 collect. On resume it keeps the outcome in e0 (a failure
 * stays a Result), marks f0 with the top bit, runs the collect again and, unless that suspends,
 * resumes the completion.
 */
class hf0(@JvmField val bridge: FlutterPluginBridge, @JvmField val completion: Continuation<Any?>) : Continuation<Any?> {
    @JvmField
    var e0: Any? = null

    @JvmField
    var f0: Int = 0

    @JvmField
    var h0: ff0? = null

    @JvmField
    var i0: Int = 0

    override val context: CoroutineContext
        get() = completion.context

    override fun resumeWith(result: Result<Any?>) {
        e0 = if (result.isFailure) result else result.getOrNull()
        f0 = f0 or Int.MIN_VALUE
        val outcome = try {
            bridge.g(h0!!, this)
        } catch (e: Throwable) {
            completion.resumeWith(Result.failure(e))
            return
        }
        if (outcome !== COROUTINE_SUSPENDED) completion.resumeWith(Result.success(outcome))
    }
}

object t73 {
    /** Throws the failure a frame was resumed with. */
    @JvmStatic
    fun b(outcome: Any?) {
        if (outcome is Result<*>) outcome.getOrThrow()
    }
}

object m33 {
    /**
     * Collects upstream and gives null when it completes, the Throwable it threw, or
     * COROUTINE_SUSPENDED; after a suspension, continuation is resumed with null or the Throwable.
     */
    @JvmStatic
    fun a(upstream: ef0, collector: ff0, continuation: Continuation<Any?>): Any? {
        val done = object : Continuation<Any?> {
            override val context: CoroutineContext
                get() = continuation.context

            override fun resumeWith(result: Result<Any?>) = continuation.resumeWith(Result.success(result.exceptionOrNull()))
        }
        return try {
            val outcome = upstream.g(collector, done)
            if (outcome === COROUTINE_SUSPENDED) outcome else null
        } catch (e: Throwable) {
            e
        }
    }
}

/** Handles the error a flow threw, with the collector it was collecting into. */
fun interface mc1 {
    fun d(collector: ff0, error: Throwable, continuation: Continuation<Any?>): Any?
}

/** Passes a value on unless same calls it the same as the last one passed on. */
class lf0(private val last: ji1, private val downstream: ff0, private val same: p2) : ff0 {
    override fun a(value: Any?, continuation: Continuation<Any?>): Any? {
        if (last.b && same.a(last.a, value)) return Unit
        last.a = value
        last.b = true
        return downstream.a(value, continuation)
    }
}

/** The last value passed on, and whether there was one. */
class ji1 {
    @JvmField
    var a: Any? = null

    @JvmField
    var b: Boolean = false
}

/** Says whether two values count as the same. */
fun interface p2 {
    fun a(old: Any?, new: Any?): Boolean
}

/** Kind 3 passes each value on through the transform. */
class ah(@JvmField val kind: Int, private val downstream: ff0, private val transform: xg) : ff0 {
    override fun a(value: Any?, continuation: Continuation<Any?>): Any? = downstream.a(transform.a(value), continuation)
}

/** Maps one value to another. */
fun interface xg {
    fun a(value: Any?): Any?
}
