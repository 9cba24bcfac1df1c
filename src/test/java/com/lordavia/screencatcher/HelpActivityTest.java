/*
 * Checks under Robolectric that the help screen shows the save folder from DirectoryPaths in its
 * path text view and titles its action bar "Help".
 */
package com.lordavia.screencatcher;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Before
    public void setUp() {
        // Storage is set up before the activity is built, because the shown path comes from
        // DirectoryPaths.
        TestStorage.use();
    }

    @Test
    public void showsSaveFolderUnderHelpTitle() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(DirectoryPaths.SAVE_PATH, ((TextView) help.findViewById(R.id.tv_file_path)).getText().toString());
        assertEquals("Help", help.getSupportActionBar().getTitle().toString());
    }
}
