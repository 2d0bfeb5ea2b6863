package unnamed;

import java.util.Random;

public interface AnimationFactory {
    /**
     * Creates one FlingAnimation using the given Random.
     */
    FlingAnimation create(Random random);
}
