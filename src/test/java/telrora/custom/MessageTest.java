/*
 * Asserts that Message.Start, given the Robolectric application, shows exactly three long toasts,
 * the last carrying the credit text.
 */
package telrora.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void startShowsTheCreditInThreeLongToasts() {
        Application app = RuntimeEnvironment.getApplication();
        Message.Start(app);

        // Counts every toast shown since the test began, so any extra toast fails here.
        assertEquals(3, ShadowToast.shownToastCount());
        for (Toast toast : shadowOf(app).getShownToasts()) {
            assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        }
        // Only the latest toast's text is compared; the first two go unchecked.
        assertEquals("Modded by jdoe // mods.example", ShadowToast.getTextOfLatestToast());
    }
}
