/*
 * Tests lookups kept by FlutterPluginBridge: a motion event store (kind 22), EGL objects (kind
 * 24), backend factories found by name, and a map snapshot and list view (kind 0). The tests seed
 * and inspect state directly through primary and secondary, so they rely on the types cast there.
 */
package unnamed

import android.content.Context
import android.opengl.EGL14
import android.view.MotionEvent
import com.google.android.datatransport.cct.CctBackendFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LookupsTest {
    @Test
    fun takeMotionEventDropsOlderIdsAndKeepsLaterOnes() {
        val motions = FlutterPluginBridge(22)
        @Suppress("UNCHECKED_CAST")
        val events = motions.primary as android.util.LongSparseArray<MotionEvent>
        @Suppress("UNCHECKED_CAST")
        val ids = motions.secondary as java.util.PriorityQueue<Long>
        val stored = listOf(3L, 5L, 8L).associateWith { MotionEvent.obtain(0, it, MotionEvent.ACTION_DOWN, 0f, 0f, 0) }
        stored.forEach { (id, event) -> events.put(id, event); ids.add(id) }
        // Taking id 5 returns its event and also drops the older id 3 from both the queue and the
        // array, while the later id 8 stays.
        assertSame(stored[5L], motions.takeMotionEvent(c71(5)))
        assertEquals(listOf(8L), ids.toList())
        assertNull(events.get(3L))
        // An id that was never stored gives null and leaves 8 in place.
        assertNull(motions.takeMotionEvent(c71(6)))
        assertSame(stored[8L], motions.takeMotionEvent(c71(8)))
    }

    @Test
    fun glObjectsComeFromEglAndTheContextIsCachedUntilS() {
        val gl = FlutterPluginBridge(24)
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        gl.s(display)
        // Calling s before any context exists is allowed and leaves secondary null.
        assertNull(gl.secondary)
        val context = gl.h(display, 2, ch2.RGBA_8888)
        // While a context is cached, h returns it whatever version and attributes are passed.
        assertSame(context, gl.h(display, 3, intArrayOf(EGL14.EGL_NONE)))
        assertNotEquals(EGL14.EGL_NO_SURFACE, gl.a(display, Any(), 0, false))
        assertNotEquals(EGL14.EGL_NO_SURFACE, gl.l(context, display))
        val framebuffer = gl.j(7, 640, 480)
        // j keeps the three numbers it was given, and b must be nonzero.
        assertEquals(listOf(7, 640, 480), listOf(framebuffer.a, framebuffer.c, framebuffer.d))
        assertNotEquals(0, framebuffer.b)
        gl.s(display)
    }

    @Test
    fun backendFactoriesAreFoundThroughTheManifest() {
        val backends = FlutterPluginBridge(RuntimeEnvironment.getApplication() as Context)
        assertEquals(CctBackendFactory::class.java, backends.getBackendFactory("cct")!!.javaClass)
        // "cct" resolves through manifest meta-data to the factory class, and a name with no entry
        // gives null.
        assertNull(backends.getBackendFactory("legacy"))
    }

    @Test
    fun snapshotCopiesAndListViewFollowsPrimary() {
        val map = FlutterPluginBridge(0)
        @Suppress("UNCHECKED_CAST")
        (map.primary as HashMap<Any?, Any?>)["a"] = 1
        val snapshot = map.snapshot()
        @Suppress("UNCHECKED_CAST")
        (map.primary as HashMap<Any?, Any?>)["b"] = 2
        // The snapshot copied primary when first taken, so the later "b" is missing, and later
        // calls return the same cached map.
        assertEquals(mapOf("a" to 1), snapshot)
        assertSame(snapshot, map.snapshot())

        val items = mutableListOf<Any?>("x")
        val list = FlutterPluginBridge(0, items, null)
        val view = list.listView()
        items += "y"
        // The view reads through to items, so "y", added afterwards, shows up.
        assertEquals(listOf("x", "y"), view)
        assertSame(view, list.listView())
        list.destroy()
        // destroy clears both primary and secondary.
        assertNull(list.primary ?: list.secondary)
    }
}
