/*
 * Static helpers that stand alone: manifest and package lookups, clipboard and soft-keyboard
 * control, cache cleanup, a deep copy through serialization, MD5 hex digests and AES encryption to
 * Base64. The only shared piece is toHex, which both MD5 helpers use to render their digests. Each
 * method handles failure in its own way: some return "", 0 or null, while others wrap the
 * exception in a RuntimeException.
 */
package com.mitatro.onemap.commonkit.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SystemUtil {

    /**
     * Manifest application meta-data; "" when missing.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            // Without GET_META_DATA the returned info.metaData stays null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns non-string meta-data into text; an integer declared as 5
                // comes back as "5".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void addToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only the clip's description; the clipboard content is the text
        // argument.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void hideIME(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard even if it was shown explicitly; the token is usually the
        // focused view's getWindowToken().
        if (imm != null) imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showIME(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not user-initiated; the view generally needs focus
        // for the keyboard to appear.
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Empties the internal and external cache directories and returns the bytes freed.
     */
    public static long clearApplicationCache(Context context) {
        // Either directory may be null, for example when external storage is unavailable;
        // deleteContents then adds 0. Only the contents are removed, and the cache directories
        // themselves remain.
        return deleteContents(context.getCacheDir()) + deleteContents(context.getExternalCacheDir());
    }

    private static long deleteContents(File dir) {
        long size = 0;
        // listFiles returns null for a non-directory or on an I/O error, and that case is handled
        // like an empty folder.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return 0;
        for (File f : files) {
            // Sub-folders are emptied first because File.delete cannot remove a non-empty
            // directory. Their size is the sum of the files inside, so a folder holding 100- and
            // 200-byte files counts 300.
            if (f.isDirectory()) size += deleteContents(f);
            else size += f.length();
            // The byte count was added before this delete and is kept whatever delete returns.
            f.delete();
        }
        return size;
    }

    /**
     * Copies the list and its items through Java serialization; the items must be Serializable.
     */
    public static <T> List<T> deepCopy(List<T> src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // ObjectOutputStream needs a Serializable root, so a list type that is not
            // Serializable is first copied into an ArrayList, and the result is then an ArrayList.
            // An item that is not Serializable makes writeObject throw, and that exception is
            // rethrown as a RuntimeException.
            out.writeObject(src instanceof Serializable ? src : new ArrayList<>(src));
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            // The cast is unchecked; element types are only checked when the caller reads the
            // items.
            return (List<T>) in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getMD5String(String text) {
        try {
            // The text's UTF-8 bytes are hashed into a 16-byte digest, which gives 32 hex
            // characters. A null text fails inside the try and is rethrown wrapped.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the file's bytes; null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so large files are never held in memory whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) md.update(buf, 0, n);
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES/ECB/PKCS5Padding with the key's UTF-8 bytes, Base64 without line breaks; "" on failure.
     */
    public static String getAESEncode(String key, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            // NO_WRAP keeps the output on one line. The key's UTF-8 bytes must number 16, 24 or
            // 32, otherwise init throws and "" is returned.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x pads each byte to two lower-case hex digits and reads it as unsigned, so byte -1
        // gives "ff" and byte 10 gives "0a".
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
