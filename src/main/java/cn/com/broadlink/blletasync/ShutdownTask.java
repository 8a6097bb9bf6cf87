package cn.com.broadlink.blletasync;

/**
 * Shuts down the worker pool of a BLLetAsync once the queued requests have run.
 */
final class ShutdownTask implements Runnable {

    private final BLLetAsync blLetAsync;

    ShutdownTask(BLLetAsync blLetAsync) {
        this.blLetAsync = blLetAsync;
    }

    @Override
    public void run() {
        if (blLetAsync.mFixedThreadPool != null) {
            blLetAsync.mFixedThreadPool.shutdown();
        }
    }
}
