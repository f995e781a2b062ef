package app.filemanager.tasks;

import java.io.InputStream;

import app.http.params.RequestParamUtils;

/**
 * Multipart body that streams from an input stream with a given file name.
 */
public class FileStreamBody extends d.a.a.a.m0.g.m.a_2 {
    public final InputStream stream;
    public final String fileName;

    public FileStreamBody(final InputStream in, final d.a.a.a.m0.e_2 contentType, final String fileName) {
        super(contentType);
        // A null stream is rejected at construction.
        RequestParamUtils.requireNotNull(in, "Input stream");
        this.stream = in;
        this.fileName = fileName;
    }

    // Transfer encoding
    @Override
    public String a() {
        return "binary";
    }

    // Content length, unknown for a stream
    @Override
    public long c() {
        // -1 means the length is unknown, so the whole stream is sent.
        return -1L;
    }

    // File name
    @Override
    public String d() {
        return this.fileName;
    }
}
