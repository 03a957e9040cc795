/*
 * Queues jobs that each hand a URL to one of two helpers, then runs them as one background batch
 * and reports the result on the thread that built the object. The two add methods append jobs. The
 * batch method copies and clears the queue, fans the jobs out to a shared pool, waits for all of
 * them and then posts success or failure to the callback.
 */
package com.facebook.ads.internal.d;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class b {
    private static final String a = b.class.getSimpleName();
    /**
     * Shared by all instances, so batch coordinators from every instance run one at a time, in
     * order.
     */
    private static final ExecutorService b_3 = Executors.newSingleThreadExecutor();
    /**
     * At most five jobs run at once, across all instances.
     */
    private static final ExecutorService c_3 = Executors.newFixedThreadPool(5);
    private final d f;
    /**
     * Bound to the constructing thread's Looper, so the constructor must run on a thread that has
     * one.
     */
    private final Handler d_3 = new Handler();
    private final c e;
    private final List<Callable<Boolean>> g;

    /**
     * Job that passes a URL with a width and height to e, and returns true when that call finishes
     * without throwing.
     */
    private class a_2 implements Callable<Boolean> {
        private final int d;
        private final String b_3;
        private final int c;

        public a_2(String url, int width, int height) {
            this.b_3 = url;
            this.c = width;
            this.d = height;
        }

        @Override
        public Boolean call() {
            return a();
        }

        public Boolean a() {
            b.this.e.a(this.b_3, this.c, this.d);
            return Boolean.valueOf(true);
        }
    }

    /**
     * Job that passes a URL to f, and returns true when that call finishes without throwing.
     */
    private class b_2 implements Callable<Boolean> {
        private final String b_3;

        public b_2(String url) {
            this.b_3 = url;
        }

        @Override
        public Boolean call() {
            return a();
        }

        public Boolean a() {
            b.this.f.a(this.b_3);
            return Boolean.valueOf(true);
        }
    }

    public b(Context context) {
        this.e = c.a(context);
        this.f = d.a(context);
        this.g = new ArrayList();
    }

    public void a(final com.facebook.ads.internal.d.a_2 callback) {
        // Snapshot, so the clear at the end of this method cannot empty the list the background
        // task iterates.
        final ArrayList tasks = new ArrayList(this.g);
        b_3.execute(new Runnable() {
            @Override
            public void run() {
                List<Future<Boolean>> futures = new ArrayList(tasks.size());
                Iterator it = tasks.iterator();
                while (it.hasNext()) {
                    futures.add(b.c_3.submit((Callable) it.next()));
                }
                try {
                    // Waits in submission order. The first failing job throws, so the failure
                    // callback can fire while later jobs are still running.
                    for (Future<Boolean> f : futures) {
                        f.get();
                    }
                    // Callbacks run on the Handler's thread; a null callback just skips
                    // notification.
                    b.this.d_3.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.a();
                            }
                        }
                    });
                } catch (InterruptedException | ExecutionException ex) {
                    Log.e(b.a, "Exception while executing cache downloads.", ex);
                    b.this.d_3.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.b();
                            }
                        }
                    });
                }
            }
        });
        // Runs right after scheduling, so jobs added from here on belong to the next batch.
        this.g.clear();
    }

    public void a(String url) {
        this.g.add(new b_2(url));
    }

    public void a(String url, int width, int height) {
        this.g.add(new a_2(url, width, height));
    }

    /**
     * Answered directly by f, without queueing.
     */
    public String b(String url) {
        return this.f.b(url);
    }
}
