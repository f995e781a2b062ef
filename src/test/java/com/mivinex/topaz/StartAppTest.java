package com.mivinex.topaz;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mivinex.topaz.ui.main.MainActivityArrangify;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: the launcher with no saved login shows the start pager; prints its texts and a picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void launcherShowsTheStartPager() throws Exception {
        MainActivityArrangify activity = Robolectric.buildActivity(MainActivityArrangify.class).setup().get();
        // The pager may not be in the layout when setup returns, so the test waits for it before
        // reading it.
        waitFor(() -> activity.findViewById(R.id.horizontalViewPager) != null);
        ViewPager pager = activity.findViewById(R.id.horizontalViewPager);
        // More than one page shows it is the start pager and not a single screen.
        assertTrue(pager.getAdapter().getCount() > 1);

        View root = activity.getWindow().getDecorView();
        List<String> texts = visibleTexts(root);
        System.out.println("On the screen: " + texts);
        // Bitmap.createBitmap throws on a width or height of 0, which a root that has not been
        // laid out reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails when the
        // target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
