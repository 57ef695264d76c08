package audio;

/**
 * 队列回调
 */
public interface QueueDrainListener {
    /**
     * 队列播放完毕时的回调
     */
    void onQueueDrained();
}
