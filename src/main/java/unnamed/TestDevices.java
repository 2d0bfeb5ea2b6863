package unnamed;

import com.google.android.gms.ads.AdRequest;

/**
 * Device ids AdManager registers as ad test devices.
 */
public class TestDevices {

    /**
     * Only the emulator is listed; add a device's id here to get test ads on hardware.
     */
    public static final String[] ids = {AdRequest.DEVICE_ID_EMULATOR};
}
