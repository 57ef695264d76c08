package app.task;

public final class CallbackBinding {
   public long startedAt;
   public long epoch;
   public long sessionId;
   public Object target;
   public boolean active;

   /**
    * Request and callback must match by reference and epoch, session id and start time by value.
    * An inactive binding never matches.
    */
   public final boolean matchesRequest(RequestKey request, PlaybackCallback callback) {
      return request == (RequestKey)this.target
         && request.epoch == this.epoch
         && request.sessionId == this.sessionId
         && request.startedAt == this.startedAt
         && request.callback == callback
         && this.active;
   }
}
