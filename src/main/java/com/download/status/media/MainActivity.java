/*
 * Launcher activity whose layout holds the status videos and saved stories fragments. On create it
 * sets that layout and asks for read access to external storage whenever that access is not yet
 * granted.
 */
package com.download.status.media;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * The launcher screen: its layout holds the status videos and the saved stories fragments.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both fragments rescan on resume, so they list the files once the user allows reading.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The check runs on every create, so a refused request is asked again each time the
            // activity is recreated.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }
}
