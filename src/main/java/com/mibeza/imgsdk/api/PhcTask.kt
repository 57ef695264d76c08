/*
 * PHC task carrying the file path given as imuFilePath, compared by value.
 */
package com.mibeza.imgsdk.api

data class PhcTask(val imuFilePath: String) : ImageTask {
    override val algorithmType: AlgorithmType
        get() = AlgorithmType.PHC
}
