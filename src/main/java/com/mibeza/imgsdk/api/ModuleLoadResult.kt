/*
 * Whether a module loaded, with an optional reason that is null by default.
 */
package com.mibeza.imgsdk.api

data class ModuleLoadResult(
    val loaded: Boolean,
    val reason: String? = null
)
