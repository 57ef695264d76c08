/*
 * Path of one file produced by processing, compared by value.
 */
package com.mibeza.imgsdk.api

data class OutputFile(val path: String)
