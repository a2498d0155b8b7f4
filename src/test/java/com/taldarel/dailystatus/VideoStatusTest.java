/*
 * Robolectric tests that walk the video status screens the way a user would. Each test starts from
 * launch(), clicks through to a screen, and calls grid() to wait until that screen's RecyclerView
 * has an adapter and has been laid out before reading its cells. The expected titles and the saved
 * bytes come from the data under stubs/contentserver. player() opens the player straight from an
 * intent holding a name and a server media URL, without a grid tap. titles() returns a sorted set,
 * so cell order and the ad cells, which have no title, never affect a comparison.
 */
package com.taldarel.dailystatus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.Adapter.VideoStatusAdapter;
import com.taldarel.dailystatus.Activity.MainActivity;
import com.taldarel.dailystatus.Activity.MyCreationActivity;
import com.taldarel.dailystatus.Activity.VideoStatusActivity;
import com.taldarel.dailystatus.Activity.VideoStatusCreationActivity;
import com.taldarel.dailystatus.Activity.VideoStatusPlayerActivity;
import com.taldarel.dailystatus.CommonData.Methods;
import com.taldarel.dailystatus.Fragment.LanguageVideoFragment;
import com.taldarel.dailystatus.Model.VideoDetails;
import com.taldarel.dailystatus.VidePackgData.CategoryVideoListActivity;
import com.taldarel.dailystatus.VidePackgData.LanguageVideoListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/** Browse the video statuses, play one, save it and play it from My Video Status. */
public class VideoStatusTest extends Host {

    /**
     * The titles the first VideoStatusActivity grid shows, and the trending tab shows again; it is
     * a set because titles() ignores order.
     */
    private static final Set<String> LOVE = Set.of("Love_Forever", "Pyaar_Ka_Rang");

