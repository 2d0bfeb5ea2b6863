// Stand-in for the image-loading library's request options: here only a transformation applied
// to the loaded bitmap (a Picasso Transformation).
package unnamed;

import com.squareup.picasso.Transformation;

public final class ImageOptions {

    final Transformation transformation;

    private ImageOptions(Transformation transformation) {
        this.transformation = transformation;
    }

    public static ImageOptions forTransformation(Transformation transformation) {
        return new ImageOptions(transformation);
    }
}
