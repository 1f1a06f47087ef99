/*
 * Stand-in for the Flutter engine's binary messenger: the engine and the Dart side in one
 * process. Each channel has at most one handler; a message to a channel without one is answered
 * with null.
 */
package unnamed

import java.nio.ByteBuffer

class EngineMessenger : yx {
    private val handlers = HashMap<String, he>()

    override fun a(channel: String, handler: he?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun b(channel: String, message: ByteBuffer?, reply: dy?) {
        val handler = handlers[channel]
        if (handler == null) reply?.a(null) else handler.o(message ?: ByteBuffer.allocate(0), reply ?: dy { })
    }
}
