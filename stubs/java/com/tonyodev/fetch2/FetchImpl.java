// Stand-in for the Fetch2 download manager library (not the real one): the Fetch that does the work.
// One worker thread takes requests by priority, then order, each on a tick of the queue (every 500 ms),
// and copies each URL's body into its file
// over HttpURLConnection; events go to every listener through the main looper.
package com.tonyodev.fetch2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class FetchImpl implements Fetch {
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final long NETWORK_RETRY_MS = 2000;
    // As the library's queue processor, a queued download starts on the queue's next tick.
    private static final long QUEUE_INTERVAL_MS = 500;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Info> downloads = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<>(), r -> new Thread(r, "fetch-download"));
    private volatile boolean closed;

    FetchImpl(FetchConfiguration configuration) {
        context = configuration.getContext();
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        checkOpen();
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        checkOpen();
        Info info = new Info(request);
        synchronized (downloads) {
            Info old = downloads.get(request.getId());
            if (old != null && old.isActive()) {
                if (func2 != null) {
                    mainHandler.post(() -> func2.call(Error.REQUEST_WITH_ID_ALREADY_EXIST));
                }
                return this;
            }
            downloads.put(request.getId(), info);
        }
        Download added = info.snapshot();
        dispatch(l -> l.onAdded(added));
        info.status = Status.QUEUED;
        Download queued = info.snapshot();
        dispatch(l -> l.onQueued(queued, false));
        if (func != null) {
            mainHandler.post(() -> func.call(request));
        }
        executor.execute(new Task(info, sequence.getAndIncrement()));
        return this;
    }

    @Override
    public Fetch remove(int id) {
        Info info = downloads.remove(id);
        if (info != null) {
            info.stopped = true;
            info.status = Status.REMOVED;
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
                info.status = Status.CANCELLED;
                Download cancelled = info.snapshot();
                dispatch(l -> l.onCancelled(cancelled));
            }
        }
        return this;
    }

    @Override
    public Fetch getDownloads(Func<List<Download>> func) {
        List<Download> list = new ArrayList<>();
        synchronized (downloads) {
            for (Info info : downloads.values()) {
                list.add(info.snapshot());
            }
        }
        mainHandler.post(() -> func.call(list));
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

    private boolean networkAllowed(NetworkType type) {
        if (type != NetworkType.WIFI_ONLY) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Runs one download on the worker thread. */
    private void download(Info info) {
        if (info.stopped) {
            return;
        }
        boolean waiting = false;
        while (!networkAllowed(info.request.getNetworkType())) {
            if (!waiting) {
                waiting = true;
                info.status = Status.WAITING_NETWORK;
                Download d = info.snapshot();
                dispatch(l -> l.onWaitingNetwork(d));
            }
            try {
                Thread.sleep(NETWORK_RETRY_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (info.stopped) {
                return;
            }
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
            info.status = Status.DOWNLOADING;
            DownloadBlock block = new DownloadBlock(info.request.getId(), info.total > 0 ? info.total - 1 : -1);
            Download started = info.snapshot();
            List<DownloadBlock> blocks = Collections.singletonList(block);
            dispatch(l -> l.onStarted(started, blocks, 1));

            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                fail(info, Error.FILE_NOT_CREATED, new IOException("Cannot create folder " + parent));
                return;
            }
            long startTime = System.currentTimeMillis();
            long lastReport = startTime;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (info.stopped) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    info.downloaded += read;
                    block.setDownloadedBytes(info.downloaded);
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
            info.status = Status.COMPLETED;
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
        info.status = Status.FAILED;
        info.error = error;
        Download d = info.snapshot();
        dispatch(l -> l.onError(d, error, throwable));
    }

    /** Queue entry: higher priority first, then in the order enqueued. */
    private final class Task implements Runnable, Comparable<Task> {
        final Info info;
        final long order;

        Task(Info info, long order) {
            this.info = info;
            this.order = order;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(QUEUE_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            download(info);
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.info.request.getPriority().compareTo(info.request.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }

    /** Live state of one download; listeners get snapshots of it. */
    private static final class Info {
        final Request request;
        volatile Status status = Status.ADDED;
        volatile Error error = Error.NONE;
        volatile long downloaded;
        volatile long total = -1;
        volatile boolean stopped;

        Info(Request request) {
            this.request = request;
        }

        boolean isActive() {
            Status s = status;
            return s == Status.ADDED || s == Status.QUEUED || s == Status.WAITING_NETWORK || s == Status.DOWNLOADING;
        }

        Download snapshot() {
            return new Snapshot(request, status, error, downloaded, total);
        }
    }

    private static final class Snapshot implements Download {
        private final Request request;
        private final Status status;
        private final Error error;
        private final long downloaded;
        private final long total;

        Snapshot(Request request, Status status, Error error, long downloaded, long total) {
            this.request = request;
            this.status = status;
            this.error = error;
            this.downloaded = downloaded;
            this.total = total;
        }

        @Override
        public int getId() {
            return request.getId();
        }

        @Override
        public String getUrl() {
            return request.getUrl();
        }

        @Override
        public String getFile() {
            return request.getFile();
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public int getProgress() {
            return total > 0 ? (int) (downloaded * 100 / total) : 0;
        }

        @Override
        public long getDownloaded() {
            return downloaded;
        }

        @Override
        public long getTotal() {
            return total;
        }

        @Override
        public Error getError() {
            return error;
        }

        @Override
        public String getTag() {
            return request.getTag();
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
