/*
 * Tests FlutterPluginBridge in the roles picked by its first constructor argument. Kinds 5, 6 and
 * 4 act on flows of values, and kind 2 wraps a loader. Kind 0 reads with one retry, or builds
 * providers and clients from the parts it is given. Fake upstreams come from emitting(). Every
 * outcome lands in collected, resumed or errors, which JUnit creates afresh for each test because
 * it makes a new instance per test method.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

@RunWith(RobolectricTestRunner::class)
class FlowsTest {
    private val collected = ArrayList<Any?>()
    /**
     * Returns Unit rather than COROUTINE_SUSPENDED, so each emission completes at once and the
     * continuation argument is never used.
     */
    private val collector = ff0 { value, _ -> collected += value; Unit }
    private val resumed = ArrayList<Result<Any?>>()
    private val caller = object : Continuation<Any?> {
        override val context = EmptyCoroutineContext
        override fun resumeWith(result: Result<Any?>) {
            resumed += result
        }
    }
    private val errors = ArrayList<Throwable>()
    private val onError = mc1 { _, error, _ -> errors += error; Unit }

    /**
     * Sends each value to downstream.a with the same continuation, ignoring what a returns, then
     * returns then(). The default Unit means the upstream finished; a then that throws fails the
     * upstream after its values went out.
     */
    private fun emitting(vararg values: Any?, then: () -> Any? = { Unit }) = qq { downstream, k -> values.forEach { downstream.a(it, k) }; then() }

    @Test
    fun kind5SkipsValuesTheCallerCallsTheSame() {
        // Comparing with == drops a value equal to the one just before it: 1 kept, 1 dropped, 2
        // kept, 2 dropped, then 1 kept because the previous value was 2, giving [1, 2, 1].
        val distinct = FlutterPluginBridge(5, emitting(1, 1, 2, 2, 1), p2 { old, new -> old == new })
        assertEquals(Unit, distinct.g(collector, caller))
        assertEquals(listOf(1, 2, 1), collected)
    }

    @Test
    fun otherKindsTransformEachValue() {
        val mapped = FlutterPluginBridge(6, uy0(7, emitting(1, 2)), xg { (it as Int) * 10 })
        mapped.g(collector, caller)
        assertEquals(listOf(10, 20), collected)
    }

    @Test
    fun kind4HandsAnUpstreamErrorToTheCallersHandler() {
        val upstream = FlutterPluginBridge(5, emitting(1) { throw IllegalStateException("boom") }, p2 { _, _ -> false })
        // Kind 4 returns Unit instead of rethrowing. The 1 sent before the failure still arrived,
        // and the handler received the exception.
        assertEquals(Unit, FlutterPluginBridge(4, upstream, onError).g(collector, caller))
        assertEquals(listOf(1), collected)
        assertEquals("boom", errors.single().message)
        assertEquals(Unit, FlutterPluginBridge(4, FlutterPluginBridge(5, emitting(2), p2 { _, _ -> false }), onError).g(collector, caller))
        assertEquals(1, errors.size)
    }

    @Test
    fun kind4ResumesTheCallerOnceAfterTheUpstreamSuspended() {
        val upstreams = ArrayList<Continuation<Any?>>()
        // Stores the continuation it was given and suspends without emitting, so the test decides
        // later how each upstream ends.
        val suspending = FlutterPluginBridge(5, qq { _, k -> upstreams += k; COROUTINE_SUSPENDED }, p2 { _, _ -> false })
        val catching = FlutterPluginBridge(4, suspending, onError)
        assertSame(COROUTINE_SUSPENDED, catching.g(collector, caller))
        assertSame(COROUTINE_SUSPENDED, catching.g(collector, caller))
        upstreams[0].resumeWith(Result.failure(IllegalStateException("late")))
        assertEquals(listOf("late"), errors.map { it.message })
        upstreams[1].resumeWith(Result.success(Unit))
        // The caller was resumed with success(Unit) for the failed upstream as well as for the
        // finished one, while only the failure reached the handler.
        assertEquals(listOf(Result.success<Any?>(Unit), Result.success<Any?>(Unit)), resumed)
        assertEquals(1, errors.size)
    }

    private class Loaded(val applied: List<*>?) : ne0 {
        override fun a(transformers: List<*>) = Loaded(transformers)
    }

    @Test
    fun loadersKeepTheTransformerList() {
        val loader = object : xp0, ec1 {
            override fun i(subscriber: tp0, transformer: pp0) = this
            override fun m() = this
            override fun p(uri: Uri, options: dz) = Loaded(null)
        }
        val uri = Uri.parse("content://images/1")
        val options = object : dz {}
        val rounded = FlutterPluginBridge(2, loader, listOf("round"))
        // After both i and m, the bridge still applies its list to what p returns.
        assertEquals(listOf("round"), (rounded.i(object : tp0 {}, object : pp0 {}).p(uri, options) as Loaded).applied)
        assertEquals(listOf("round"), (rounded.m().p(uri, options) as Loaded).applied)
        // With an empty list, p's result comes back untouched and applied stays null.
        assertNull((FlutterPluginBridge(2, loader, emptyList<Any>()).p(uri, options) as Loaded).applied)
    }

    /**
     * c takes the outcomes in order and throws any that is an exception. d allows a retry only
     * when retry is set and the method is "readAll".
     */
    private class Reader(val outcomes: MutableList<Any>, val retry: Boolean) : qh0() {
        override fun c(value: yv1): Any? = outcomes.removeAt(0).also { if (it is Exception) throw it }
        override fun d(method: String, args: Any?, error: Exception) = retry && method == "readAll"
    }

    @Test
    fun aFailedReadIsTriedOnceMoreWhenTheReaderAllows() {
        val first = Exception("first")
        val second = Exception("second")
        val read = ArrayList<Any?>()
        val callback = object : th0 {
            override fun b(value: Any?) { read += value }
            override fun z(e: Exception) { read += e }
        }
        val value = object : yv1 {}
        FlutterPluginBridge(0, callback, Reader(mutableListOf("v"), false)).b(value)
        FlutterPluginBridge(0, callback, Reader(mutableListOf(first, "again"), true)).b(value)
        FlutterPluginBridge(0, callback, Reader(mutableListOf(first, "unread"), false)).b(value)
        // Here first fails, the retry fails with second, and second reaches z; then the direct
        // z(first) passes through. A third attempt would have taken from the emptied list and
        // thrown a different exception, so seeing second shows the read is retried just once.
        FlutterPluginBridge(0, callback, Reader(mutableListOf(first, second), true)).apply { b(value); z(first) }
        assertEquals(listOf("v", "again", first, second, first), read)
    }

    @Test
    fun providersAndClientsAreBuiltFromTheCallersParts() {
        val context = RuntimeEnvironment.getApplication() as Context
        val key = object : k6 {}
        val provided = FlutterPluginBridge(0, yt(context), hl1(key)).get() as g51
        assertSame(context, provided.context)
        assertSame(key, provided.value)

        val connection = object : bz {}
        val settings = object : z70 {}
        val callbacks = object : g7 {}
        // Each argument must land in its own field: the connection as client, and the text given
        // to e7 as options.
        val client = FlutterPluginBridge(0, context, connection).v(settings, Looper.getMainLooper(), callbacks, e7("options")) as qr0
        assertEquals(listOf(context, settings, callbacks, connection, "options"), listOf(client.context, client.settings, client.callbacks, client.client, client.options))
    }
}
