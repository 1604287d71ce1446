/*
 * Loads the properties file once, at construction, and serves reads from memory. An Editor gathers
 * changes in its own Properties; commit merges them into the shared set and rewrites the whole
 * file. Reads and apply synchronise on the instance, so a commit never interleaves with a read. A
 * file that fails to load or store is only logged, and the defaults then apply.
 */
package com.dalvivik.nixconnect.util;

import com.dalvivik.nixconnect.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key/value settings kept in a properties file in the per-user folder, so they survive a
 * restart. Changes are made through an Editor and written when it commits.
 */
public class SharedPreferences {
    private static final String TAG = "SharedPreferences";

    private final Properties mValues = new Properties();
    /**
     * The location helper creates the per-user folder while it builds this path.
     */
    private final File mFile = new File(Util.getPreferencesFileLocation());

    public SharedPreferences() {
        if (mFile.exists()) {
            try (InputStream in = new FileInputStream(mFile)) {
                mValues.load(in);
            } catch (IOException ex) {
                Logger.getInstance().logError(TAG, ex);
            }
        }
    }

    public synchronized String getString(String key, String defValue) {
        return mValues.getProperty(key, defValue);
    }

    public synchronized int getInt(String key, int defValue) {
        try {
            // A missing key gives null, which parseInt rejects, so an absent value and a
            // non-numeric value both fall back to defValue.
            return Integer.parseInt(mValues.getProperty(key));
        } catch (NumberFormatException ex) {
            return defValue;
        }
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        String value = mValues.getProperty(key);
        // Only an absent key gives defValue. Any stored text other than a case-insensitive "true"
        // reads as false.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public Editor edit() {
        return new Editor();
    }

    private synchronized void apply(Properties changes) {
        mValues.putAll(changes);
        // Recreates the parent folder if it has been removed since startup, so the file can still
        // be written.
        mFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(mFile)) {
            mValues.store(out, null);
        } catch (IOException ex) {
            Logger.getInstance().logError(TAG, ex);
        }
    }

    public class Editor {
        private final Properties mChanges = new Properties();

        public Editor putString(String key, String value) {
            // Null is stored as an empty string because Properties cannot hold null values.
            mChanges.setProperty(key, value == null ? "" : value);
            return this;
        }

        public Editor putInt(String key, int value) {
            mChanges.setProperty(key, Integer.toString(value));
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            mChanges.setProperty(key, Boolean.toString(value));
            return this;
        }

        public void commit() {
            apply(mChanges);
        }
    }
}
