/*
 * Robolectric tests that play the Dart side against a set-up MainActivity through the call helper
 * in DownloadsTest.kt. They check the system-chrome decoding on flutter/platform, the channels
 * that answer not implemented, the keyboard state and the key-event round trip, dead-key
 * composition, and resetAndSend. Every test gets a fresh activity whose onCreate has already
 * registered the channels.
 */
package unnamed

import android.view.KeyCharacterMap
import android.view.KeyEvent
import com.xiaogela.weishi_app.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Key code KEYCODE_A (29) with scan code 30, which the keyboard-state test reads back as
     * {"30":29}.
     */
    private val keyA = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30)

    @Test
    fun systemChromeCallsAreDecodedOnFlutterPlatform() {
        val style = JSONObject().put("statusBarColor", 255).put("statusBarIconBrightness", "Brightness.dark")
            .put("systemNavigationBarContrastEnforced", true)
        // "[null]" is the success envelope [value] carrying null.
        assertEquals("[null]", activity.messenger.call("flutter/platform", "SystemChrome.setSystemUIOverlayStyle", style)[0].toString())
        // Keys missing from the JSON decode to null; "Brightness.dark" maps to pc1.DARK by its
        // encoded name, and the navigation contrast lands in the last field.
        assertEquals(
            q22(255, pc1.DARK, null, null, null, null, true),
            FlutterPluginBridge.decodeSystemBarStyle(null, style),
        )
        val overlays = JSONArray().put("SystemUiOverlay.bottom").put("SystemUiOverlay.top")
        assertEquals("[null]", activity.messenger.call("flutter/platform", "SystemChrome.setEnabledSystemUIOverlays", overlays)[0].toString())
        // The decoded list keeps the JSON order, bottom before top.
        assertEquals(listOf(vc1.BOTTOM_OVERLAYS, vc1.TOP_OVERLAYS), FlutterPluginBridge.decodeOverlays(null, overlays))

        // "SystemUiOverlay.left" matches no vc1 entry, so vc1.a throws NoSuchFieldException and
        // cz0 answers an error envelope.
        val bad = activity.messenger.call("flutter/platform", "SystemChrome.setEnabledSystemUIOverlays", JSONArray().put("SystemUiOverlay.left"))
        assertEquals("error", (bad[0] as JSONArray).getString(0))
        // An unknown method gets a null reply, which call turns into "none".
        assertEquals("none", activity.messenger.call("flutter/platform", "SystemNavigator.pop")[0])
    }

    @Test
    fun theOtherSystemChannelsAreRegisteredAndAnswerNotImplemented() {
        val engine = EngineMessenger()
        val names = ArrayList<String>()
        // Forwards everything to engine but records each channel name that a handler is set on.
        val recorder = object : yx by engine {
            override fun a(channel: String, handler: he?) {
                names += channel
                engine.a(channel, handler)
            }
        }
        for (kind in 28..30) FlutterPluginBridge(recorder, kind)
        // Kinds 28, 29 and 30 register these names, in this order.
        assertEquals(listOf("flutter/platform_views_2", "flutter/platform_views", "flutter/localization"), names)
        for (name in names) assertEquals("none", engine.call(name, "create")[0])
    }

    @Test
    fun keyboardStateFollowsKeysDispatchedToTheActivity() {
        activity.dispatchKeyEvent(keyA)
        // Map keys are written as text by the codec, so scan code 30 shows up as "30".
        assertEquals("[{\"30\":29}]", activity.messenger.call("flutter/keyboard", "getKeyboardState")[0].toString())
        activity.dispatchKeyEvent(KeyEvent.changeAction(keyA, KeyEvent.ACTION_UP))
        assertEquals("[{}]", activity.messenger.call("flutter/keyboard", "getKeyboardState")[0].toString())
        assertEquals("none", activity.messenger.call("flutter/keyboard", "other")[0])
    }

    @Test
    fun withoutAKeyboardManagerEveryMethodAnswersTheEmptyMap() {
        val engine = EngineMessenger()
        jk1(engine)
        assertEquals("[{}]", engine.call("flutter/keyboard", "other")[0].toString())
    }

    @Test
    fun keyEventsReachTheFrameworkAndItsAnswerReachesTheCallback() {
        val messages = ArrayList<JSONObject>()
        // Stands in for the framework: records each message and answers handled true.
        activity.messenger.a("flutter/keyevent", he { buffer, reply ->
            messages += xe3.i0.b(buffer) as JSONObject
            reply.a(xe3.i0.a(mapOf("handled" to true)))
        })
        activity.dispatchKeyEvent(keyA)
        activity.dispatchKeyEvent(KeyEvent.changeAction(keyA, KeyEvent.ACTION_UP))
        assertEquals(listOf("keydown", "keyup"), messages.map { it.getString("type") })
        assertEquals(KeyEvent.KEYCODE_A, messages[0].getInt("keyCode"))
        assertEquals(30, messages[0].getInt("scanCode"))
        assertEquals("android", messages[0].getString("keymap"))

        // Built the same way as the responder in onCreate, so its callback can be read directly.
        val keys = FlutterPluginBridge(hl1(i2(activity.messenger, "flutter/keyevent", xe3.i0)))
        val handled = ho().also { keys.c(keyA, it) }
        assertEquals(true, handled.Y)
        activity.messenger.a("flutter/keyevent", null)
        // With the handler removed, the callback is still answered, and the missing reply counts
        // as not handled.
        val unanswered = ho().also { keys.c(keyA, it) }
        assertEquals(true to false, unanswered.X to unanswered.Y)
        val multiple = ho().also { keys.c(KeyEvent.changeAction(keyA, KeyEvent.ACTION_MULTIPLE), it) }
        assertEquals(false, multiple.Y)
        // The two dispatched events plus the one sent at 840.
        assertEquals(3, messages.size)
    }

    @Test
    fun aDeadKeyAccentCombinesWithTheNextCharacter() {
        val characters = zj()
        assertEquals('\u00B4', characters.a(0xB4 or KeyCharacterMap.COMBINING_ACCENT))
        assertEquals('é', characters.a('e'.code))
        // The accent was cleared by the previous call, so e comes back plain.
        assertEquals('e', characters.a('e'.code))
        assertNull(characters.a(0))
    }

    @Test
    fun resetAndSendClearsTheStateBeforeTheTextArrives() {
        val chrome = cz0(12, FlutterPluginBridge(0))
        val state = ho().apply { e(true) }
        FlutterPluginBridge(0, state, chrome).resetAndSend("typed")
        assertEquals(listOf(false, null, "typed"), listOf(state.X, state.Y, chrome.Y))
        val linked = FlutterPluginBridge(object : f71 {}, chrome)
        // Linking an f71 sets the cz0's Y to a uy0 whose owner is the new bridge.
        assertSame(linked, (chrome.Y as uy0).owner)
    }
}
