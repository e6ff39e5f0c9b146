/*
 * Tests Cache's static key-value store. Values put in memory are written by persist to a relative
 * storage.ser file and read back by the private load, which each test calls by reflection. A file
 * that is not a serialized map must leave an empty store that still works. Values stored with
 * safetyPut must be sealed at rest and opened again by fetchSafetyString. removeStore deletes the
 * file and the folders made for it after each test.
 */
package com.torvinor.beetle.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /** Relative, as Cache writes it (on a device the working directory is "/"). */
    private static final File STORE = new File("data/data/tw.phoenix.game.and.mxgl/files/appLocalLowData/storage.ser");

    @After
    public void removeStore() {
        STORE.delete();
        // Remove the folders persist made, up to "data", while they are empty.
        for (File dir = STORE.getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
            if (dir.getPath().equals("data")) {
                break;
            }
        }
    }

    @Test
    public void persistedStoreIsReloaded() throws Exception {
        Cache.put("level", 12);
        Cache.persist();
        assertTrue(STORE.isFile());
        // Put after persist, so it exists only in memory and must vanish when load rereads the
        // file.
        Cache.put("unsaved", "x");

        Method load = Cache.class.getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(12, Cache.fetchObject("level"));
        // fetchString gives the text form of a stored int.
        assertEquals("12", Cache.fetchString("level"));
        assertNull(Cache.fetchObject("unsaved"));
    }

    /** A store file that cannot be read (here not a serialized map) leaves an empty, working store. */
    @Test
    public void unreadableStoreStartsEmpty() throws Exception {
        STORE.getParentFile().mkdirs();
        Files.write(STORE.toPath(), "not a store".getBytes(StandardCharsets.UTF_8));
        Field storage = Cache.class.getDeclaredField("storage");
        storage.setAccessible(true);
        // Nulling the in-memory map makes load build the store from the unreadable file alone.
        storage.set(null, null);
        Method load = Cache.class.getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(null);
        Cache.put("level", 3);
        assertEquals(3, Cache.fetchObject("level"));
    }

    @Test
    public void safetyValueIsStoredSealed() {
        Cache.safetyPut("token", "s3cret");
        String stored = Cache.fetchString("token");
        assertNotEquals("s3cret", stored);
        // The stored form neither equals nor contains the plain value; only fetchSafetyString
        // returns it, and it returns null for a missing key.
        assertTrue(!stored.contains("s3cret"));
        assertEquals("s3cret", Cache.fetchSafetyString("token"));
        assertNull(Cache.fetchSafetyString("missing"));
    }
}
