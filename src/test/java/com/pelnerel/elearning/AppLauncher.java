/*
 * Starts MainActivity under Robolectric with native graphics on the server set up by
 * ServerTestBase. It lays out the window at a fixed 1080 by 1920 size, renders it into a bitmap
 * and writes that bitmap as a PNG. It then prints the server URL and where the image went.
 */
package com.pelnerel.elearning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the server stand-in with its sample data, MainActivity launched against it, and a
 * screenshot of the sign-in screen in target/sign-in.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends ServerTestBase {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Measure and layout are done explicitly, at exact sizes that match the bitmap, so the
        // drawing covers the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File out = new File("target/sign-in.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("App started against " + server.url() + "; sign-in screen saved to " + out.getAbsolutePath());
    }
}
