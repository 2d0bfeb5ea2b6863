/*
 * Base activity with one helper that returns to MainActivity and clears the activities above it,
 * unless it is called from MainActivity2.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.lanbetix.formalmansuitframe.MainActivity;
import com.lanbetix.formalmansuitframe.MainActivity2;

public class BaseActivity extends Activity {

    protected final void navigateToMainActivity() {
        // The check is an exact class match, so a subclass of MainActivity2 still navigates, while
        // MainActivity2 itself does nothing.
        if (this. getClass() != MainActivity2.class) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

}
