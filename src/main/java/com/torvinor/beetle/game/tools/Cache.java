/*
 * In-memory key-value store that a static initializer fills from a Java-serialized map file;
 * persist writes the whole map back. All methods share one static map, and put and safetyPut
 * change only memory until persist runs. safetyPut and fetchSafetyString pass strings through
 * AES-GCM and Base64, so the stored value is text that only decrypt here reads back. If the file
 * is missing or cannot be read, the store starts as an empty map.
 */
package com.torvinor.beetle.game.tools;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cache {

    /**
     * These paths have no leading slash, so they are resolved against the working directory. The
     * file path lies inside the directory path.
     */
    private static String storagePersistDirPath = "data/data/tw.phoenix.game.and.mxgl/files/appLocalLowData";
    private static String storagePersistFilePath = "data/data/tw.phoenix.game.and.mxgl/files/appLocalLowData/storage.ser";
    private static Map<String, Object> storage;
    static {
        Cache.load();
    }

    public static Map<String, Object> fetchCompleteStorage() {
        return Cache.storage;
    }

    public static Object fetchObject(String key) {
        // Returns null both for an absent key and for a key mapped to null.
        return Cache.storage.get(key);
    }

    public static String fetchString(String key) {
        Object value = Cache.storage.get(key);
        return value != null ? value.toString() : null;
    }

    public static void put(String key, Object value) {
        Cache.storage.put(key, value);
    }

    /**
     * Stores the data AES-encrypted (Base64 text); fetchSafetyString decrypts it.
     */
    public static void safetyPut(String key, String data) {
        Cache.storage.put(key, encrypt(data));
    }

    public static String fetchSafetyString(String key) {
        // The cast throws ClassCastException if put stored a non-String under this key.
        String value = (String) storage.get(key);

        // decrypt returns null on any failure, so null here means either that the key is absent or
        // that its value could not be decrypted.
        return value != null ? decrypt(value) : null;
    }

    /**
     * Overwrites the file with the whole map. Every stored value must be Serializable, or
     * writeObject throws NotSerializableException.
     */
    public static void persist() throws IOException {
        File dir = new File(Cache.storagePersistDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(Cache.storagePersistFilePath);
        if(!file.exists()) {
            file.createNewFile();
        }

        try (FileOutputStream fos = new FileOutputStream(file);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(storage);
        }
    }

    @SuppressWarnings("unchecked")
    private static void load() {
        File file = new File(Cache.storagePersistFilePath);
        try {
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    Cache.storage = (Map<String, Object>) ois.readObject();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (Cache.storage == null) {
            // No file (a first start) or one that cannot be read leaves an empty store.
            Cache.storage = new HashMap<String, Object>();
        }
    }

    /**
     * AES-GCM with a 16-byte key derived from a fixed constant; the text is Base64 of IV + sealed data.
     */
    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        // The key is rebuilt on every call: the SHA-256 digest cut to 16 bytes selects AES-128.
        // The 128 passed to GCMParameterSpec is the tag length in bits, which adds 16 bytes to
        // each sealed output.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("beetle.cache.safety".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static String encrypt(String str) {
        try {
            // A fresh random 12-byte IV on every call makes two encryptions of the same text
            // differ. GCM needs a unique IV for each message under one key.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(str.getBytes(StandardCharsets.UTF_8));
            // Layout: the IV, then the ciphertext with its tag. A 5-byte string gives 12 + 5 + 16
            // = 33 bytes before Base64.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // On failure null is returned, and safetyPut stores that null as the value.
            PlatformLog.e(e);
            return null;
        }
    }

    private static String decrypt(String str) {
        try {
            byte[] in = Base64.decode(str, Base64.NO_WRAP);
            // The first 12 bytes are the IV; the rest is decrypted and checked against the tag. A
            // value that was altered or is too short throws, and the catch returns null.
            return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 12)).doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PlatformLog.e(e);
            return null;
        }
    }

}
