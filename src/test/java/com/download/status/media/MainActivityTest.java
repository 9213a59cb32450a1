/*
 * Checks a first launch on empty storage: both fragments show their empty views, and the activity
 * asks for read access to external storage.
 */
package com.download.status.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsBothScreensAndAsksToReadStorage() {
        start();
        // With nothing on the storage, each screen shows its empty state.
        assertTrue(activity.findViewById(R.id.watch_whatsapp).isShown());
        assertTrue(activity.findViewById(R.id.tv_msg).isShown());
        // The test environment starts without the permission granted, so onCreate is expected to
        // have made exactly this request.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        System.out.println("MainActivity is up, showing " + activity.getString(R.string.no_saved_stories));
    }
}
