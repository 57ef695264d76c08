/*
 * Startup config listing algorithm modules; the Android Context is optional and defaults to null.
 */
package com.mibeza.imgsdk.api

import android.content.Context

data class SdkInitConfig(
    val modules: List<AlgorithmModuleConfig>,
    val context: Context? = null,
)
