/*
 * Checks three helpers. Utils.copyFile must copy the bytes exactly. AppUtils.getBitmap must turn
 * an app icon that is no bitmap into a bitmap of the icon's own size. ResultCode.parser must map
 * every code back to its constant.
 */
package com.torvinor.beetle.game.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;

import com.torvinor.beetle.game.other.ResultCode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void copyFileKeepsEveryByte() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] bytes = new byte[256];
        // Every byte value from 0 to 255; the cast turns 128..255 into negative bytes, so any
        // text-based copy would change some of them.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File from = new File(dir, "from.bin");
        Files.write(from.toPath(), bytes);
        // The "copy" folder does not exist, so the test expects copyFile to create it.
        File to = new File(dir, "copy/to.bin");
        Utils.getInstance().copyFile(from.getPath(), to.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(to.toPath()));
    }

    /** An adaptive or vector launcher icon is no BitmapDrawable: it is drawn into a bitmap. */
    @Test
    public void appIconThatIsNoBitmapIsDrawnIntoOne() {
        Context app = RuntimeEnvironment.getApplication();
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(48);
        icon.setIntrinsicHeight(32);
        // A 48x32 shape drawable set as this app's icon; the bitmap must take the icon's intrinsic
        // size.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        Bitmap bitmap = AppUtils.getBitmap(app);
        assertEquals(48, bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());
    }

    @Test
    public void everyResultCodeParsesBack() {
        for (ResultCode code : ResultCode.values()) {
            assertEquals(code, ResultCode.parser(code.getCode()));
        }
    }
}
