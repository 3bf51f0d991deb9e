/*
 * Starts the main screen over two status images of different ages and checks the toolbar title,
 * the three tab titles, that the first tab lists both images, and that the top row's save button
 * copies the newer one into the app folder.
 */
package cyralin.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.File;

import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsTitleTabsAndTheStatusImagesNewestFirst() throws Exception {
        // Modified times 1,000,000 and 2,000,000 ms make new.png the newer, so a newest-first list
        // puts it at position 0.
        image(statusDir, "old.png", 1_000_000L);
        image(statusDir, "new.png", 2_000_000L);

        MainActivity activity = startMain();

        assertEquals("Status Downloader", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Images", "Videos", "Saved"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first row is the newest image: saving it copies new.png.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save_image).performClick();
        assertTrue(new File(appDir, "new.png").exists());
        // old.png being absent shows that only the tapped row's file was copied.
        assertFalse(new File(appDir, "old.png").exists());
    }
}
