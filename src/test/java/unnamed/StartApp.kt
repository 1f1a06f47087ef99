/*
 * Drives the "wei/file" channel through activity.messenger as the Dart side would. It takes the
 * path from the stage reply, writes the text there and hands the path back to save. It then lists
 * every Downloads row straight from the content resolver. Nothing is asserted; the printed lines
 * are the result.
 */
package unnamed

import android.provider.MediaStore
import com.xiaogela.weishi_app.MainActivity
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts MainActivity and plays the Dart side once: stages a file, writes the text into it, saves
 * it into Downloads and prints each reply and the Downloads entry. Run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The -Dname and -Dtext system properties override the file name and its contents.
        val name = System.getProperty("name") ?: "hello.txt"
        val text = System.getProperty("text") ?: "你好, downloads"
        val staged = activity.messenger.call("wei/file", "stage", mapOf("name" to name))[0]
        println("stage -> $staged")
        // The stage reply is a JSONArray whose first object carries the path the file is written
        // to.
        val path = (staged as JSONArray).getJSONObject(0).getString("path")
        File(path).writeText(text)
        // Unlike the stage reply, the save reply is taken through awaitReply.
        val saved = awaitReply(activity.messenger.call("wei/file", "save", mapOf("path" to path, "name" to name, "mime" to "text/plain")))
        println("save -> $saved")
        val columns = arrayOf("_id", MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.MIME_TYPE, MediaStore.Downloads.IS_PENDING)
        activity.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, columns, null, null, null)!!.use { rows ->
            while (rows.moveToNext()) {
                // Each row's content URI is the Downloads URI with the row's _id appended.
                val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath(rows.getString(0)).build()
                val content = activity.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) }
                println("Downloads entry $uri: name=${rows.getString(1)} mime=${rows.getString(2)} pending=${rows.getInt(3)} text=$content")
            }
        }
    }
}
