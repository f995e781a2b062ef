/*
 * Uploads one file of a batch on a pool thread. It takes the size, name and stream at its index
 * from arrays shared by all runnables of the task and passes them to the task's uploadFile. It
 * then counts down the batch latch that ParallelUploadTask waits on.
 */
package app.filemanager.upload;

import java.io.BufferedInputStream;
import java.util.concurrent.CountDownLatch;

public final class UploadFileRunnable implements Runnable {
    public final ParallelUploadTask task;
    public final Long[] sizes;
    /**
     * Index into the parallel sizes, names and streams arrays; each runnable in a batch gets its
     * own index, so threads read different slots of the shared arrays.
     */
    public final int index;
    public final String[] names;
    public final BufferedInputStream[] streams;
    public final String url;
    public final CountDownLatch latch;

    public UploadFileRunnable(ParallelUploadTask task, Long[] sizes, int index, String[] names, BufferedInputStream[] streams, String url, CountDownLatch latch) {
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
        // A file whose stream could not be opened is skipped; countDown runs however the upload
        // ends, so the batch is never left waiting.
        try {
            // A null stream marks a file that could not be opened while names and sizes were being
            // read, so it is skipped but still counted down.
            if (streams[index] != null) {
                task.uploadFile(sizes[index], names[index], streams[index], url);
            }
        } finally {
            latch.countDown();
        }
    }
}
