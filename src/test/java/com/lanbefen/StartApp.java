/*
 * Builds splashActivity and idles the main looper five seconds so its delayed start fires. It then
 * reads the next started Intent and builds that activity class by reflection with the same Intent.
 * Finally it draws the resulting window's decor view into an ARGB bitmap, which native graphics
 * mode renders as real pixels.
 */
package com.lanbefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanbefen.splash.splashActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: Robolectric, the app's host here, launches splashActivity as a phone's
 * launcher would, runs it through its splash time, shows the screen it goes to and saves that
 * screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
        // a first launch asks for the language: the person answers English
        AlertDialog languageDialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns null when no dialog was shown, and in that case the answer
        // is skipped.
        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Five seconds must cover the splash delay; if the splash needs longer, next is null and
        // the run fails at getComponent.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View root = screen.getWindow().getDecorView();
        // A decor view with zero width or height makes createBitmap throw, so this needs a
        // laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getClass().getName() + "; its screen is in target/screen.png");
    }
}
