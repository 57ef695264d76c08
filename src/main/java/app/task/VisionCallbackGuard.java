/*
 * Decides whether a vision callback for an epoch may run. It keeps the AIManager resource lock
 * only if the AI session and the vision manager both still match that epoch.
 */
package app.task;

import com.dravelio.glasses.ai.AIManager;

import vision.capture.VisionHolder;

public final class VisionCallbackGuard {
   public final AIManager manager;

   public VisionCallbackGuard(AIManager manager) {
      this.manager = manager;
   }

   // On success the resource lock stays held for the vision callback; otherwise it is released.
   public final boolean tryAcquireVisionCallback(long epoch) {
      AIManager aiManager = this.manager;
      if (!aiManager.tryAcquireResourceLock("vision_callback")) {
         return false;
      } else {
         // The generation checks run under stateLock so they see one consistent binder state.
         synchronized (aiManager.stateLock) {
            VisionSessionBinder binder = aiManager.visionBinder;
            long generation = binder.generation;
            // The binder's session generation and its request generation must both be current. A
            // stale callback falls through to the unlock.
            if (((AIManager) binder.aiSession.target).isCurrentGeneration(generation) && binder.requestGeneration == epoch) {
               binder.bindings.getClass();
               if (VisionHolder.visionManager.isCurrentGeneration(epoch)) {
                  // The extra hold is counted in resourceLockHolds while the lock stays held.
                  ++aiManager.resourceLockHolds;
                  return true;
               }
            }

            aiManager.resourceLock.unlock();
            return false;
         }
      }
   }
}
