/*
 * Finds the launcher activity through the package manager rather than by name and starts it with
 * its launch intent. It checks the title, the spinner's ten entries and the first entry, then taps
 * Go and opens the AK 47 screen. NATIVE graphics mode makes view.draw produce real pixels, so the
 * PNGs written to target/screenshots show both screens. The server process runs for the class, so
 * requests made at start reach it.
 */
package com.ixmedor.gunshooter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: opens the manifest's launcher activity with the vendor server stand-in running
 * and writes screenshots of it and of the first gun's screen to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshotTest {
    @BeforeClass
    public static void startServer() throws Exception {
        VendorServerProcess.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        VendorServerProcess.stop();
    }

    @Test
    public void launcherOpensSelection() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The activity class is looked up by the name in the launch intent, so the test follows
        // whichever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixmedor.gunshooter");
        AppCompatActivity selection = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals("Gun Shooter", selection.getSupportActionBar().getTitle().toString());
        Spinner guns = selection.findViewById(R.id.Spinner1);
        // The selected row's R.id.company text view shows the first spinner entry, "AK 47".
        assertEquals(10, guns.getAdapter().getCount());
        assertEquals("AK 47", ((TextView) guns.getSelectedView().findViewById(R.id.company)).getText().toString());
        screenshot(selection, "selection");

        selection.findViewById(R.id.bGo).performClick();
        Activity gun = Robolectric.buildActivity(Ak47.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        screenshot(gun, "ak47");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Idling first lets pending layout and posted work finish, so the decor view has its final
        // size before it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size in pixels; PNG is lossless, so the quality
        // value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs creates any missing directories, and its result is ignored, so a directory that
        // already exists is fine.
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
