/*
 * Uploads user-picked content URIs to the file manager server on a background thread, one
 * multipart POST per file. doInBackground reads each file's name and size from the content
 * resolver, shows the name in the dialog and hands an open stream to uploadFile. The body writer
 * in uploadFile reports percent progress through publishProgress to onProgressUpdate on the UI
 * thread. A failed upload sets failed and shows its error in the dialog; onPostExecute closes the
 * dialog and reloads the current folder only when no file failed.
 */
package app.filemanager.tasks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import androidx.appcompat.app.AlertDialog;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.InputStreamBody;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

/**
 * AsyncTask class to handle file uploading.
 */
@SuppressLint("StaticFieldLeak")
public class UploadTask extends AsyncTask<String, String, String> {
    public final FileManagerActivity activity;
    public final ArrayList<Uri> files;
    public final Dialog dialog;
    public final View dialogView;
    public final ProgressBar progressBar;
    public final TextView fileNameView;
    /**
     * Cleared at the end of doInBackground, just before onPostExecute reads it.
     */
    public boolean running;
    /**
     * Set when an upload fails, so the end keeps the dialog open with its error instead of
     * reporting success.
     */
    public boolean failed;
    public final String parentId;
    public final String destination;
    public final String account;
    public final String viewName;
    public Queue<String> pendingFileNames = new LinkedList<String>();
    /**
     * These three limits are static and shared by all tasks; every constructor rereads them from
     * string resources, which must parse as integers.
     */
    public static int timeout;
    public static int chunkSize;
    public static int maxFilesPerRequest;

    public UploadTask(FileManagerActivity activity, ArrayList<Uri> files, View dialogView, Dialog dialog, String parentId, String destination, String account, String viewName) {
        this.activity = activity;
        this.parentId = parentId;
        this.destination = destination;
        this.account = account;
        this.viewName = viewName;
        this.files = files;
        this.dialog = dialog;
        this.dialogView = dialogView;
        this.running = true;
        this.progressBar = dialogView.findViewById(R.id.uploadProgressBar);
        this.fileNameView = dialogView.findViewById(R.id.uploadingFileName);
        timeout = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_UPLOAD_TIMEOUT));
        chunkSize = Integer.parseInt(activity.getString(R.string.UPLOAD_CHUNK_SIZE));
        maxFilesPerRequest = Integer.parseInt(activity.getString(R.string.MAX_FILES_PER_REQUEST));
    }

    public void uploadFile(final long totalSize, String fileName, BufferedInputStream stream, String url) {
        try {
            // The cast requires the process-wide default handler to be a CookieManager; its
            // cookies, with name, value, domain and path, are copied into an HttpClient store so
            // the upload carries the cookies already held by that handler.
            CookieManager manager = (CookieManager)CookieHandler.getDefault();

            List<HttpCookie> cookies = manager.getCookieStore().getCookies();

            BasicCookieStore httpCookieStore = new BasicCookieStore();
            for (HttpCookie cookie : cookies) {
                BasicClientCookie cookieToAdd = new BasicClientCookie(cookie.getName(), cookie.getValue());
                cookieToAdd.setDomain(cookie.getDomain());
                cookieToAdd.setPath(cookie.getPath());
                httpCookieStore.addCookie(cookieToAdd);
            }
            BasicHttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute("http.cookie-store", httpCookieStore);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Only the connect phase is bounded by the upload timeout; no read timeout is set
            // here.
            httpClient.getParams().setIntParameter("http.connection.timeout", timeout);

            HttpEntityEnclosingRequestBase httpPost = new HttpPost(url);

            MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
            multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntity.addTextBody("parentId", parentId);
            multipartEntity.addTextBody("destination", destination);
            // The whole file goes in one part, so the byte range always spans 0 to totalSize, e.g.
            // a 10,000-byte file sends _startByte 0 and _endByte 10000.
            multipartEntity.addTextBody("_totalSize", "" + totalSize);
            multipartEntity.addTextBody("_startByte", "0");
            multipartEntity.addTextBody("_endByte", "" + totalSize);
            multipartEntity.addTextBody("account", account);
            multipartEntity.addTextBody("view", viewName);

            multipartEntity.addPart("file", new InputStreamBody(stream, ContentType.DEFAULT_BINARY, fileName) {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    try {
                        // The stream is copied in buffers of chunkSize bytes, and after each read
                        // the percent sent is rounded, e.g. 2,500 of 10,000 bytes publishes "25".
                        byte[] tmp = new byte[chunkSize];
                        int l;
                        long progressBytes = 0;
                        while ((l = stream.read(tmp)) != -1) {
                            out.write(tmp, 0, l);
                            progressBytes += l;
                            long progress = Math.round(progressBytes * 100f / totalSize);
                            UploadTask.this.publishProgress(String.valueOf(progress));
                        }
                        out.flush();
                    } finally {
                        stream.close();
                    }
                }
            });
            httpPost.setEntity(multipartEntity.build());
            // Consuming the response entity frees the connection; the response content itself is
            // not examined, so only an IOException marks the file as failed.
            httpClient.execute(httpPost, httpContext).getEntity().consumeContent();
        } catch (IOException e) {
            Log.v("UploadAsyncTask", "Exception occurred " + e.getMessage());
            failed = true;
            // Views must be touched on the UI thread; the error text and the re-enabled positive
            // button let the user see the failure and retry.
            activity.runOnUiThread(() -> {
            if(!activity.isNetworkAvailable()) {
                ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
            }
            else {
                // A failure while sending the file carries no message of its own.
                ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(e.getMessage() != null ? e.getMessage() : activity.getString(R.string.generic_error));
            }
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            });
        }
    }

    @Override
    public String doInBackground(String... strings) {
        String[] fileNames = new String[files.size()];
        BufferedInputStream[] fileStreams = new BufferedInputStream[files.size()];
        String url = activity.getString(R.string.filemanager_url);
        // Only the first maxFilesPerRequest URIs are uploaded, e.g. 12 files with a limit of 10
        // upload the first 10 and ignore the rest.
        int uploadFileCount = files.size() > maxFilesPerRequest ? maxFilesPerRequest : files.size();

        for (int i = 0; i < uploadFileCount; i++) {
            try {
                Cursor cursor = activity.getContentResolver().query(files.get(i), null, null, null, null);
                cursor.moveToFirst();
                // Size and display name come from the provider's OpenableColumns; the size becomes
                // _totalSize and the basis for the progress percent.
                long fileSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                fileNames[i] = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                cursor.close();
                fileStreams[i] = new BufferedInputStream(activity.getContentResolver().openInputStream(files.get(i)));
                final String name = fileNames[i];
                // Copied into a final local so the UI-thread lambda sees this file's name.
                activity.runOnUiThread(() -> fileNameView.setText(name));
                uploadFile(fileSize, fileNames[i], fileStreams[i], url);
            } catch (FileNotFoundException e) {
                Log.v("UploadAsyncTask", e.getMessage());
            }

        }
        running = false;
        return null;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);

        if (running) {
            pendingFileNames.remove();
        }else if (!failed) {
            Toast.makeText(activity, "Upload done.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            activity.loadFileList(activity.getCurrentFolder());
        }
    }

    @Override
    public void onProgressUpdate(String... values) {
        // Runs on the UI thread; each value is the percent string built in the body writer.
        progressBar.setProgress(Integer.parseInt(values[0]));
    }
}
