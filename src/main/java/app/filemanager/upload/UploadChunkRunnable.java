package app.filemanager.upload;

import java.io.BufferedInputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads the file at one index of the shared arrays, then counts down the batch latch.
 */
public final class UploadChunkRunnable implements Runnable {
    public final ParallelUploadTask task;
    public final Long[] sizes;
    public final int index;
    public final String[] names;
    public final BufferedInputStream[] streams;
    public final String url;
    public final CountDownLatch latch;

    public UploadChunkRunnable(ParallelUploadTask task, Long[] sizes, int index, String[] names, BufferedInputStream[] streams, String url, CountDownLatch latch) {
        this.task = task;
        this.sizes = sizes;
        this.index = index;
        this.names = names;
        this.streams = streams;
        this.url = url;
        this.latch = latch;
    }

    @Override
    public final void run() {
        ParallelUploadTask task = this.task;
        Long[] sizes = this.sizes;
        int index = this.index;
        String[] names = this.names;
        BufferedInputStream[] streams = this.streams;
        String url = this.url;
        CountDownLatch latch = this.latch;
        // countDown runs only after uploadFile returns normally; an exception here leaves the
        // latch waiting.
        task.uploadFile(sizes[index], names[index], streams[index], url);
        latch.countDown();
    }
}
