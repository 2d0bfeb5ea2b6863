/*
 * Handles a dialog button by opening the system's internal-storage settings in a new task and then
 * dismissing the dialog. Because dismiss comes after startActivity, a failed start is caught and
 * dropped, and the dialog stays open.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lanbetix.formalmansuitframe.MainActivity;

// 버튼 클릭 리스너.
public class StorageSettingsListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    public StorageSettingsListener( MainActivity activity ) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {

        try {
            Intent intent = new Intent( Settings.ACTION_INTERNAL_STORAGE_SETTINGS );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            activity.startActivity( intent );
            dialog.dismiss();
        } catch ( Exception e ) {}

    }

}
