/*
 * NRHDR task with a phase that defaults to LARGE; not a data class, so equality is by identity.
 */
package com.mibeza.imgsdk.api

class NrhdrTask(val phase: NrhdrPhase = NrhdrPhase.LARGE) : ImageTask {
    override val algorithmType: AlgorithmType
        get() = AlgorithmType.NRHDR
}
