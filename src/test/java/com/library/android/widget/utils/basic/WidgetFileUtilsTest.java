/*
 * Robolectric tests, with a plain Application, of file helpers: names for compressed and thumbnail
 * images, reading a stream that fails partway, copies that must keep or skip, and where cached
 * assets and photo paths go depending on external storage. The asset test swaps the outlet behind
 * OutletCenter for a proxy, so that every outlet method returns the same namespace.
 */
package com.library.android.widget.utils.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.outlet.basic.HappOutlet;
import com.library.android.widget.utils.BasicConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetFileUtilsTest {

    /** The compressed copy's and the thumbnail's paths change the name's end, not a folder. */
    @Test
    public void compressedAndThumbnailPathsKeepTheFolder() {
        // Only the suffix before the extension is swapped; a folder named thumbnail or compress is
        // left as it is.
        assertEquals("/sdcard/thumbnail/a_compress.jpg", BasicConstants.getImageCompressPath("/sdcard/thumbnail/a_thumbnail.jpg"));
        assertEquals("/sdcard/compress/a_thumbnail.jpg", BasicConstants.getImageThumbnailPath("/sdcard/compress/a_compress.jpg"));
        // A name with neither suffix gets compress appended straight to its base name, with no
        // underscore.
        assertEquals("/sdcard/jpg/acompress.jpg", BasicConstants.getImageCompressPath("/sdcard/jpg/a.jpg"));
    }

    /** A read error ends the text with the lines read before it. */
    @Test
    public void aReadErrorEndsTheText() {
        // The first bulk read yields "ab\n", the second throws, and any later one returns -1; the
        // single-byte read always reports the end.
        InputStream once = new InputStream() {
            int reads;

            @Override
            public int read() {
                return -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // The post-increment makes this true only on the second call; during the first,
                // reads is already 1, which the line below relies on.
                if (reads++ == 1) {
                    throw new IOException("card removed");
                }
                return reads == 1 ? new ByteArrayInputStream("ab\n".getBytes()).read(b, off, len) : -1;
            }
        };
        // The line read before the failure comes back without its newline.
        assertEquals("ab", WidgetFileUtils.readFileIS2String(once));
    }

    /** copyfile keeps an existing target unless told to overwrite; copyFileTo copies no missing file. */
    @Test
    public void copiesKeepWhatTheyShould() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = write(new File(dir, "new.txt"), "new");
        File target = write(new File(dir, "old.txt"), "old");
        // Without overwrite an existing target is left as it is, and the call returns false.
        assertFalse(WidgetFileUtils.copyfile(source, target, false));
        assertEquals("old", read(target));
        assertTrue(WidgetFileUtils.copyfile(source, target, true));
        assertEquals("new", read(target));

        File copy = new File(dir, "temps/file/1.mp4");
        // A missing source gives false, and no copy is created at the target path.
        assertFalse(WidgetFileUtils.copyFileTo(new File(dir, "gone.mp4").getPath(), copy.getPath()));
        assertFalse(copy.exists());
    }

    /**
     * An asset is copied into the namespace's folder, made on first use; without external storage
     * a photo's path lies in the app's own cache.
     */
    @Test
    public void cacheFilesFindTheirFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A dynamic proxy whose handler returns "shop" for every HappOutlet method, so the
        // namespace folder becomes files/shop.
        ReflectionHelpers.setStaticField(OutletCenter.class, "outletImpl",
                Proxy.newProxyInstance(HappOutlet.class.getClassLoader(), new Class<?>[]{HappOutlet.class}, (outlet, method, args) -> "shop"));
        File copied = WidgetFileUtils.getAssetFileToCacheDir(app, "config.properties");
        // The asset lands under the external cache dir at files/<namespace>/<asset name>.
        assertEquals(new File(app.getExternalCacheDir(), "files/shop/config.properties"), copied);
        assertTrue(read(copied).length() > 0);

        // With external storage unmounted, the photo path moves to the app's internal cache under
        // pics.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        String photo = WidgetFileUtils.getTakePicPath(app, "jpeg");
        assertTrue(photo, photo.startsWith(new File(app.getCacheDir(), "pics").getPath() + "/"));
    }

    private static File write(File file, String text) throws IOException {
        // Files.write returns the path it wrote, which is turned back into a File for the caller.
        return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
