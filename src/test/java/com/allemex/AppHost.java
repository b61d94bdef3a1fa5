package com.allemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allemex.media.PlayerService;
import com.allemex.media.RadioPlayer;
import com.allemex.ui.container.MainContainerCommon;
import com.allemex.ui.util.AppHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import radiohost.StationServer;

/**
 * Does for the app only what the Android system would: the device's media player, the services
 * the app asks for, the main looper and the drawing of frames. The station back end is the
 * stand-in server.
 */
public final class AppHost {
    /**
     * Relative to the working directory.
     */
    private static final String DEFAULT_DATA = "stubs/station/data";
    private static ServiceController<PlayerService> sService;

    private AppHost() {
    }

    /**
     * Starts the stand-in on the given data folder and forgets the singletons of an earlier test.
     */
    public static void prepare(String dataFolder) throws Exception {
        // The property is set before start so that the server reads this folder.
        System.setProperty(StationServer.DATA_PROPERTY, dataFolder == null ? DEFAULT_DATA : dataFolder);
        StationServer.start();
        // Static fields are cleared so that each test builds its own instances.
        reset(RadioPlayer.class, "sInstance");
        reset(AppHandler.class, "sInstance");
        reset(MainContainerCommon.class, "sSelectedRadioStation");
        reset(AppHandler.class, "sSelectedRadioStation");
        sService = null;
        // Every data source reports a duration of 3600000 ms, one hour, and finishes preparing 200
        // ms into the looper clock.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 200));
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper in 16 ms frames, drawing each, and starts or stops the services the app
     * asked for, until the condition holds.
     */
    public static void runUntil(Activity activity, BooleanSupplier condition) {
        // This is wall time, not looper time. Each frame moves the looper 16 ms, so 20 s of real
        // time can be much more app time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen shows: " + visibleText(activity));
            }
            frame(activity);
            try {
                // Gives worker threads time to reply.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One more frame, so the state that met the condition is drawn.
        frame(activity);
    }

    /**
     * Runs the main looper for the given time of the app's clock.
     */
    public static void runFor(Activity activity, long millis) {
        // Waits no real time, so replies from worker threads may not arrive; the frame is drawn
        // once, at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        frame(activity);
    }

    /**
     * Waits, on the test's thread, up to ten seconds for worker threads to bring the list to the
     * given size, then 200 ms more for any late extra entry.
     */
    public static void waitForSize(List<?> events, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // This sleep runs even when the size is reached, and a time-out does not fail, so the
        // caller asserts the count.
        Thread.sleep(200);
    }

    /**
     * Copies the stand-in's data to a folder of the test's own, which it may change.
     */
    public static String copyOfData(File folder) throws IOException {
        Path from = Paths.get(DEFAULT_DATA);
        try (Stream<Path> files = Files.walk(from)) {
            // The walk lists a folder before its files, so each parent exists before a copy into
            // it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = folder.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return folder.getPath();
    }

    /**
     * The stream URL the app's player was given.
     */
    public static String playerPath() throws Exception {
        // Read by reflection, so it depends on the field name mPath in the player's class or a
        // superclass.
        return (String) field(RadioPlayer.getPlayer().getMediaPlayer(), "mPath");
    }

    /**
     * The platform player, the device, under the app's player.
     */
    public static MediaPlayer platformPlayer() throws Exception {
        return (MediaPlayer) field(RadioPlayer.getPlayer().getMediaPlayer(), "mMediaPlayer");
    }

    public static Object field(Object owner, String name) throws Exception {
        // Walks up the class chain, because getDeclaredField sees only a class's own fields.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void touch(View view, int action) {
        // A touch at (1,1) with down and event times of 0; the event is not recycled.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static void frame(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        // Each frame takes at most one start and one stop; further intents are handled over the
        // following frames.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            sService = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        // A stop with no running service is dropped.
        if (stopped != null && sService != null) {
            sService.destroy();
            sService = null;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View root = activity.getWindow().getDecorView();
        // Before layout the size is zero, and createBitmap would throw.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(frame));
        }
    }

    public static String visibleText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    public static String visibleText(View view) {
        List<String> texts = new ArrayList<String>();
        collectText(view, texts);
        return String.join(" | ", texts);
    }

    private static void collectText(View view, List<String> texts) {
        // An invisible or gone view is skipped along with everything below it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The views of a type under the given view, in drawing order.
     */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first, with the parent listed before its children.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
