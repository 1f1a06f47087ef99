package com.xiaogela.weishi_app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import unnamed.EngineMessenger
import unnamed.FlutterPluginBridge
import unnamed.PendingSave
import unnamed.bx0
import unnamed.da0
import unnamed.hl1
import unnamed.ho
import unnamed.i2
import unnamed.jk1
import unnamed.uh0
import unnamed.xe3
import unnamed.yx

/**
 * The app's start, in the place of a Flutter activity: the Dart side talks to it through
 * messenger. It registers the download channel, the system channels and the keyboard.
 */
class MainActivity : Activity() {
    @JvmField
    val messenger: yx = EngineMessenger()

    private lateinit var keyboard: jk1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val downloads = FlutterPluginBridge(this)
        FlutterPluginBridge.instance = downloads
        da0(messenger, "wei/file", xe3.i0).b(downloads)
        for (kind in 27..30) {
            FlutterPluginBridge(messenger, kind)
        }
        keyboard = jk1(messenger)
        keyboard.Y = uh0(arrayOf(bx0(), FlutterPluginBridge(hl1(i2(messenger, "flutter/keyevent", xe3.i0)))))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        keyboard.Y?.Y?.forEach { it.c(event, ho()) }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Completes a save that went through the document picker: the staged file is copied into the
     * picked uri.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bridge = FlutterPluginBridge.instance
        if (requestCode != 22342 || bridge == null) return
        val pending = bridge.secondary as PendingSave? ?: return
        bridge.secondary = null
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            pending.result.b("cancelled", "没有选择保存位置", null)
            return
        }
        try {
            contentResolver.openOutputStream(uri)!!.use { out -> pending.file.inputStream().use { it.copyTo(out) } }
            pending.result.c(null)
        } catch (e: Exception) {
            pending.result.b("save_failed", "文件没能写入所选位置（${e.javaClass.simpleName}）", null)
        }
    }
}
