package com.mibeza.imgsdk.api

/** Outcome of one process call; rawValue is the native library's return code where it has one. */
enum class ProcessCode(val rawValue: Int) {
    SUCCESS(0),
    NOT_INITIALIZED(-1),
    UNSUPPORTED_TASK(-2),
    UNSUPPORTED_INPUT(-3),
    RESOLUTION_MISMATCH(-4),
    DECODE_FAILED(-5),
    ALGORITHM_FAILED(-6),
    ENCODE_FAILED(-7),
    ALGORITHM_NOT_LICENSED(-8),
    UNKNOWN(-100)
}
