/*
 * Runs image work on one background thread, strictly in the order it was added. Each
 * ImageDownloadTask reports null for full success or a failure reason, and that result is posted
 * to the main looper, where the task's own Callback receives onSuccess or onFailure. All callers
 * go through one shared manager, and therefore one executor, so a long download delays every task
 * queued after it.
 */
package rallabex.droid.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs image tasks off the main thread, one after another, and reports each task's outcome on the
 * main thread.
 */
public class ImageDownloadManager {

    /**
     * DOWNLOAD is the only kind, and run sends any value, including default, to download().
     */
    public enum Task {
        DOWNLOAD
    }

    /** Why a task did not save its images. */
    public enum ImageSaveFailureReason {
        FOLDER_NOT_CREATED,
        DOWNLOAD_FAILED
    }

    /**
     * Both methods are always called on the main thread, so implementations may touch views.
     */
    public interface Callback {
        void onSuccess(ImageDownloadTask task);

        void onFailure(ImageSaveFailureReason failureReason);
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ImageDownloadManager instance;
    /**
     * A single worker thread serializes tasks, so two tasks writing the same folder never run at
     * once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ImageDownloadManager() {
    }

    /** The one manager of the app. */
    public static synchronized ImageDownloadManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ImageDownloadManager();
        }
        return instance;
    }

    /**
     * The task runs on the executor's thread. Only its result crosses back, through a Handler
     * bound to the main looper, so the callback must not assume it runs before addTask returns.
     */
    public void addTask(final ImageDownloadTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ImageSaveFailureReason reason = task.run();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == null) {
                            task.callback.onSuccess(task);
                        } else {
                            task.callback.onFailure(reason);
                        }
                    }
                });
            }
        });
    }

    /**
     * A DOWNLOAD task saves each URL as its own file in the folder, creating the folder if needed.
     */
    public static class ImageDownloadTask {
        private final Task task;
        private final List<String> urls;
        private final String folder;
        private final Callback callback;

        /** owner is the caller's listener that started the task; the task needs nothing of it. */
        public ImageDownloadTask(Object owner, Task task, List<String> urls, String folder, Callback callback) {
            this.task = task;
            this.urls = urls;
            this.folder = folder;
            this.callback = callback;
        }

        /** Returns null when every image was saved. */
        private ImageSaveFailureReason run() {
            switch (task) {
                case DOWNLOAD:
                default:
                    return download();
            }
        }

        /**
         * Stops at the first failing URL: earlier files stay on disk and only the partial file is
         * removed. An empty list saves nothing and counts as success.
         */
        private ImageSaveFailureReason download() {
            // A news item without an "images" key has no list: there is nothing to save.
            if (urls == null) {
                return ImageSaveFailureReason.DOWNLOAD_FAILED;
            }
            File dir = new File(folder);
            // An existing directory is reused as is; only when it is missing does mkdirs run, and
            // a false result there means the path could not be created.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return ImageSaveFailureReason.FOLDER_NOT_CREATED;
            }
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                // The 1-based index prefix keeps same-named images apart: two URLs both ending in
                // a.png become 1_a.png and 2_a.png.
                File file = new File(dir, (i + 1) + "_" + fileName(url));
                try {
                    save(url, file);
                } catch (IOException e) {
                    Log.d("ImageDownloadManager", "download of " + url + " failed", e);
                    // Drops the half-written file, so no truncated image is left behind.
                    file.delete();
                    return ImageSaveFailureReason.DOWNLOAD_FAILED;
                }
            }
            return null;
        }

        /**
         * Cuts off any query or fragment, then keeps what follows the last slash. For example,
         * .../img/b.png?w=2 gives b.png, and a URL ending in / gives an empty name, leaving only
         * the index prefix.
         */
        private static String fileName(String url) {
            String path = url.split("[?#]")[0];
            return path.substring(path.lastIndexOf('/') + 1);
        }

        private static void save(String url, File file) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are in milliseconds, so a stalled server fails the task after 15 seconds
            // of silence instead of blocking the single worker forever.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any code other than 200, redirects included, becomes an IOException, which
                // download() handles like a network failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // Try-with-resources closes both streams before the finally block disconnects. A
                // file that cannot be opened for writing also surfaces as an IOException.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
