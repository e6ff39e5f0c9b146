package com.torvinor.beetle.game.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleSizeTest {

    /** The width is compared with the requested width: 1000x800 for 640x1280 halves; a fitting image stays 1. */
    @Test
    public void sampleSizeComparesWidthWithRequestedWidth() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.outWidth = 1000;
        opt.outHeight = 800;
        // Height 800 fits within 1280, so the 2 comes from the width alone.
        assertEquals(2, GameImp.calcuateInSampleSize(opt, 640, 1280));
        opt.outWidth = 600;
        assertEquals(1, GameImp.calcuateInSampleSize(opt, 640, 1280));
    }
}
