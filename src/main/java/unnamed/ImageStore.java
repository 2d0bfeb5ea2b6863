package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The saved images My Work shows: one list of absolute paths, shared with the full-screen viewer.
 */
public class ImageStore {

    /**
     * Shared by every caller. collectImages only appends, so calling it twice for one folder lists
     * its files twice.
     */
    public static ArrayList<String> images = new ArrayList<>();

    /**
     * Adds the image files (jpg, jpeg, png) of the folder, in name order; a missing folder adds
     * nothing.
     */
    public static void collectImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            // Lowercased so the extension check ignores case, and "PHOTO.JPG" matches.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                images.add(file.getAbsolutePath());
            }
        }
    }
}
