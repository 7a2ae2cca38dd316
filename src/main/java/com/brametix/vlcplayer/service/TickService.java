/*
 * Calls a listener's onTick on one background thread, first at once and then one second after each
 * call ends, until stop; a start after stop builds a fresh executor.
 */
package com.brametix.vlcplayer.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TickService {

    private volatile ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    private AtomicBoolean isTicking = new AtomicBoolean(false);

    public TickService() {
    }

    public void start(TickListener listener) {
        // getAndSet lets only the first start since the last stop schedule; later calls ignore their listener.
        if (!isTicking.getAndSet(true)) {
            if (executorService.isShutdown()) {
                executorService = Executors.newSingleThreadScheduledExecutor();
            }
            // Fixed delay means a slow onTick postpones the next tick; an exception thrown from
            // onTick ends all later ticks.
            executorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    listener.onTick();
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        if (isTicking.getAndSet(false)) {
            // Shutdown cancels the periodic task, while a tick already running still finishes.
            executorService.shutdown();
        }
    }
}
