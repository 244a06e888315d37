// Stand-in for the Fetch2 download manager library (not the real one): queues HTTP(S) downloads into
// files and reports their events to the added listeners on the main thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

public interface Fetch {
    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    /** Queues the request; the app passes no callbacks. */
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    /** Stops the download if it is running and forgets it (a finished file is kept). */
    Fetch remove(int id);

    Fetch removeAll();

    /** Stops every download that has not finished and reports it cancelled; it is kept until removed. */
    Fetch cancelAll();

    boolean isClosed();

    /** Stops all work; the instance cannot be used again. */
    void close();

    class Impl {
        private Impl() {
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            // The configuration is ignored, whereas the library takes its namespace, concurrency
            // limit and other settings from it.
            return new FetchImpl();
        }
    }
}
