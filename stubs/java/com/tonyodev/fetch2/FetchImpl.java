// Stand-in for the Fetch2 download manager library (not the real one): the Fetch that does the work.
// One worker thread takes requests in the order enqueued, each on a tick of the queue (every 500 ms),
// and copies each URL's body into its file
// over HttpURLConnection; events go to every listener through the main looper.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class FetchImpl implements Fetch {
    private static final long PROGRESS_INTERVAL_MS = 500;
    // As the library's queue processor, a queued download starts on the queue's next tick.
    private static final long QUEUE_INTERVAL_MS = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Downloads live only in this map and are lost with the instance, while the library keeps them
     * in a database across restarts.
     */
    private final Map<Integer, Info> downloads = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "fetch-download"));
    private volatile boolean closed;

    @Override
    public Fetch addListener(FetchListener listener) {
        checkOpen();
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        checkOpen();
        listeners.remove(listener);
        return this;
    }

    @Override
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        // func and func2 are never called, unlike the library, which calls them when the request
        // is or is not enqueued.
        checkOpen();
        Info info = new Info(request);
        downloads.put(request.getId(), info);
        Download added = info.snapshot();
        dispatch(l -> l.onAdded(added));
        dispatch(l -> l.onQueued(added, false));
        executor.execute(() -> {
            try {
                Thread.sleep(QUEUE_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            download(info);
        });
        return this;
    }

    @Override
    public Fetch remove(int id) {
        // remove, removeAll and cancelAll skip checkOpen and so still work after close, while the
        // library throws IllegalStateException from a closed instance here too.
        Info info = downloads.remove(id);
        if (info != null) {
            info.stopped = true;
            Download removed = info.snapshot();
            dispatch(l -> l.onRemoved(removed));
        }
        return this;
    }

    @Override
    public Fetch removeAll() {
        for (Integer id : ids()) {
            remove(id);
        }
        return this;
    }

    @Override
    public Fetch cancelAll() {
        for (Integer id : ids()) {
            Info info = downloads.get(id);
            if (info != null && info.isActive()) {
                info.stopped = true;
                Download cancelled = info.snapshot();
                dispatch(l -> l.onCancelled(cancelled));
            }
        }
        return this;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        synchronized (downloads) {
            for (Info info : downloads.values()) {
                info.stopped = true;
            }
        }
        listeners.clear();
        executor.shutdownNow();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Fetch instance has been closed");
        }
    }

    private List<Integer> ids() {
        synchronized (downloads) {
            return new ArrayList<>(downloads.keySet());
        }
    }

    private interface Event {
        void send(FetchListener listener);
    }

    private void dispatch(Event event) {
        mainHandler.post(() -> {
            if (closed) {
                return;
            }
            for (FetchListener listener : listeners) {
                event.send(listener);
            }
        });
    }

    /** Runs one download on the worker thread. */
    private void download(Info info) {
        if (info.stopped) {
            return;
        }
        File file = new File(info.request.getFile());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.request.getUrl()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code >= 400) {
                fail(info, Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + code + " for " + info.request.getUrl()));
                return;
            }
            info.total = connection.getContentLengthLong();
            DownloadBlock block = new DownloadBlock();
            Download started = info.snapshot();
            // There is always one block for the whole file, whereas the library may split a
            // download into several blocks fetched in parallel.
            List<DownloadBlock> blocks = Collections.singletonList(block);
            dispatch(l -> l.onStarted(started, blocks, 1));

            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                fail(info, Error.FILE_NOT_CREATED, new IOException("Cannot create folder " + parent));
                return;
            }
            long startTime = System.currentTimeMillis();
            long lastReport = startTime;
            // The file is always written from its start, and no Range request resumes a partial
            // file as the library can.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (info.stopped) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    info.downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(info, block, now - startTime);
                    }
                }
            }
            if (info.stopped) {
                // cancelled, removed or closed meanwhile: the unfinished file is of no use
                file.delete();
                return;
            }
            if (info.total < 0) {
                info.total = info.downloaded;
            }
            reportProgress(info, block, System.currentTimeMillis() - startTime);
            info.finished = true;
            Download completed = info.snapshot();
            dispatch(l -> l.onCompleted(completed));
        } catch (SocketTimeoutException e) {
            fail(info, Error.CONNECTION_TIMED_OUT, e);
        } catch (IOException | RuntimeException e) {
            fail(info, file.exists() || info.downloaded > 0 ? Error.UNKNOWN_IO_ERROR : Error.FILE_NOT_CREATED, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(Info info, DownloadBlock block, long elapsedMs) {
        long bytesPerSecond = elapsedMs > 0 ? info.downloaded * 1000 / elapsedMs : info.downloaded;
        long eta = info.total > 0 && bytesPerSecond > 0 ? (info.total - info.downloaded) * 1000 / bytesPerSecond : -1;
        Download d = info.snapshot();
        dispatch(l -> {
            l.onDownloadBlockUpdated(d, block, 1);
            l.onProgress(d, eta, bytesPerSecond);
        });
    }

    private void fail(Info info, Error error, Throwable throwable) {
        if (info.stopped) {
            return;
        }
        info.finished = true;
        Download d = info.snapshot();
        dispatch(l -> l.onError(d, error, throwable));
    }

    /** Live state of one download; listeners get snapshots of it. */
    private static final class Info {
        final Request request;
        volatile long downloaded;
        volatile long total = -1;
        // stopped: cancelled, removed or closed; finished: completed or failed
        volatile boolean stopped;
        volatile boolean finished;

        Info(Request request) {
            this.request = request;
        }

        boolean isActive() {
            return !stopped && !finished;
        }

        Download snapshot() {
            return new Snapshot(request, downloaded, total);
        }
    }

    private static final class Snapshot implements Download {
        private final Request request;
        private final long downloaded;
        private final long total;

        Snapshot(Request request, long downloaded, long total) {
            this.request = request;
            this.downloaded = downloaded;
            this.total = total;
        }

        @Override
        public int getId() {
            return request.getId();
        }

        @Override
        public String getFile() {
            return request.getFile();
        }

        @Override
        public int getProgress() {
            return total > 0 ? (int) (downloaded * 100 / total) : 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Download && ((Download) o).getId() == getId();
        }

        @Override
        public int hashCode() {
            return getId();
        }
    }
}
