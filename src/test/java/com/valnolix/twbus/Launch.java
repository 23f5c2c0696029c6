/*
 * Opens the main screen with the data server running and lets background replies settle. It then
 * prints the visible text of the view tree and saves a screenshot, with any showing dialog drawn
 * centred over a dimmed screen.
 */
package com.valnolix.twbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.DataServer;

/**
 * Starts the app as a user would, in its host (Robolectric), with the data-server stand-in running:
 * prints what the main screen shows and saves it as target/main-screen.png. Not one of the tests;
 * the README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void mainScreen() throws Exception {
        DataServer.start();
        TWBusActivity activity = Robolectric.buildActivity(TWBusActivity.class).setup().get();
        // 100 rounds of idling with 20 ms sleeps give about 2 s for replies from background
        // threads to be posted and handled on the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is drawn only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            View window = dialog.getWindow().getDecorView();
            print(window);
            canvas.drawColor(0x99000000);
            // Centring example: a 1080-wide screen and a 900-wide dialog shift the dialog right by
            // 90.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The target directory must exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    static void print(View view) {
        // An invisible view is skipped along with all its children, and text is printed
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
