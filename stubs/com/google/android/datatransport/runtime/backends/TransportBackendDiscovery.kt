/*
 * Stand-in for Google's datatransport discovery service, which Maven Central does not serve. It
 * does nothing itself: the manifest's meta-data on it names the transport backends.
 */
package com.google.android.datatransport.runtime.backends

import android.app.Service
import android.content.Intent
import android.os.IBinder

class TransportBackendDiscovery : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
