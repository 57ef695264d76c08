/*
 * Task with no parameters that asks for the ENHANCE algorithm.
 */
package com.mibeza.imgsdk.api

class EnhanceTask : ImageTask {
    override val algorithmType: AlgorithmType
        get() = AlgorithmType.ENHANCE
}
