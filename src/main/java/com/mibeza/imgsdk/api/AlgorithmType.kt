package com.mibeza.imgsdk.api

/**
 * The image algorithms the SDK can load: rawValue is the type the native pipeline takes, logName
 * names one in logs and messages.
 */
enum class AlgorithmType(val rawValue: Int, val logName: String) {
    ENHANCE(0, "enhance"),
    NRHDR(1, "nrhdr"),
    PHC(2, "phc"),
    SR(3, "sr")
}
