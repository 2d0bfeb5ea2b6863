/*
 * Shows one saved image full screen with its name. The launching intent must carry an int position
 * and two parallel string arrays, filepath and filename, both longer than position.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetix.formalmansuitframe.R;

public class ImageViewerActivity extends Activity {
    TextView titleView;
    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image);
        Intent i = getIntent();
        int position = i.getExtras().getInt("position");
        String[] filePath = i.getStringArrayExtra("filepath");
        String[] fileName = i.getStringArrayExtra("filename");

        titleView = (TextView) findViewById(R.id.imagetext);
        titleView.setText(fileName[position]);
        imageView = (ImageView) findViewById(R.id.full_image_view);
        // decodeFile reads the whole file at full size. It returns null when it cannot decode the
        // file, which leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath[position]);
        imageView.setImageBitmap(bitmap);
    }

}
