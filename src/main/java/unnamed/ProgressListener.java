/*
 * Receives write progress for a SaveToGalleryTask along with an expected total in bytes. Both
 * callbacks are empty, so progress and completion reports have no effect.
 */
package unnamed;

public class ProgressListener implements WriteProgressListener {

    final SaveToGalleryTask task;
    final int totalBytes;

    ProgressListener(SaveToGalleryTask task, int totalBytes) {
        this.task = task;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void onProgress(int writtenBytes) {
    }

    @Override
    public final void onComplete(int writtenBytes) {
    }

}
