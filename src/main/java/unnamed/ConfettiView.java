/*
 * A full-size overlay view that draws a shared particle list and can let one touched particle
 * follow the finger. When attached, it registers itself as a layout listener on its parent. After
 * terminate, that listener removes it on the parent's next layout pass. reset undoes terminate so
 * the view can be used again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lanbetix.formalmansuitframe.R;

import java.util.List;

/**
 * Draws the shared particle list. terminated = true means teardown: onDraw then draws nothing, and
 * the next parent layout removes the view.
 */
public class ConfettiView extends View implements View.OnLayoutChangeListener{

	private List<Particle> particles;
	private boolean terminated;
	private boolean touchEnabled;
	private Particle touchedParticle;

	public static ConfettiView create(final Context c){
		final ConfettiView view = new ConfettiView(c, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				
		// setElevation exists only from API 21, so on older devices the view gets no elevation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setElevation(c.getResources().getDimensionPixelOffset(R.dimen.confetti_default_elevation));
		}
		
		return view;
	}
	
	public ConfettiView(final Context c, final AttributeSet attrs) {
		super(c, attrs);
	}
	
	public void setParticles(final List<Particle> particles){
		this.particles = particles;
	}
		
	public void setTouchEnabled(final boolean touchEnabled){
		this.touchEnabled = touchEnabled;
	}
	
	public void terminate(){
		// The guard makes repeat calls do nothing. The first call needs a parent, because the
		// requestLayout on that parent leads to the removal in onLayoutChange.
		if (!terminated){
			terminated = true;
			getParent().requestLayout();
		}
	}
	
	public void reset(){
		terminated = false;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		final ViewGroup parent = (ViewGroup)getParent();
		// Removing the listener before adding it keeps a single registration when the view is
		// attached to the same parent again.
		parent.removeOnLayoutChangeListener(this);
		parent.addOnLayoutChangeListener(this);
		
		// With no particle list set, the view ends itself at once instead of drawing a null list.
		if (particles == null){
			terminate();
		}
	}
	
	@Override
	public void onLayoutChange(final View v, final int left, final int top, final int right,
			final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
		if (terminated){
			final ViewParent parent = getParent();
		
			if (parent != null && parent instanceof ViewGroup){
				final ViewGroup container = (ViewGroup)parent;
				// removeViewInLayout is used because this runs during the parent's layout. The
				// listener is dropped as well, and invalidate repaints the area the view used to
				// cover.
				container.removeViewInLayout(this);
				container.removeOnLayoutChangeListener(this);
				container.invalidate();
			}
		}
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (!terminated){
			canvas.save();
			
			// particles must be set before any draw while terminated is false.
			for (Particle p : particles){
				p.draw(canvas);
			}
			
			canvas.restore();
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		boolean result = false;
		
		if (touchEnabled){
			switch (me.getAction()){
				case MotionEvent.ACTION_DOWN:
					// The first particle in list order that accepts the down event takes the
					// gesture; later move, up and cancel events go only to that particle.
					for (Particle p : particles){
						if (p.onTouchDown(me)){
							touchedParticle = p;
							result = true;
							break;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchedParticle != null){
						touchedParticle.onTouchMove(me);
						result = true;
					}				
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (touchedParticle != null){
						touchedParticle.onTouchUp(me);
						touchedParticle = null;
						result = true;
					}				
					break;
			}
		}
		
		// Falls back to View's own handling when no particle used the event.
		return result || super.onTouchEvent(me);
	}
	
}
