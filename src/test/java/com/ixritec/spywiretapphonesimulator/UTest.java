/*
 * Exercises the U helpers on real views: summed layout offsets, screenshots with and without
 * chosen children, and saving a bitmap to the gallery. Screenshot tests share a 100×80 blue frame
 * with a red 50×50 child at its top-left. Native graphics mode makes drawing real, so pixel colors
 * can be checked.
 */
package com.ixritec.spywiretapphonesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A view that paints itself red in onDraw, which setWillNotDraw(true) skips. */
    private static class RedView extends View {
        RedView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    /**
     * The frame is measured and laid out exactly because an unlaid view has zero size and is not
     * captured.
     */
    private FrameLayout laidOutFrameWithRedChild(int childId) {
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.BLUE);
        RedView child = new RedView(activity);
        child.setId(childId);
        frame.addView(child, new FrameLayout.LayoutParams(50, 50));
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 80);
        return frame;
    }

    @Test
    public void relativeOffsetsAddUpTheChain() {
        FrameLayout root = new FrameLayout(activity);
        root.setId(1);
        FrameLayout middle = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(middle);
        middle.addView(view);
        middle.layout(20, 5, 90, 90);
        view.layout(10, 7, 30, 30);
        // Offsets are summed up to the ancestor with id 1: view left 10 plus middle left 20 gives
        // 30, and top 7 plus 5 gives 12.
        assertEquals(30, U.layout.getRelativeLeft(view, 1));
        assertEquals(12, U.layout.getRelativeTop(view, 1));
        assertEquals(20, U.layout.getRelativeLeft(middle, 1));
    }

    @Test
    public void screenShotDrawsTheLaidOutView() {
        Bitmap shot = U.screenshot.takeViewScreenShot(laidOutFrameWithRedChild(7));
        assertEquals(100, shot.getWidth());
        assertEquals(80, shot.getHeight());
        // (10,10) falls inside the red child and (90,70) lies outside it, where the blue
        // background shows.
        assertEquals(Color.RED, shot.getPixel(10, 10));
        assertEquals(Color.BLUE, shot.getPixel(90, 70));
        assertNull(U.screenshot.takeViewScreenShot(null));
        // Null gives null, and so does a view that was never laid out and has zero width and
        // height.
        assertNull(U.screenshot.takeViewScreenShot(new View(activity)));
    }

    @Test
    public void screenShotWithoutElementsLeavesThemUndrawnAndScales() {
        FrameLayout frame = laidOutFrameWithRedChild(7);
        Bitmap shot = U.screenshot.takeScreenShotWithoutElements(frame, new Integer[]{7});
        // With child 7 left undrawn, the pixel at (10,10) shows the frame's blue.
        assertEquals(Color.BLUE, shot.getPixel(10, 10));
        // The child's willNotDraw flag is restored after the capture.
        assertFalse(frame.findViewById(7).willNotDraw());
        // The four-argument form scales the capture to the given 20×16 size.
        Bitmap scaled = U.screenshot.takeScreenShotWithoutElements(frame, new Integer[]{7}, 20, 16);
        assertEquals(20, scaled.getWidth());
        assertEquals(16, scaled.getHeight());
    }

    @Test
    public void savedImageIsWrittenScannedAndAnnounced() {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The two resource ids are resolved to strings; the test expects them to give the folder
        // name under Pictures and the dialog message.
        U.gallery.saveImageToGallery(activity, R.string.app_name, R.string.listen, image);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wiretap");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The media scanner is told about the new file by its absolute path.
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", broadcasts.get(0).getAction());
        assertEquals(saved[0].getAbsolutePath(), broadcasts.get(0).getData().getPath());
        assertEquals("Listen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void nullImageIsNotSaved() {
        // The string overload with a null bitmap writes nothing, broadcasts nothing and shows no
        // dialog.
        U.gallery.saveImageToGallery(activity, "Wiretap", "Saved", null);
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
