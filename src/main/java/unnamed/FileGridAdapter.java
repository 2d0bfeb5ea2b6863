/*
 * Adapts a saved file's path and name, taken from two arrays at the same index, to one grid row.
 * getCount uses the length of the path array, so the names array must be at least as long for
 * getItem to work. ImageLoader fills each row's image from its path.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetix.formalmansuitframe.R;

/**
 * Mycreation's grid: one image per file path (the names array runs parallel to it).
 */
public class FileGridAdapter extends BaseAdapter {
    private Activity activity;
    private String[] filePaths;
    private String[] fileNames;

    public FileGridAdapter(Activity activity, String[] filePaths, String[] fileNames) {
        this.activity = activity;
        this.filePaths = filePaths;
        this.fileNames = fileNames;
    }

    @Override
    public int getCount() {
        return filePaths.length;
    }

    @Override
    public Object getItem(int position) {
        return fileNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is passed in.
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.list_gallary, parent, false);
        }
        ImageView imageView = (ImageView) row.findViewById(R.id.imgSaved);
        // The load runs on every bind, including recycled rows, so the row shows the file at its
        // current position.
        ImageLoader
                .with(activity)
                .load(filePaths[position])
                .into(imageView);
        return row;
    }
}
