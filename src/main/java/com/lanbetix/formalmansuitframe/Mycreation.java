/*
 * Lists the files of a fixed folder on external storage in a grid, and opens ImageViewerActivity
 * when one is tapped. The viewer gets both full arrays and the tapped position rather than one
 * path. The folder is created if missing; with no mounted storage a toast is shown and the grid is
 * empty.
 */
package com.lanbetix.formalmansuitframe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;

import unnamed.BaseActivity;
import unnamed.FileGridAdapter;
import unnamed.ImageViewerActivity;

public class Mycreation extends BaseActivity
{
    GridView galleryGrid;
    FileGridAdapter fileAdapter;
    File storageDir;
    private File[] files;
    private String[] filePaths = new String[0];
    /**
     * Start as empty arrays, so the adapter and the viewer get non-null arrays even when storage
     * is unavailable.
     */
    private String[] fileNames = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);

        // storageDir is set only when external storage is mounted; otherwise the grid stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        else {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            storageDir = new File(externalStorageDir + File.separator + "SDImageTutorial");
            // The return value is not checked; if the folder cannot be made, isDirectory below is
            // false and the arrays stay empty.
            storageDir.mkdirs();
        }
        if (storageDir != null && storageDir.isDirectory()) {
            // Both arrays follow listFiles order, so one index names the same file in each. A
            // folder that cannot be listed gives none.
            files = storageDir.listFiles();
            if (files == null) files = new File[0];
            filePaths = new String[files.length];
            fileNames = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                filePaths[i] = files[i].getAbsolutePath();
                fileNames[i] = files[i].getName();
            }
        }


        galleryGrid = (GridView) findViewById(R.id.gridview);

        fileAdapter = new FileGridAdapter(this, filePaths, fileNames);
        galleryGrid.setAdapter(fileAdapter);

        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Mycreation.this, ImageViewerActivity.class);
                // Both arrays are passed whole, so the viewer can page through every file starting
                // at the tapped position.
                intent.putExtra("filepath", filePaths);
                intent.putExtra("filename", fileNames);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }
}
