package com.mibeza.imgsdk.api

/** The image algorithms the SDK can load; logName names one in logs and messages. */
enum class AlgorithmType(val logName: String) {
    ENHANCE("enhance"),
    NRHDR("nrhdr"),
    PHC("phc"),
    SR("sr")
}
