/*
 * When an animation ends, makes the undo and redo buttons clickable again, reaching them through
 * the task's activity. A button that is null is skipped.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// 애니메이션이 끝나면 버튼을 다시 클릭 가능하게 하는 리스너.
public class ButtonEnableListener extends AnimatorListenerAdapter {

    final ImageLoadTask task;

    ButtonEnableListener(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {

        if ( this.task.activity.undoButton != null ) {
            this.task.activity.undoButton.setClickable(true);
        }

        if ( this.task.activity.redoButton != null ) {
            this.task.activity.redoButton.setClickable(true);
        }

    }

}
