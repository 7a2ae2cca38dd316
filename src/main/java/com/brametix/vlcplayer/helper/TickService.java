/*
 * Runs a listener's onTick every second on one background thread between start and stop. An
 * AtomicBoolean keeps repeated start or stop calls harmless, and start replaces a shut-down
 * executor so the service can restart.
 */
package com.brametix.vlcplayer.helper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * start 이후 1초마다 listener의 onTick을 호출한다.
 */
public class TickService {
    /**
     * After stop shuts this executor down, a later start replaces it with a new one.
     */
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    private AtomicBoolean isTicking = new AtomicBoolean(false);

    public void start(TickListener listener) {
        // Only the call that flips the flag from false schedules a task; a start while ticking is
        // ignored, along with its listener.
        if(!isTicking.getAndSet(true)) {
            if(executorService.isShutdown()) {
                executorService = Executors.newSingleThreadScheduledExecutor();
            }
            // The first tick fires at once, and each later one fires 1000 ms after the previous
            // onTick returns.
            executorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    listener.onTick();
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        if(isTicking.getAndSet(false)) {
            executorService.shutdown();
        }
    }
}
