package unnamed;

/**
 * Told how many bytes a ProgressOutputStream has written so far.
 */
public interface WriteProgressListener {

    void onProgress(int writtenBytes);

    /**
     * Gets the total written at the end.
     */
    void onComplete(int writtenBytes);

}
