package com.download.status.media;

import android.os.Environment;

/**
 * Values shared by the screens.
 */
public class Share {

    /**
     * The app's own folder of saved stories on external storage, e.g.
     * "/storage/emulated/0/StatusMedia/".
     */
    public static String DataToSave = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StatusMedia/";
}
