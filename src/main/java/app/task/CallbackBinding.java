/*
 * Records which playback request and callback a binding was made for. matchesRequest accepts a
 * request only if it is the same object, all three counters and the callback agree, and the
 * binding is still active.
 */
package app.task;

public final class CallbackBinding {
   public long startedAt;
   public long epoch;
   public long sessionId;
   public Object target;
   public boolean active;

   public final boolean matchesRequest(PlaybackTerminal request, PlaybackCallback callback) {
      return request == (PlaybackTerminal)this.target
         && request.epoch == this.epoch
         && request.generation == this.sessionId
         && request.responseEpoch == this.startedAt
         && request.callback == callback
         && this.active;
   }
}
