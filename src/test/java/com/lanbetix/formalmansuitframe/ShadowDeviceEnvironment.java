package com.lanbetix.formalmansuitframe;

import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host setting, not app code: makes Robolectric's storage behave as a device's, where a public
 * directory such as Pictures is a folder of the external storage directory (Robolectric 4.18.1 gives
 * the two different roots). Named by shadows= in robolectric.properties.
 */
@Implements(Environment.class)
public class ShadowDeviceEnvironment extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        // Appends the type to the external storage root, e.g. Pictures becomes
        // <external>/Pictures.
        return new File(getExternalStorageDirectory(), type);
    }
}
