/*
 * Robolectric tests for the wei/file channel, plus two helpers that ChannelsTest.kt also uses:
 * call sends a JSON method call and collects the decoded reply, and awaitReply pumps the main
 * looper until a reply posted from a background thread arrives. The tests cover staging a path,
 * saving into MediaStore Downloads, the document-picker save forced by setting SDK_INT to 28 with
 * its busy and cancelled answers, rejected paths, the error envelope from a throwing handler, and
 * file-name sanitizing.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import com.xiaogela.weishi_app.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Plays the Dart side: sends a method call on a channel and gives the decoded reply envelope. */
fun yx.call(channel: String, method: String, args: Any? = null): Array<Any?> {
    // A one-slot array lets the reply lambda hand back its result; the slot stays null while no
    // reply has arrived.
    val replies = arrayOfNulls<Any?>(1)
    // A null reply is stored as "none", so a null slot can only mean the call is still pending.
    b(channel, xe3.i0.a(mapOf("method" to method, "args" to args)), dy { replies[0] = xe3.i0.b(it) ?: "none" })
    return replies
}

/** Waits for a reply that a background thread posts to the main looper. */
fun awaitReply(reply: Array<Any?>): Any? {
    // After 10 seconds without a reply this gives null and the test fails instead of hanging.
    val deadline = System.currentTimeMillis() + 10_000
    while (reply[0] == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        // The sleep gives the worker thread time to run; idle then runs what it posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle()
    }
    return reply[0]
}

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    /**
     * onCreate sets FlutterPluginBridge.instance, which onActivityResult reads.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun stage(name: String, text: String): File {
        val staged = activity.messenger.call("wei/file", "stage", mapOf("name" to name))[0] as JSONArray
        // The stage reply is [{"path", "name"}]; the file is written here because staging leaves
        // it absent, as 927 checks.
        return File(staged.getJSONObject(0).getString("path")).apply { writeText(text) }
    }

    /**
     * The first element of an error envelope is its code.
     */
    private fun errorCode(reply: Array<Any?>) = (reply[0] as JSONArray).getString(0)

    @Test
    fun stageReservesASanitizedPathInTheDownloadCache() {
        val staged = (activity.messenger.call("wei/file", "stage", mapOf("name" to "a/b?.txt"))[0] as JSONArray).getJSONObject(0)
        val file = File(staged.getString("path"))
        assertEquals("a_b_.txt", staged.getString("name"))
        // Both sides are compared canonically, so differences in path form don't matter.
        assertEquals(File(activity.cacheDir, "download").canonicalFile, file.parentFile!!.canonicalFile)
        // A 36-character id, a hyphen, then the sanitized name.
        assertTrue(file.name.matches(Regex("[0-9a-f-]{36}-a_b_\\.txt")))
        assertTrue(!file.exists())
    }

    @Test
    fun saveCopiesTheStagedFileIntoDownloads() {
        val file = stage("report.txt", "hello downloads")
        val reply = activity.messenger.call("wei/file", "save", mapOf("path" to file.path, "name" to "report.txt", "mime" to "text/plain"))
        // The copy runs on a background thread and answers on the main thread, hence awaitReply.
        assertEquals("[null]", awaitReply(reply).toString())
        val resolver = activity.contentResolver
        resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { rows ->
            assertTrue(rows.moveToFirst())
            assertEquals("report.txt", rows.getString(rows.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME)))
            // IS_PENDING 0 means the Downloads entry was completed.
            assertEquals(0, rows.getInt(rows.getColumnIndexOrThrow(MediaStore.Downloads.IS_PENDING)))
            val uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, rows.getLong(rows.getColumnIndexOrThrow("_id")).toString())
            assertEquals("hello downloads", resolver.openInputStream(uri)!!.use { String(it.readBytes()) })
        }
    }

    @Test
    fun belowSdk29SaveGoesThroughThePickerAndOneSaveAtATime() {
        val sdk = Build.VERSION.SDK_INT
        // Restored in the finally block, so other tests see the real SDK level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            val file = stage("notes.txt", "picked text")
            val reply = activity.messenger.call("wei/file", "save", mapOf("path" to file.path))
            // The call stays unanswered until the picker returns, when onActivityResult completes
            // it.
            assertNull(reply[0])
            // A second save while one is pending is refused with "busy".
            assertEquals("busy", errorCode(activity.messenger.call("wei/file", "save", mapOf("path" to file.path))))
            val intent = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.intent.action)
            assertEquals(file.name, intent.intent.getStringExtra(Intent.EXTRA_TITLE))
            val target = File(activity.filesDir, "picked.txt")
            // A file uri lets contentResolver.openOutputStream write to a plain file.
            shadowOf(activity).receiveResult(intent.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
            // onActivityResult copies on the main thread, so the reply is already there.
            assertEquals("[null]", reply[0].toString())
            assertEquals("picked text", target.readText())

            val again = activity.messenger.call("wei/file", "save", mapOf("path" to file.path))
            // A cancelled result with no data answers "cancelled"; the fact that this call was not
            // busy shows the first save was cleared.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            assertEquals("cancelled", errorCode(again))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun saveAnswersMissingForAPathOutsideStagingOrAnEmptyFile() {
        val outside = File(activity.cacheDir, "outside.txt").apply { writeText("x") }
        assertEquals("missing", errorCode(activity.messenger.call("wei/file", "save", mapOf("path" to outside.path))))
        val empty = stage("empty.txt", "")
        assertEquals("missing", errorCode(activity.messenger.call("wei/file", "save", mapOf("path" to empty.path))))
        // Lies inside the staging folder by name only; ".." leads outside it.
        val escaping = File(File(activity.cacheDir, "download"), "../outside.txt")
        assertEquals("missing", errorCode(activity.messenger.call("wei/file", "save", mapOf("path" to escaping.path))))
    }

    @Test
    fun aHandlerThatThrowsAnswersTheErrorEnvelope() {
        val reply = activity.messenger.call("wei/file", "save", mapOf("path" to 5))[0] as JSONArray
        assertEquals("error", reply.getString(0))
        // The envelope is ["error", message, null, stack trace], so the class of what was thrown
        // shows at index 3.
        assertTrue(reply.isNull(2))
        assertTrue(reply.getString(3).contains("ClassCastException"))
    }

    @Test
    fun fileNamesAreSanitized() {
        // The run of slashes becomes a single underscore.
        assertEquals("a_b.txt", FlutterPluginBridge.sanitizeFileName("a//b.txt"))
        // Leading and trailing dots and underscores are dropped.
        assertEquals("x", FlutterPluginBridge.sanitizeFileName("._x_."))
        // Nothing is left of "..", so a name starting "file-" is used instead.
        assertTrue(FlutterPluginBridge.sanitizeFileName("..").startsWith("file-"))
        // 130 characters come back as 120: the ".txt" extension is kept and the stem loses its
        // first 10 characters.
        assertEquals("b".repeat(116) + ".txt", FlutterPluginBridge.sanitizeFileName("a".repeat(10) + "b".repeat(116) + ".txt"))
    }
}
