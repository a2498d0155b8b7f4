/*
 * Checks the launcher's start-up against the server: which lists it fills, where each home button
 * leads, how a down server is reported, and that ad views finding no ad server leave the screens
 * usable.
 */
package com.taldarel.dailystatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.LauncherActivity;
import com.taldarel.dailystatus.Activity.MainActivity;
import com.taldarel.dailystatus.Activity.MyCreationActivity;
import com.taldarel.dailystatus.Activity.RingtonePackageData.RingtoneActivity;
import com.taldarel.dailystatus.Activity.SpectrumPackagData.SpectrumVideoActivity;
import com.taldarel.dailystatus.Activity.VideoStatusActivity;
import com.taldarel.dailystatus.Model.CategoryDetails;
import com.taldarel.dailystatus.ParticleNew.Activity.ParticleVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** The start, and ads that find no ad server and leave the screens working. */
public class StartTest extends Host {

    /**
     * Joins the names with one space and trims the trailing one; names are kept as the server
     * sends them, e.g. Love, Sad, Good%20Morning give "Love Sad Good%20Morning", and an empty list
     * gives "".
     */
    private static String names(ArrayList<CategoryDetails> list) {
        StringBuilder names = new StringBuilder();
        for (CategoryDetails category : list) {
            names.append(category.getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void launcherLoadsTheListsAndOpensTheHomeScreen() throws Exception {
        MainActivity home = launch();

        // After launch() the launcher's static lists and MainActivity's thumbs (3) and lyrics (2)
        // are filled from the server's replies.
        assertEquals("Love Sad Good%20Morning", names(LauncherActivity.listCategory));
        assertEquals("Hindi Punjabi", names(LauncherActivity.listLanguage));
        assertEquals("Birthday Friendship", names(LauncherActivity.listParticleCategory));
        assertEquals("Romantic Party", names(LauncherActivity.listSpectrumCategory));
        assertEquals("Romantic%20Tunes Funny", names(LauncherActivity.listCategoryRingtone));
        assertEquals("http://127.0.0.1/media/icon_status.png", LauncherActivity.listCategory.get(0).getIcon());
        assertEquals(3, MainActivity.listThumbs.size());
        assertEquals(2, MainActivity.listLyrics.size());

        // Each entry opens its section; the two status makers tell the preview which way it is.
        home.findViewById(R.id.btnVideoStatus).performClick();
        // Each click is checked by popping the next started intent and comparing its class name.
        assertEquals(VideoStatusActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnSpectrum).performClick();
        assertEquals(SpectrumVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The static flag is set by the spectrum button and cleared by the status maker, so the
        // order of these clicks matters to the two asserts.
        assertTrue(MainActivity.intChkedSpectrumLyrical);
        home.findViewById(R.id.btnStatusMaker).performClick();
        assertEquals(ParticleVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MainActivity.intChkedSpectrumLyrical);
        home.findViewById(R.id.btnRingtone).performClick();
        assertEquals(RingtoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsTheServerErrorAndOpensNothing() throws Exception {
        // The server is switched off before the launcher is built; the wait lasts until the dialog
        // is showing and its message view can be found.
        serverUp(false);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.serverError), message.getText().toString());
        // Nothing is started and the launcher does not finish, so it stays on the error.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void adsWithoutAnAdServerLeaveTheScreensWorking() throws Exception {
        launch();
        // The two screens are built directly, after the home screen has been reached.
        VideoStatusActivity videoStatus = Robolectric.buildActivity(VideoStatusActivity.class).setup().get();
        MyCreationActivity myCreation = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // The Facebook SDK answers with onError after about half a second; AdMob never answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Both ad containers stay empty, neither screen finishes, and the video grid still gets
        // its items.
        assertEquals(0, ((ViewGroup) videoStatus.findViewById(R.id.native_banner_ad_container)).getChildCount());
        assertEquals(0, ((ViewGroup) myCreation.findViewById(R.id.nativeAdContainer)).getChildCount());
        assertFalse(videoStatus.isFinishing());
        assertFalse(myCreation.isFinishing());
        RecyclerView grid = videoStatus.findViewById(R.id.rvVideoData);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
    }
}
