package com.mibeza.imgsdk.api

/** Which of the two NR-HDR passes a call runs; rawValue is the native pass code. */
enum class NrhdrPhase(val rawValue: Int) {
    SMALL(0),
    LARGE(1)
}
