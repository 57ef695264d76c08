package com.mibeza.imgsdk.api

/** Which of the two NR-HDR passes a call runs. */
enum class NrhdrPhase {
    LARGE,
    SMALL
}
