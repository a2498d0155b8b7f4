package com.taldarel.dailystatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.taldarel.dailystatus.Activity.MainActivity;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, which Android does on a device: runs the content server's stand-in where the
 * app's setting points, starts the launcher from the manifest, builds each activity the app
 * starts and runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    /** Held where every Robolectric sandbox sees it: each sandbox loads its own copy of this class. */
    private static final String SERVER = "dailystatus.contentserver";
    /**
     * The Robolectric application the app runs in for each test.
     */
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device's media player: every source plays for two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Each test starts with the server running; a test may stop it to try the offline paths.
        serverUp(true);
    }

    /** Starts or stops the content server's stand-in on the port of the app's server setting. */
    protected void serverUp(boolean up) throws Exception {
        // The server outlives each test's sandbox, so a running one is reused.
        Object running = System.getProperties().get(SERVER);
        if (up && running == null) {
            // A URL without a port gives -1, which means HTTP's default, 80.
            int port = URI.create(app.getString(R.string.serverUrl)).getPort();
            ContentServer server = new ContentServer(new File("stubs/contentserver"), port < 0 ? 80 : port);
            server.start();
            // Kept as AutoCloseable, a JDK type that every sandbox shares; a cast to another
            // sandbox's ContentServer would fail.
            System.getProperties().put(SERVER, (AutoCloseable) server::stop);
        } else if (!up && running != null) {
            ((AutoCloseable) running).close();
            // Removed so the next serverUp(true) starts a new one.
            System.getProperties().remove(SERVER);
        }
    }

    /** Starts the app as its launcher icon does and returns the home screen once it opens. */
    protected MainActivity launch() throws Exception {
        // The launcher named in the manifest, not a class fixed here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, intent).setup();
        // The launcher moves on only after replies from other threads, so wait until it starts
        // something.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    /** Builds the activity the app started last, as Android would, after checking its class. */
    protected <T extends Activity> T next(Class<T> cls) {
        // Takes the intent off the queue, so each started activity is built only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, as a device would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Scrolls to the end of a laid-out list, which loads more, and checks the adapter hears of all the rows added. */
    protected static void loadMore(RecyclerView rv) {
        List<int[]> inserted = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[]{start, count});
            }
        };
        rv.getAdapter().registerAdapterDataObserver(observer);
        int count = rv.getAdapter().getItemCount();
        // Scrolling to the last row is what asks for more.
        rv.scrollToPosition(count - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.getAdapter().unregisterAdapterDataObserver(observer);
        // Exactly one insert of all the new rows at the end: 20 rows growing to 30 give {20, 10}.
        assertEquals(1, inserted.size());
        assertArrayEquals(new int[]{count, rv.getAdapter().getItemCount() - count}, inserted.get(0));
    }

    /** A cell of the adapter, bound at that position. */
    @SuppressWarnings("unchecked")
    protected static RecyclerView.ViewHolder cell(RecyclerView.Adapter adapter, RecyclerView parent, int position) {
        // Made apart from the list, so it can be bound even when off screen.
        RecyclerView.ViewHolder cell = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(cell, position);
        return cell;
    }

    /** Runs the main looper until done holds; server replies and downloads come from other threads. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 turns of 20 ms: about ten seconds before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
