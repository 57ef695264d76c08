/*
 * Holds one shared MemoryRepository, created when this class first loads.
 */
package com.dravelio.glasses.home.ai.memory.data;

public abstract class MemoryRepositoryHolder {
    public static final MemoryRepository instance = new MemoryRepository();
}
