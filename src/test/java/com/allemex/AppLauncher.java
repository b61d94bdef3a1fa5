package com.allemex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.allemex.ui.layout.ContentLayout;
import com.allemex.ui.layout.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, against the station stand-in: the main screen,
 * or the activity named by -Dactivity (LastSongs, Player). It prints the screen's visible text and
 * writes target/screenshot.png. Run by name (see README); mvn test does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Null when -Dstation.data is not given; prepare then uses the default folder.
        AppHost.prepare(System.getProperty("station.data"));
        String name = System.getProperty("activity", "com.allemex.ui.container.MainContainer");
        // A bare name such as Player becomes com.wellevel.generic.app.Player.
        if (!name.contains(".")) {
            name = "com.wellevel.generic.app." + name;
        }
        // setup takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        if (name.endsWith("MainContainer")) {
            // the loading screen runs its animation to its end, and the Listen tab shows
            AppHost.runUntil(activity, () -> AppHost.find(root, LoadingLayout.class).isEmpty()
                    && !AppHost.find(root, ContentLayout.class).isEmpty());
        }
        // One more second of app time lets posted work settle before the text is read.
        AppHost.runFor(activity, 1000);

        System.out.println("Screen of " + name + ": " + AppHost.visibleText(activity));
        // The root must be laid out by now, or createBitmap fails on a zero size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory; the target folder must already exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
