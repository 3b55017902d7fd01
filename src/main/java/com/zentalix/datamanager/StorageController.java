/*
 * Saves and reads raw bytes in the app's private internal files, naming each file either by a
 * URI's last path segment or by a numeric identifier in decimal. Both read methods copy the file
 * through a 1024-byte buffer and return null when the file is missing or a read fails, while both
 * save methods return false on any exception instead of throwing. Whether an identifier's content
 * exists is checked through a preferences entry rather than the file itself.
 */
package com.zentalix.datamanager;

import android.content.Context;
import android.net.Uri;

import com.zentalix.datamanager.Config.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageController {

    public static boolean SaveFileToStorage(Context mContext, byte[] data,
                                            Uri remoteUri) {
        boolean flag = true;
        try {
            // Only the last path segment names the file, so URIs such as .../a/feed and .../b/feed
            // share the file "feed"; MODE_PRIVATE replaces any earlier content.
            FileOutputStream fos = mContext.openFileOutput(
                    remoteUri.getLastPathSegment(), Context.MODE_PRIVATE);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Catching Exception also covers a null URI or null data, so callers see false rather
            // than an exception.
            flag = false;
        }
        return flag;
    }

    public static byte[] ReadFileFromStorage(Context mContext, Uri remoteUri) {

        FileInputStream fs;
        byte[] stralue = null;

        try {
            fs = mContext.openFileInput(remoteUri.getLastPathSegment());

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            byte buf[] = new byte[1024];

            int len;

            try {
                // read returns -1 at end of stream, and the loop stops on any value that is not
                // positive.
                while ((len = fs.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                // Set only after the whole file is read, so an IOException inside the loop leaves
                // the result null rather than partial.
                stralue = out.toByteArray();
                try {
                    out.flush();
                } catch (IOException ignored) {
                }
            } catch (IOException e) {
            } finally {
                try {
                    fs.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e1) {
        }

        return stralue;
    }

    public static boolean SaveContent(Context mContext, byte[] data,
                                      int fileName) {
        // An identifier of -1 means none was assigned: nothing is written and false is returned.
        if (fileName == -1) {
            return false;
        }
        boolean flag = true;
        try {
            FileOutputStream fos = mContext.openFileOutput(
                    String.valueOf(fileName), Context.MODE_PRIVATE);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public static byte[] ReadContent(Context mContext, int fileName) {

        if (fileName == -1) {
            return null;
        }
        FileInputStream fs;
        byte[] stralue = null;

        try {
            // The identifier names the file in decimal, so 42 reads the file "42".
            fs = mContext.openFileInput(String.valueOf(fileName));

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            byte buf[] = new byte[1024];

            int len;

            try {
                while ((len = fs.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                stralue = out.toByteArray();
                try {
                    out.flush();
                } catch (IOException ignored) {
                }
            } catch (IOException e) {

            } finally {
                try {
                    fs.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e1) {

        }

        return stralue;
    }

    public static boolean available(Context mContext, int filenName) {
        boolean flag = true;

        String value = Configuration.ReadPreferences(mContext,
                String.valueOf(filenName), "");
        // Any non-empty stored value counts as available; the empty default means the key was
        // never saved.
        if (value.isEmpty()) {
            flag = false;
        }
        return flag;
    }

}
