/*
 * Launches MainActivity as the launcher would. If it starts another screen, such as login when no
 * one is logged in, that one intent is followed. The screen that shows is drawn into
 * target/screen.png. It starts the backend itself because it does not extend JobBase.
 */
package com.jaldanex.findwag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does, with the backend stand-in up, and saves the screen that shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Backend.start();
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            // The started intent names its class only as a string, hence the unchecked cast.
            Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(screen, next).setup().get();
        }
        View decor = shown.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels. The bitmap takes the laid-out size
        // of the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + shown.getClass().getSimpleName() + ": " + png.getAbsolutePath());
    }
}
