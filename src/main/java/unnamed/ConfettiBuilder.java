/*
 * Builds a confetti effect over a view group. The size and speed dimensions are read once and
 * shared by every builder. A factory picks a random bitmap for each particle, and a
 * ConfettiManager is set up with a source line just above the parent's top edge. launch creates
 * the manager, so it must run before animate starts the endless emission.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.lanbetix.formalmansuitframe.R;

import java.util.List;
import java.util.Random;

public class ConfettiBuilder {

    /**
     * Shared by every builder; a value of 0 means the dimensions have not been loaded yet.
     */
    private static int confettiSize;

    private static int slowVelocity;
    private static int normalVelocity;
    private static int fastVelocity;

    private static int explosionRadius;

    private ConfettiManager manager;

    public static ConfettiBuilder launch(ViewGroup parent, int[] drawables){
        final ConfettiBuilder builder = new ConfettiBuilder(parent);
        // The source's two points are (0, -confettiSize) and (parent width, -confettiSize), one
        // confetti size above the top edge. The width is read now, so a parent that has not been
        // laid out gives a line of length 0.
        final ConfettiSource source = new ConfettiSource(0, -confettiSize, parent.getWidth(), -confettiSize);
        builder.setup(parent, source, drawables);
        return builder;
    }

    private ConfettiBuilder(ViewGroup parent){
        loadDimensions(parent);
    }

    //Emits continuously, with no end time
    public ConfettiManager animate(){
        // Count 0 means start adds no initial burst; setEmissionRate stores 15 as 0.015 per
        // millisecond.
        return manager.setParticleCount(0)
                .setEmissionDuration(Long.MAX_VALUE)
                .setEmissionRate(15)
                .start();
    }
    
    private ParticleFactory createFactory(int[] drawables){
        final List<Bitmap> bitmaps = BitmapUtils.loadBitmaps(drawables, confettiSize);
        final int size = bitmaps.size();

        return new ParticleFactory() {

            @Override
            public Particle create(Random r) {
                // Each particle gets one of the loaded bitmaps at random; an empty list makes
                // nextInt(0) throw.
                return new BitmapParticle(bitmaps.get(r.nextInt(size)));
            }
        };
    }

    private void setup(ViewGroup parent, ConfettiSource source, int[] drawables){
        final Context c = parent.getContext();
        
        final ParticleFactory factory = createFactory(drawables);
        
        // setRotation(180, 180) gives starting angles in [0, 360);
        // setTargetRotationalVelocity(360) is stored as 0.36 with no variance.
        manager = new ConfettiManager(c, factory, source, parent)
            .setSpeedX(0, slowVelocity)
            .setSpeedY(normalVelocity, slowVelocity)
            .setRotation(180, 180)
            .setRotationalAcceleration(360, 180)
            .setTargetRotationalVelocity(360);           
    }

    private static void loadDimensions(ViewGroup parent){
        if (confettiSize == 0){
            final Resources r = parent.getResources();
            confettiSize = r.getDimensionPixelSize(R.dimen.default_confetti_size);

            slowVelocity = r.getDimensionPixelOffset(R.dimen.default_velocity_slow);
            normalVelocity = r.getDimensionPixelOffset(R.dimen.default_velocity_normal);
            fastVelocity = r.getDimensionPixelOffset(R.dimen.default_velocity_fast);

            explosionRadius = r.getDimensionPixelOffset(R.dimen.default_explosion_radius);
        }
    }


}
