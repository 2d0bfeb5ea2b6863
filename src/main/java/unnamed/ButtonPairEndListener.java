/*
 * When an animation ends, makes both views held in a FeatherActivity.ButtonPair clickable again.
 * Either view may be null and is then skipped.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ixdator.android.eraser.FeatherActivity;

// 애니메이션이 끝나면 두 버튼을 다시 클릭 가능하게 하는 리스너
public class ButtonPairEndListener extends AnimatorListenerAdapter {

    final FeatherActivity.ButtonPair views;

    public ButtonPairEndListener( FeatherActivity.ButtonPair buttonPair ) {
        views = buttonPair;
    }

    @Override
    public final void onAnimationEnd( Animator animator ) {

        if( null != views.first ) {
            views.first.setClickable( true );
        }
        if( null != views.second ) {
            views.second.setClickable( true );
        }

    }

}
