/*
 * Drives a HappHandWriteView through synthetic touch strokes under Robolectric with native
 * graphics, checking its undo and redo history, its modified flag, the eraser, the ink bounding
 * box and the JPEG export. setUp replaces the shared static HappPenUtils.signConfig and sets pen
 * mode before each test, because the eraser test switches that same static to eraser mode partway
 * through. Each draw call feeds one whole stroke through dispatchTouchEvent. The listener counts
 * finished strokes, and assertBox recomputes the box before it compares it.
 */
package com.library.android.widget.view.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.library.android.widget.utils.HappPenUtils;
import com.library.android.widget.utils.HappSignConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HappHandWriteViewTest {

    private Application app;
    private HappHandWriteView pad;
    /**
     * Counts the listener's calls. JUnit makes a new instance for each test, so the count starts
     * at 0 every time.
     */
    private int strokes;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh config, so a mode left set by an earlier test cannot carry over through the
        // static.
        HappPenUtils.signConfig = new HappSignConfig();
        HappPenUtils.signConfig.setAnnotMode(HappPenUtils.MODE_PEN);
        pad = new HappHandWriteView(app);
        pad.setBackgroundColor(Color.WHITE);
        pad.setDrawingCacheEnabled(true);
        // Gives the view its 200 x 120 size without a parent; the saved JPEG is checked to be 200
        // wide.
        pad.layout(0, 0, 200, 120);
        pad.setHappHandWriteEventListener(() -> strokes++);
    }

    /**
     * A pen stroke is kept, undone and redone, and the saved JPEG shows its red ink on white; a
     * file that cannot be written is told as not saved.
     */
    @Test
    public void aStrokeIsUndoneRedoneAndSavedAsAJpeg() throws Exception {
        // A zig-zag through (20,20), (40,60), (60,100), (80,60) and (100,20), sent as one down,
        // three moves and one up; the counter expects a single call for it.
        draw(20, 20, 40, 60, 60, 100, 80, 60, 100, 20);
        assertEquals(1, strokes);
        assertTrue(pad.isDataModified());
        assertTrue(pad.canUndo());

        pad.undo();
        assertFalse(pad.isDataModified());
        assertTrue(pad.canRedo());
        pad.redo();
        assertTrue(pad.isDataModified());
        assertFalse(pad.canRedo());

        File jpeg = new File(app.getCacheDir(), "sign.jpg");
        pad.saveCanvas(app, jpeg.getPath());
        assertEquals("文件已保存到：" + jpeg.getPath(), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        assertEquals(200, saved.getWidth());
        // (30,40) lies on the first segment: from (20,20) to (40,60) y rises 2 per x, so at x=30
        // y=20+2*10=40.
        int ink = saved.getPixel(30, 40);
        assertTrue(Color.red(ink) > 200 && Color.green(ink) < 90 && Color.blue(ink) < 90);
        // Far from all ink, which spans x 20..100 and y 20..100.
        int paper = saved.getPixel(150, 110);
        assertTrue(Color.red(paper) > 240 && Color.green(paper) > 240 && Color.blue(paper) > 240);

        // The missing directory is not created first, so the write cannot succeed.
        File nowhere = new File(app.getCacheDir(), "missing/sign.jpg");
        pad.saveCanvas(app, nowhere.getPath());
        assertEquals("文件保存失败：" + nowhere.getPath(), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The eraser takes the strokes it crosses and leaves the others; the bounding box covers the
     * ink left; clear forgets every stroke, undone ones too.
     */
    @Test
    public void theEraserTakesTheStrokesItCrossesAndClearForgetsAll() {
        draw(20, 20, 40, 60, 60, 100, 80, 60, 100, 20);
        draw(120, 20, 140, 60, 160, 20, 170, 20);
        // The two strokes together span x 20..170 (first start to second end) and y 20..100 (the
        // first stroke's lowest point).
        assertBox(20, 170, 20, 100);
        draw(130, 80, 150, 110, 170, 80, 190, 80);
        // Leaves a redo entry behind, so the check after the erase can show that erasing drops it.
        pad.undo();

        HappPenUtils.signConfig.setAnnotMode(HappPenUtils.MODE_ERASER);
        // The eraser path crosses the first stroke's segment from (20,20) to (40,60) between x=35
        // and x=40, and it ends at x=95, short of the second stroke at x 120..170.
        draw(10, 70, 50, 50, 90, 70, 95, 70);
        assertEquals(1, pad.getPointsList().size());
        // Only the second stroke is left: x 120..170, y 20..60.
        assertBox(120, 170, 20, 60);
        assertFalse(pad.canRedo());

        HappPenUtils.signConfig.setAnnotMode(HappPenUtils.MODE_PEN);
        draw(130, 80, 150, 110, 170, 80, 190, 80);
        pad.undo();
        // Clear runs while an undone stroke still sits in the redo history.
        pad.clear();
        assertFalse(pad.isDataModified());
        assertFalse(pad.canUndo());
        assertFalse(pad.canRedo());
        pad.redo();
        assertFalse(pad.isDataModified());
        // All four bounds are -1 when no ink is left.
        assertBox(-1, -1, -1, -1);
    }

    /** One stroke: down at the first point, moves through the middle ones, up at the last. */
    private void draw(float... xy) {
        // Every event of the stroke shares this down time, and each event time is offset by i.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is down, the last pair is up and the rest are moves. A single pair
            // gives only a down, since the i == 0 test comes first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0);
            pad.dispatchTouchEvent(event);
            // The event goes back to the pool only after dispatchTouchEvent has returned.
            event.recycle();
        }
    }

    private void assertBox(float minX, float maxX, float minY, float maxY) {
        // Both min/max checks run before any getter is read; each bound is then compared exactly,
        // with delta 0.
        pad.checkMinMaxX();
        pad.checkMinMaxY();
        assertEquals(minX, pad.getMinX(), 0);
        assertEquals(maxX, pad.getMaxX(), 0);
        assertEquals(minY, pad.getMinY(), 0);
        assertEquals(maxY, pad.getMaxY(), 0);
    }
}
