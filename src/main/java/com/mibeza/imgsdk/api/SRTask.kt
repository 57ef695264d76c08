/*
 * Task whose algorithmType is always SR; it holds no other state.
 */
package com.mibeza.imgsdk.api

class SRTask : ImageTask {
    override val algorithmType: AlgorithmType = AlgorithmType.SR
}
