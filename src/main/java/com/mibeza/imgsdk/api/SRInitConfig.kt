/*
 * Holds SR init settings; scale defaults to 2 when omitted.
 */
package com.mibeza.imgsdk.api

data class SRInitConfig(
    val scale: Int = 2,
)
