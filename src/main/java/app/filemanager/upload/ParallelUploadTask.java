/*
 * Uploads the selected files in parallel batches. It first reads each file's size and display name
 * from the content resolver and opens a stream to it. For each batch of up to maxFilesPerRequest
 * files, it starts one UploadFileRunnable per file on a new thread pool. It then waits on a
 * CountDownLatch before moving to the next batch. The runnables call the inherited uploadFile, and
 * progress updates show the percentage with currentName.
 */
package app.filemanager.upload;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ParallelUploadTask extends app.filemanager.tasks.UploadTask {
    /**
     * Holds the last file handed to the executor in the current batch, so progress text names that
     * file even while others in the batch are still uploading.
     */
    public String currentName;

    public ParallelUploadTask(FileManagerActivity activity, ArrayList<Uri> files, View view, Dialog dialog, String parentId, String destination, String account, String viewName) {
        super(activity, files, view, dialog, parentId, destination, account, viewName);
    }

    @Override
    @SuppressLint("StringFormatInvalid") public String doInBackground(String... params) {
        int size = this.files.size();
        String[] names = new String[size];
        BufferedInputStream[] streams = new BufferedInputStream[size];
        Long[] sizes = new Long[size];
        String url = this.activity.getString(R.string.filemanager_url);
        // Counts files not yet scheduled and caps the last batch. Example: 7 files with
        // maxFilesPerRequest 3 give batches of 3, 3 and 1.
        int remaining = size;
        for(int i = 0; i < size; ++i) {
            try {
                Cursor returnCursor = this.activity.getContentResolver().query(this.files.get(i), null, null, null, null);
                returnCursor.moveToFirst();
                sizes[i] = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                names[i] = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                returnCursor.close();
                streams[i] = new BufferedInputStream(this.activity.getContentResolver().openInputStream(this.files.get(i)));
            } catch (FileNotFoundException ex) {
                // Its stream stays null and its runnable skips it, so it still counts in remaining.
                Log.v("UploadAsyncTaskPro", ex.getMessage());
            }
        }
        // Upload in batches, each file of a batch on its own thread
        for(int i = 0; i < size; i += this.maxFilesPerRequest) {
            int rounds = Math.min(this.maxFilesPerRequest, remaining);
            // A new pool is made per batch, waited on via the latch and shut down before the next
            // batch starts.
            ExecutorService executor = Executors.newFixedThreadPool(rounds);
            // The latch count equals the number of runnables in the batch, and each one counts
            // down once in its finally block, so await returns only when all of them have
            // finished.
            CountDownLatch latch = new CountDownLatch(rounds);
            for (int j = 0; j < rounds; ++j) {
                this.currentName = names[i + j];
                executor.execute(new UploadFileRunnable(this, sizes, i + j, names, streams, url, latch));
                --remaining;
            }
            try {
                latch.await();
            } catch (InterruptedException ex) {
                Log.v("UploadAsyncTaskPro", ex.getMessage());
                remaining -= rounds;
            }
            // shutdown lets the pool's threads end once this batch's runnables are done; a new
            // pool is built for the next batch.
            executor.shutdown();
        }
        // running is cleared only after every batch has been waited on, and onPostExecute uses it
        // to choose its branch.
        running = false;
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // While running is set, it only removes the head of pendingFileNames. Otherwise, unless
        // failed is set, it confirms with a toast, closes the dialog and reloads the current
        // folder's listing.
        if (running) {
            pendingFileNames.remove();
        } else if (!failed) {
            Toast.makeText(activity, "Upload done.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            activity.loadFileList(activity.getCurrentFolder());
        }
    }

    @Override
    public void onProgressUpdate(String... progress) {
        // Only values from 0 to 100 update the label and bar, and non-numeric text throws
        // NumberFormatException. Example: "45" shows 45%, then the Uploaded string and
        // currentName.
        int p = Integer.parseInt(progress[0]);
        if (p >= 0 && p <= 100) {
            fileNameView.setText(String.format("%1$d%% %2$s - %3$s", p, this.activity.getString(R.string.Uploaded), this.currentName));
            progressBar.setProgress(p);
        }
    }
}
