// Replacement for Fast Android Networking (not served by any registry): only the members this app calls; hands
// every request on to OkHttp.
package com.androidnetworking.internal;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

/**
 * The default OkHttp client, the running requests (for cancelling by tag) and the threads that run asynchronous
 * requests, waiting ones taken by priority and then in order of arrival.
 */
public final class ANRequestQueue {

    private static final int THREAD_COUNT = Runtime.getRuntime().availableProcessors() * 2 + 1;

    private static final Set<ANRequest> sCurrentRequests = new HashSet<>();
    private static final AtomicLong sSequence = new AtomicLong();
    private static final ThreadPoolExecutor sExecutor;
    private static OkHttpClient sHttpClient;

    static {
        sExecutor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "AN-request");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        sExecutor.allowCoreThreadTimeOut(true);
    }

    private ANRequestQueue() {
    }

    public static synchronized void setClient(OkHttpClient client) {
        sHttpClient = client;
    }

    public static synchronized OkHttpClient getClient() {
        return sHttpClient;
    }

    public static void addRequest(ANRequest request) {
        synchronized (sCurrentRequests) {
            sCurrentRequests.add(request);
        }
    }

    public static void finishRequest(ANRequest request) {
        synchronized (sCurrentRequests) {
            sCurrentRequests.remove(request);
        }
    }

    public static void execute(Priority priority, Runnable runnable) {
        sExecutor.execute(new PriorityRunnable(priority, sSequence.getAndIncrement(), runnable));
    }

    /**
     * Cancels every running request with this tag, or every one when tag is null.
     */
    public static void cancel(Object tag) {
        List<ANRequest> toCancel = new ArrayList<>();
        synchronized (sCurrentRequests) {
            for (ANRequest request : sCurrentRequests) {
                if (tag == null || tag.equals(request.getTag())) {
                    toCancel.add(request);
                }
            }
        }
        for (ANRequest request : toCancel) {
            request.cancel();
        }
    }

    private static final class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {

        private final Priority priority;
        private final long sequence;
        private final Runnable runnable;

        PriorityRunnable(Priority priority, long sequence, Runnable runnable) {
            this.priority = priority;
            this.sequence = sequence;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityRunnable other) {
            if (priority != other.priority) {
                return other.priority.ordinal() - priority.ordinal();
            }
            return Long.compare(sequence, other.sequence);
        }
    }
}