    @Test
    public void categoryVideoTapOpensPlayer() throws Exception {
        // The home button opens VideoStatusActivity, whose starting grid must hold exactly the
        // LOVE videos.
        launch().findViewById(R.id.btnVideoStatus).performClick();
        RecyclerView grid = grid(next(VideoStatusActivity.class));
        assertEquals(LOVE, titles(grid));
        // The title is read before the click so it can be matched against the player's action bar
        // and media path afterwards.
        TextView title = grid.getChildAt(0).findViewById(R.id.tvTitle);
        grid.getChildAt(0).performClick();
        VideoStatusPlayerActivity player = next(VideoStatusPlayerActivity.class);
        assertEquals(title.getText(), player.getSupportActionBar().getTitle());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // For a cell titled Love_Forever the path must be serverUrl + "media/Love_Forever.mp4", so
        // the streamed file is the server's media folder plus the title and .mp4.
        assertEquals(app.getString(R.string.serverUrl) + "media/" + title.getText() + ".mp4", video.getVideoPath());
        // START means the player has started the VideoView, not only given it a path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void savedVideoPlaysFromMyVideoStatus() throws Exception {
        MainActivity home = launch();
        // Opened through player() rather than the grid, so the save downloads the server's
        // Cake_Party.mp4.
        Button save = player("Cake_Party").findViewById(R.id.btnSave);
        save.performClick();
        // The download finishes off the main thread, so the test waits for the button to show the
        // saved text instead of asserting at once.
        idleUntil(() -> save.getText().toString().equals(app.getString(R.string.saved)));
        assertEquals("Saved in My Video Status.", ShadowToast.getTextOfLatestToast());
        File saved = new File(Methods.getDirectory("VideoStatus"), "Cake_Party.mp4");
        // A byte-for-byte comparison with the served file proves the saved copy is whole, not just
        // present.
        assertArrayEquals(Files.readAllBytes(new File("stubs/contentserver/media/Cake_Party.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        // A made video lies under the same root, and belongs to My Creation only.
        assertTrue(new File(Methods.getDirectory("Videos"), "Video_1.mp4").createNewFile());

        // Home, then My Creation, then its video status button leads to the grid of saved videos.
        home.findViewById(R.id.btnMyCreation).performClick();
        next(MyCreationActivity.class).findViewById(R.id.btnVideoStatus).performClick();
        RecyclerView grid = grid(next(VideoStatusCreationActivity.class));
        // Only Cake_Party is listed even though Video_1.mp4 now exists too, so this grid must read
        // the VideoStatus folder alone.
        assertEquals(Set.of("Cake_Party"), titles(grid));
        grid.getChildAt(0).performClick();
        VideoStatusPlayerActivity local = next(VideoStatusPlayerActivity.class);
        // A saved video must play from its local file path, not from the server URL.
        assertEquals(saved.getPath(), shadowOf((VideoView) local.findViewById(R.id.videoView)).getVideoPath());
        // The player hides Save when it plays a local file.
        assertEquals(View.GONE, local.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void bottomBarSwitchesFragments() throws Exception {
        launch().findViewById(R.id.btnVideoStatus).performClick();
        VideoStatusActivity status = next(VideoStatusActivity.class);
        // Wait for the category tab's grid first, so recreated() counts items from a loaded
        // adapter.
        grid(status);
        // Detaching and re-attaching the first fragment must keep its items; this is checked
        // before any tab switch.
        recreated(status);
        // The language tab must replace the fragment in flFragment and change the action bar
        // title.
        status.findViewById(R.id.navLanguage).performClick();
        assertEquals(Set.of("Dil_Se", "Meri_Jaan"), titles(grid(status)));
        assertEquals("Language Video", status.getSupportActionBar().getTitle());
        assertTrue(status.getSupportFragmentManager().findFragmentById(R.id.flFragment) instanceof LanguageVideoFragment);
        // Paging is exercised on the grid of the rebuilt view, so loading more must still work
        // after the view is made again.
        loadMore(recreated(status));
        status.findViewById(R.id.navTrending).performClick();
        assertEquals(LOVE, titles(grid(status)));
        assertEquals("Trending Video", status.getSupportActionBar().getTitle());
        loadMore(recreated(status));
        status.findViewById(R.id.navCategory).performClick();
        // The category tab comes last, so switching back to it and paging there are covered too.
        loadMore(grid(status));
    }

    /** The shown fragment's view made again, the fragment kept (detached and attached): the same grid. */
    private static RecyclerView recreated(VideoStatusActivity status) throws InterruptedException {
        // The count is taken before the detach; the assertion below fails if rebuilding the view
        // drops items or reloads a different number.
        int count = grid(status).getAdapter().getItemCount();
        FragmentManager fragments = status.getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(R.id.flFragment);
        // commitNow runs each transaction at once, so the view is torn down before the attach
        // builds it again.
        fragments.beginTransaction().detach(shown).commitNow();
        fragments.beginTransaction().attach(shown).commitNow();
        // grid() looks rvVideoData up again because the old RecyclerView went away with the
        // detached view.
        RecyclerView grid = grid(status);
        assertEquals(count, grid.getAdapter().getItemCount());
        return grid;
    }

    /** Every saved video gets a cell beside the ad slots, and a recycled cell shows its lyrics again. */
    @Test
    public void everyVideoHasACellAndRecycledCellsShowLyrics() throws Exception {
        MainActivity home = launch();
        Set<String> saved = new TreeSet<>();
        // Seven empty files, v0.mp4 to v6.mp4, go into the VideoStatus folder the creation grid
        // reads.
        for (int i = 0; i < 7; i++) {
            saved.add("v" + i);
            assertTrue(new File(Methods.getDirectory("VideoStatus"), "v" + i + ".mp4").createNewFile());
        }
        home.findViewById(R.id.btnMyCreation).performClick();
        next(MyCreationActivity.class).findViewById(R.id.btnVideoStatus).performClick();
        RecyclerView grid = grid(next(VideoStatusCreationActivity.class));
        Set<String> shown = new TreeSet<>();
        // Each position is bound through cell() rather than read from attached children, so cells
        // off screen are checked too. View type 0 marks a video; other types are skipped.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (grid.getAdapter().getItemViewType(i) == 0) {
                shown.add(((TextView) cell(grid.getAdapter(), grid, i).itemView.findViewById(R.id.tvTitle)).getText().toString());
            }
        }
        // Equal sets prove that no saved video is lost where ad slots are inserted.
        assertEquals(saved, shown);
        // Position 7 is read as the last cell, so it must bind as a video with an llMain to click.
        View last = cell(grid.getAdapter(), grid, 7).itemView;
        last.findViewById(R.id.llMain).performClick();
        // The player's name extra must equal the clicked cell's title.
        assertEquals(((TextView) last.findViewById(R.id.tvTitle)).getText().toString(),
                next(VideoStatusPlayerActivity.class).getIntent().getStringExtra("name"));

        // Two hand-built videos named Dil_Se, one with a server URL and one with a local path, are
        // used to test rebinding.
        ArrayList<VideoDetails> videos = new ArrayList<>();
        for (String url : new String[]{"http://127.0.0.1/media/Dil_Se.mp4", "/sdcard/v0.mp4"}) {
            VideoDetails video = new VideoDetails();
            video.setName("Dil_Se");
            video.setVideoUrl(url);
            videos.add(video);
        }
        VideoStatusAdapter adapter = new VideoStatusAdapter(home, videos, null);
        // A holder made for position 1, the local file, shows no lyrics icon. Binding that same
        // holder to position 0, the server video, must show the icon and text again, so binding
        // has to set their visibility in both directions.
        RecyclerView.ViewHolder recycled = cell(adapter, grid, 1);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.imgLyrics).getVisibility());
        adapter.bindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.imgLyrics).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.tvLyrics).getVisibility());
    }

    @Test
    public void gridAdSlotsLoadMoreAndScrollToTop() throws Exception {
        launch().findViewById(R.id.btnVideoStatus).performClick();
        VideoStatusActivity status = next(VideoStatusActivity.class);
        // Wait for the category grid so rvCategory has holders; its position 1 is expected to be
        // the Sad category.
        grid(status);
        ((RecyclerView) status.findViewById(R.id.rvCategory)).findViewHolderForAdapterPosition(1).itemView.performClick();
        CategoryVideoListActivity sad = next(CategoryVideoListActivity.class);
        assertEquals("Sad", sad.getSupportActionBar().getTitle());
        RecyclerView grid = grid(sad);
        assertEquals(Set.of("Alone_Night", "Broken_Heart"), titles(grid));

        // Reaching the end loads more, until there are two ad slots.
        while (grid.getAdapter().getItemCount() < 14) {
            loadMore(grid);
        }
        // Position 6 is scrolled into view and the looper runs briefly, so its holder is laid out
        // before it is looked up.
        grid.scrollToPosition(6);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 6 is the first ad slot. It has tvLabel and spans the full grid width, while
        // position 5, a video, is half as wide.
        View ad = grid.findViewHolderForAdapterPosition(6).itemView;
        assertNotNull(ad.findViewById(R.id.tvLabel));
        assertEquals(grid.getWidth(), ad.getWidth());
        // The delta of 1 allows for the width being split into whole pixels.
        assertEquals(grid.getWidth() / 2, grid.findViewHolderForAdapterPosition(5).itemView.getWidth(), 1);
        // After scrolling down, the back-to-top button is shown.
        assertEquals(View.VISIBLE, sad.findViewById(R.id.imgTop).getVisibility());
        // A span size of 8 is a full row, so the loop checks that view type 1, and only it, takes
        // the full width.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            assertEquals("position " + i, grid.getAdapter().getItemViewType(i) == 1, spans.getSpanSize(i) == 8);
        }
        // The last of the 14 items is the second ad slot. With slots at 6 and 13, each follows six
        // videos: 12 videos plus 2 slots.
        assertEquals(1, grid.getAdapter().getItemViewType(13));

        sad.findViewById(R.id.imgTop).performClick();
        // Two seconds lets the scroll to the top finish before the first fully visible position is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((GridLayoutManager) grid.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        // Back at the top, the button hides again.
        assertEquals(View.GONE, sad.findViewById(R.id.imgTop).getVisibility());
    }

    @Test
    public void languageListOfflineAndSaveWithServerDown() throws Exception {
        launch();
        Intent intent = new Intent(app, LanguageVideoListActivity.class).putExtra("category", "Hindi");
        // Built directly with a category extra instead of through a tap, so the action bar title
        // must come from that extra.
        LanguageVideoListActivity hindi = Robolectric.buildActivity(LanguageVideoListActivity.class, intent).setup().get();
        assertEquals("Hindi", hindi.getSupportActionBar().getTitle());
        RecyclerView grid = grid(hindi);
        assertEquals(Set.of("Dil_Se", "Meri_Jaan"), titles(grid));

        // A null active network makes the app see no connection. The tap must then start no
        // activity and show the no-internet dialog instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.noInternet), message.getText().toString());

        // With the server marked down, saving Dil_Se must fail.
        serverUp(false);
        Button save = player("Dil_Se").findViewById(R.id.btnSave);
        save.performClick();
        // The button coming back enabled is the sign that the failed download has finished.
        idleUntil(() -> save.isEnabled());
        assertEquals("Download failed, please try again.", ShadowToast.getTextOfLatestToast());
        // The label returns to Save so the user can try again.
        assertEquals(app.getString(R.string.save), save.getText().toString());
        // No Dil_Se.mp4 remains, so a failed download leaves no file under the video's name.
        assertFalse(new File(Methods.getDirectory("VideoStatus"), "Dil_Se.mp4").exists());
    }

    /** The player as a grid tap opens it for that video of the content server. */
    private AppCompatActivity player(String name) {
        // These are the same extras a grid tap sends: the name, and the URL serverUrl + "media/" +
        // name + ".mp4".
        Intent intent = new Intent(app, VideoStatusPlayerActivity.class).putExtra("name", name)
                .putExtra("videoUrl", app.getString(R.string.serverUrl) + "media/" + name + ".mp4");
        return Robolectric.buildActivity(VideoStatusPlayerActivity.class, intent).setup().get();
    }

    /** The screen's video grid, once its videos are loaded and laid out. */
    private static RecyclerView grid(Activity screen) throws InterruptedException {
        // First idle so pending main-thread work runs, then wait for the adapter, which appears
        // once the videos are loaded, then allow 100 ms of layout so children exist.
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = screen.findViewById(R.id.rvVideoData);
        idleUntil(() -> grid.getAdapter() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid;
    }

    /** The titles the grid shows. */
    private static Set<String> titles(RecyclerView grid) {
        Set<String> titles = new TreeSet<>();
        // Only attached children are read, so cells scrolled out of view are not listed; ad cells
        // have no tvTitle and the null check skips them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
