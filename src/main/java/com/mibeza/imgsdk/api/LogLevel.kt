package com.mibeza.imgsdk.api

/** How much the SDK logs: a message shows when its priority is at most the set level's; NONE is silent. */
enum class LogLevel(val priority: Int, val label: String) {
    NONE(0, "N"),
    ERROR(1, "E"),
    INFO(2, "I"),
    DEBUG(3, "D")
}
