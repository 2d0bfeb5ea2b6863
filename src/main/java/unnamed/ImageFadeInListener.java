/*
 * Re-enables the crop controls when the fade-in started in LoadCropImageTask.onPostExecute ends;
 * the task is held only to reach its activity.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ImageFadeInListener extends AnimatorListenerAdapter {
    final LoadCropImageTask loadTask;

    ImageFadeInListener(LoadCropImageTask loadTask) {
	this.loadTask = loadTask;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
		this.loadTask.cropActivity.setControlsEnabled(true);
    }
}
