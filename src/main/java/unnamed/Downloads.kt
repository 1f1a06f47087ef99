package unnamed

import android.os.Handler
import android.os.Looper
import java.io.File

/** A save through the document picker, held until the activity gets the picked uri. */
class PendingSave(@JvmField val file: File, @JvmField val name: String, @JvmField val result: t51)

/** Copies a staged file into Downloads off the main thread and answers on the main thread. */
class SaveToDownloadsTask(
    private val bridge: FlutterPluginBridge,
    private val file: File,
    private val name: String,
    private val mime: String,
    private val result: t51,
) : Runnable {
    override fun run() {
        val error = try {
            bridge.saveToDownloads(file, name, mime)
            null
        } catch (e: Throwable) {
            e
        }
        Handler(Looper.getMainLooper()).post {
            if (error == null) {
                result.c(null)
            } else {
                result.b("save_failed", "文件没能存进系统下载目录（${error.javaClass.simpleName}）", null)
            }
        }
    }
}

object y93 {
    /** Starts the task on a new thread with that name. */
    @JvmStatic
    fun a(name: String, task: Runnable) {
        Thread(task, name).start()
    }
}
