package app.filemanager.tasks;

import java.io.InputStream;

import app.http.params.RequestParamUtils;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.content.AbstractContentBody;

/**
 * Multipart body that streams from an input stream with a given file name.
 */
public abstract class FileStreamBody extends AbstractContentBody {
    public final InputStream stream;
    public final String fileName;

    public FileStreamBody(final InputStream in, final ContentType contentType, final String fileName) {
        super(contentType);
        // A null stream is rejected at construction.
        RequestParamUtils.requireNotNull(in, "Input stream");
        this.stream = in;
        this.fileName = fileName;
    }

    // Transfer encoding
    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    // Content length, unknown for a stream
    @Override
    public long getContentLength() {
        // -1 means the length is unknown, so the whole stream is sent.
        return -1L;
    }

    // File name
    @Override
    public String getFilename() {
        return this.fileName;
    }
}
