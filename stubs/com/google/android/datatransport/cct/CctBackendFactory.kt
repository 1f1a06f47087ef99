/*
 * Stand-in for Google's datatransport CCT backend factory, which Maven Central does not serve:
 * only the type that getBackendFactory instantiates by name.
 */
package com.google.android.datatransport.cct

open class CctBackendFactory
