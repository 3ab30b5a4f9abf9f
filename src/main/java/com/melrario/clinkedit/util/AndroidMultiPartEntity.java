/*
 * Counts the bytes of a multipart body as it is written and reports the running total to a
 * listener after every write. writeTo wraps the target stream in a filter whose two write methods
 * pass the bytes on, then add to a counter that lives for one writeTo call.
 */
package com.melrario.clinkedit.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart request body that reports the bytes written so far to its listener.
 */
@SuppressWarnings("deprecation")
public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // Starts at zero for each writeTo, so a body written twice reports from zero again.
            private long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Overriding the array form matters: FilterOutputStream's own version goes byte by
                // byte through write(int), which would call the listener once per byte.
                out.write(b, off, len);
                transferred += len;
                // The listener gets the total so far, not the chunk size, on the writing thread.
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
