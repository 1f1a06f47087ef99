package unnamed

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20

/** The GL objects a renderer asks for: surfaces, a context, a framebuffer and its teardown. */
interface dm0 {
    fun a(display: EGLDisplay, surface: Any, transfer: Int, flag: Boolean): EGLSurface

    fun h(display: EGLDisplay, version: Int, attributes: IntArray): EGLContext

    fun j(texId: Int, width: Int, height: Int): km0

    fun l(context: EGLContext, display: EGLDisplay): EGLSurface

    fun s(display: EGLDisplay)
}

/** Kind 21 makes the default GL objects through EGL14 and GLES20. */
class ku(@JvmField val kind: Int) {
    @Throws(nm0::class)
    fun a(display: EGLDisplay, surface: Any, transfer: Int, flag: Boolean): EGLSurface =
        EGL14.eglCreateWindowSurface(display, ch2.config(display, ch2.RGBA_8888), surface, intArrayOf(EGL14.EGL_NONE), 0)

    @Throws(nm0::class)
    fun h(display: EGLDisplay, version: Int, attributes: IntArray): EGLContext {
        val config = ch2.config(display, attributes)
        val context = EGL14.eglCreateContext(
            display, config, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE), 0,
        )
        if (context == null || context == EGL14.EGL_NO_CONTEXT) throw nm0("eglCreateContext failed: ${EGL14.eglGetError()}")
        return context
    }

    /** Makes a framebuffer drawing into the texture. */
    fun j(texId: Int, width: Int, height: Int): km0 {
        val ids = IntArray(1)
        GLES20.glGenFramebuffers(1, ids, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        return km0(texId, ids[0], width, height)
    }
}

/** Placeholder surfaces and context teardown. */
object ch2 {
    @JvmField
    val RGBA_8888 = intArrayOf(
        EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE,
    )

    @Throws(nm0::class)
    fun config(display: EGLDisplay, attributes: IntArray): EGLConfig {
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw nm0("eglChooseConfig found no config: ${EGL14.eglGetError()}")
        }
        return configs[0]!!
    }

    /** Makes a 1x1 pbuffer surface current on the context and returns it. */
    @JvmStatic
    fun i(context: EGLContext, display: EGLDisplay): EGLSurface {
        val surface = EGL14.eglCreatePbufferSurface(
            display, config(display, RGBA_8888), intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0,
        )
        EGL14.eglMakeCurrent(display, surface, surface, context)
        return surface
    }

    /** Makes nothing current and destroys the context. */
    @JvmStatic
    fun k(context: EGLContext, display: EGLDisplay) {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroyContext(display, context)
    }
}

/** A framebuffer drawing into a texture: texture id, framebuffer id, width and height. */
data class km0(val a: Int, val b: Int, val c: Int, val d: Int)

/** EGL gave no context or config. */
class nm0(message: String) : Exception(message)
