package unnamed;

import java.util.Random;

/**
 * The caller owns the Random and may share it across calls to create.
 */
public interface ParticleFactory {
    /**
     * Creates one Particle using the given Random.
     */
    Particle create(Random random);
}
