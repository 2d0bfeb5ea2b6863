/*
 * Runs a confetti animation. A ValueAnimator acts as the clock: on each frame it emits particles
 * from a source, advances them and asks a ConfettiView to draw them. The manager and the view hold
 * one and the same particle list. Finished particles go to a pool, and spawn reuses them before it
 * asks the factory for new ones. Configure with the setters, then call start; stop cancels the
 * clock and tears the view down, and detaching the view from its window also calls stop.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class ConfettiManager{

	private final Random random = new Random();
	
	private final ConfettiView view;

	/**
	 * Finished particles kept for reuse; a particle sits in either pool or particles, and the code
	 * moves it, never copies it.
	 */
	private final Queue<Particle> pool = new LinkedList<Particle>();
	private final List<Particle> particles = new ArrayList<>(300);
	private final ParticleFactory factory;
	private final ConfettiSource source;
	
	private final ViewGroup container;

	/**
	 * How many particles start spawns at once, before timed emission begins.
	 */
	private int particleCount;


	/**
	 * Particles per millisecond; emissionInterval holds its inverse, in milliseconds.
	 */
	private float emissionRate;
	private long duration;

	private Interpolator interpolator;

	private float speedX;
	private float speedXVariance;
	private float speedY;
	private float speedYVariance;

	private float accelerationX;
	private float accelerationXVariance;

	private float accelerationY;
	private float accelerationYVariance;

	private int rotation;
	private int rotationVariance;
	private float rotationalVelocity;
	private float rotationalVelocityVariance;
	private float rotationalAcceleration;
	private float rotationalAccelerationVariance;

	private Float targetRotationalVelocity;
	private Float targetRotationalVelocityVariance;

	private Float targetVelocityX;
	private Float targetVelocityXVariance;
	private Float targetVelocityY;
	private Float targetVelocityYVariance;
	
	private Rect bounds;
	
	private ValueAnimator animator;
	
	private long particleDuration;	
	private float emissionInterval;
	/**
	 * Play time of the last emission; 0 means the next emit call only records the time and spawns
	 * nothing.
	 */
	private long lastEmitTime;

	public ConfettiManager(final ParticleFactory factory, final ConfettiSource source, final ViewGroup container, final ConfettiView view){
		this.factory = factory;
		this.source = source;
		this.container = container;
		this.view = view;
		// The view draws this very list object, so spawn and updateParticles change what it shows
		// on the next invalidate.
		this.view.setParticles(particles);
		this.view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View v) {
				stop();
			}
			
			@Override
			public void onViewAttachedToWindow(View v) {
				
			}
		});

		// particleDuration stays -1; it is passed to every particle through setDuration.
		particleDuration = -1L;
		
		// The bounds come from the container's size now; a container that has not been laid out
		// gives an empty rect, and later resizes do not change it.
		this.bounds = new Rect(0, 0, container.getWidth(), container.getHeight());
	}

	public ConfettiManager(final Context c, final ParticleFactory factory, final ConfettiSource source, final ViewGroup container){
		this(factory, source, container, ConfettiView.create(c));
	}

	public ConfettiManager setParticleCount(final int particleCount){
		this.particleCount = particleCount;
		return this;
	}
	
	public ConfettiManager setEmissionDuration(final long duration){
		this.duration = duration;
		return this;
	}
	
	public ConfettiManager setEmissionRate(final float emissionRate){
		// Divided by 1000 to match the animator's millisecond clock: 15 gives 0.015 and an
		// interval of 1/0.015, about 66.7 ms. A rate of 0 gives an infinite interval.
		this.emissionRate = emissionRate / 1000.0f;
		emissionInterval = 1.0f / this.emissionRate;
		return this;
	}

	public ConfettiManager setSpeedX(final float speedX, final float speedXVariance){
		this.speedX = speedX / 1000.0f;
		this.speedXVariance = speedXVariance / 1000.0f;
		return this;
	}

	public ConfettiManager setSpeedY(final float speedY, final float speedYVariance){
		this.speedY = speedY / 1000.0f;
		this.speedYVariance = speedYVariance / 1000.0f;
		return this;
	}

	public ConfettiManager setRotation(final int rotation, final int rotationVariance){
		this.rotation = rotation;
		this.rotationVariance = rotationVariance;
		return this;
	}

	public ConfettiManager setRotationalAcceleration(final float rotationalAcceleration, final float rotationalAccelerationVariance){
		// Divided by a million, the millisecond scale squared: 360 becomes 0.00036.
		this.rotationalAcceleration = rotationalAcceleration / 1000000.0f;
		this.rotationalAccelerationVariance = rotationalAccelerationVariance / 1000000.0f;
		return this;
	}

	public ConfettiManager setTargetRotationalVelocity(final float targetRotationalVelocity){
		return setTargetRotationalVelocityRange(targetRotationalVelocity, 0f);
	}

	public ConfettiManager setTargetRotationalVelocityRange(final float targetRotationalVelocity, final float targetRotationalVelocityVariance){
		this.targetRotationalVelocity = targetRotationalVelocity / 1000.0f;
		this.targetRotationalVelocityVariance = targetRotationalVelocityVariance / 1000.0f;
		return this;
	}
	
	public ConfettiManager start(){
		// Order matters here. reset returns the old particles to the pool before spawn draws from
		// it. attachToContainer clears the view's terminated flag before any frame invalidates it.
		reset();
		attachToContainer();
		spawn(particleCount, 0);		
		startAnimator();		
		return this;
	}
	
	public void stop(){
		if(animator!=null)animator.cancel();
		// ConfettiView.terminate sets terminated, which stops particle drawing. The view's next layout
		// change then removes it from its container.
		view.terminate();
	}
	
	private void reset(){
		// Cancelling first stops an earlier clock from emitting into the list while it is rebuilt.
		if(animator!=null)animator.cancel();
	
		lastEmitTime = 0;
		
		for(Particle p : particles){
			pool.add(p);			
		}
		particles.clear();
	}
	
	private void attachToContainer() {		
		final ViewParent parent = view.getParent();
		if (parent != null){
			// A view still inside another parent is moved here; one already inside this container
			// stays where it is.
			if (parent != container){
				((ViewGroup) parent).removeView(view);
				container.addView(view);
			}
		} else{
			container.addView(view);
		}
		
		// Clears terminated so onDraw draws the particles again.
		view.reset();
	}

	private void spawn(final int numParticles, final long emittedMs){
		for(int i=0; i<numParticles; i++){
			Particle anim = pool.poll();
			
			if(anim==null){
				anim = factory.create(random);
			}
			
			initParticle(anim, source, random, emittedMs);
			this.particles.add(anim);
		}
	}
	
	private void startAnimator(){
		// An endless int animator used only as a frame clock; its play time in milliseconds drives
		// every step, and its value is never read.
		animator = ValueAnimator.ofInt(0).setDuration(Long.MAX_VALUE);		
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				long ms = animation.getCurrentPlayTime();
				
				emit(ms);
				updateParticles(ms);
				
				// Stops only when emission time is over and no particle is left. With duration
				// Long.MAX_VALUE that never happens, so the animation runs until stop or a detach.
				if(particles.size()==0 && ms >= duration){
					stop();
				} else{
					view.invalidate();
				}
			}
						
		});
		
		animator.start();
		
	}
	
	private void emit(final long ms){
		if(ms < duration){
			if (lastEmitTime == 0){
				lastEmitTime = ms;
			} else{
				// Elapsed time times the rate, scaled by a random factor in [0, 1), then
				// truncated. Example: 200 ms at 0.015 per ms with a factor of 0.5 gives 1.5, so 1
				// particle.
				final int emitCount = (int)((ms - lastEmitTime) * (emissionRate * random.nextFloat()));
				if(emitCount > 0){
					// lastEmitTime moves on by whole intervals for the particles emitted, not up
					// to ms, so leftover time counts toward later emissions. Example: 1000 + 1 ×
					// 66.7 truncates to 1066.
					lastEmitTime = (long)(lastEmitTime + (emissionInterval * emitCount));					
					spawn(emitCount, ms);
				}
			}
		}
	}
	
	private void updateParticles(final long ms){		
		// Removing through the iterator lets finished particles leave the list during the loop
		// without skipping any or throwing ConcurrentModificationException.
		final Iterator<Particle> i = particles.iterator();
		
		while(i.hasNext()){
			final Particle p = i.next();
			final boolean active = p.update(ms);
			
			if(!active){
				i.remove();
				pool.add(p);
			}
		}
	}

	private void initParticle(final Particle anim, final ConfettiSource source, final Random random, final long ms){
		// reset runs first so that a pooled particle starts from its reset state before the new
		// values are set.
		anim.reset();
		anim.setStartTime(ms);
		
		// x and y each take their own random fraction, so the two coordinates are picked
		// separately.
		anim.setStartX(source.getX(random.nextFloat()));
		anim.setStartY(source.getY(random.nextFloat()));
		
		anim.setVelocityX(randomize(speedX, speedXVariance, random));
		anim.setVelocityY(randomize(speedY, speedYVariance, random));
		anim.setAccelerationX(randomize(accelerationX, accelerationXVariance, random));
		anim.setAccelerationY(randomize(accelerationY, accelerationYVariance, random));
		// accelerationX, accelerationY and rotationalVelocity have no setters, so they stay 0.
		anim.setBoundaryX(targetVelocityX == null ? null : Float.valueOf(randomize(targetVelocityX, targetVelocityXVariance, random)));
		anim.setBoundaryY(targetVelocityY == null ? null : Float.valueOf(randomize(targetVelocityY, targetVelocityYVariance, random)));
		anim.setInitialRotation(randomize(rotation, rotationVariance, random));
		anim.setRotationalVelocity(randomize(rotationalVelocity, rotationalVelocityVariance, random));
		anim.setRotationalAcceleration(randomize(rotationalAcceleration, rotationalAccelerationVariance, random));
		anim.setTargetRotationalVelocity(targetRotationalVelocity == null ? null : Float.valueOf(randomize(targetRotationalVelocity, targetRotationalVelocityVariance, random)));
		anim.setDuration(particleDuration);
		anim.setInterpolator(interpolator);
		anim.setBounds(bounds);			
	}

	private float randomize(final float value, final float variance, final Random random){
		// Uniform in [value - variance, value + variance). Example: 180 and 180 give [0, 360).
		return value + (random.nextFloat() * 2f - 1f) * variance;
	}
}
