/*
 * Each write first reaches the file through FileOutputStream and then adds its byte count to a
 * running total passed to the listener; close passes that total once more after the file is
 * closed.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file stream that reports the bytes written so far to its listener, and the total on close.
 */
public class ProgressOutputStream extends FileOutputStream {

    /**
     * May be null, and then nothing is reported; writes made before it is set are still counted in
     * the total.
     */
    public WriteProgressListener listener;
    private int writtenBytes;

    public ProgressOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public void write(int b) throws IOException {
        // The file write comes first, so a write that throws is never counted.
        super.write(b);
        written(1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        super.write(b);
        written(b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        written(len);
    }

    @Override
    public void close() throws IOException {
        // If closing throws, onComplete is not called.
        super.close();
        if (listener != null) {
            listener.onComplete(writtenBytes);
        }
    }

    private void written(int count) {
        writtenBytes += count;
        if (listener != null) {
            listener.onProgress(writtenBytes);
        }
    }

}
