package com.ixlefen.music_player01;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: mvn -q test -Dtest=StartApp -Dmusic=DIR starts the app on the audio files of DIR,
 * taps row -Dtap=ROW of the songs list if given, prints the home screen's visible views and writes its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music", "");
        Activity activity = Host.start(music.isEmpty() ? null : new File(music)).get();
        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            // -Dtap=ROW: the user taps that row of the songs list first.
            ((ListView) activity.findViewById(R.id.grid)).performItemClick(null, Integer.parseInt(tap), 0);
            Host.settle();
        }
        View root = activity.getWindow().getDecorView();
        List<String> lines = new ArrayList<>();
        Host.print(root, "", lines);
        for (String line : lines) {
            System.out.println(line);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
