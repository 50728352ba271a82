package com.elrinor;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.elrinor.activities.RoutesActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, run by the README's start command and not by the tests: launches the launcher under
 * Robolectric against the content server stand-in, lets the app run, prints the routes that the
 * screen lists and writes the screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        RoutesActivity activity = Robolectric.setupActivity(RoutesActivity.class);
        final ListView list = (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
        until(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            Cursor route = (Cursor) list.getItemAtPosition(i);
            System.out.println("Route: " + route.getString(route.getColumnIndex("name")));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("Screen: target/start.png");
    }
}
