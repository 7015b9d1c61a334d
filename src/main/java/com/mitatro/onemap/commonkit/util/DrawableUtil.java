/*
 * Converts images between Bitmap, Drawable, JPEG bytes and Base64 text, and loads a photo from a
 * Uri upright and limited in width. GetBitmapFromFile reads the EXIF orientation into a degree,
 * decodes the image, then passes both to ScaleAndRotate. ScaleAndRotate builds one Matrix that
 * rotates and shrinks the image in a single createBitmap call.
 */
package com.mitatro.onemap.commonkit.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DrawableUtil {
    public static byte[] Bitmap2Bytes(Bitmap bitmap, int quality){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Output is always JPEG, so any alpha channel is lost; quality follows Bitmap.compress,
        // from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }
    public static byte[] Drawable2Bytes(Drawable drawable, int quality){
        // Only a BitmapDrawable is accepted; any other Drawable subtype makes this cast throw
        // ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bm = bd.getBitmap();
        return Bitmap2Bytes(bm, quality);
    }

    public static String Bitmap2Base64(Bitmap bitmap, int flag, int quality){
        byte[] data = Bitmap2Bytes(bitmap, quality);
        return Base64.encodeToString(data, flag);
    }
    public static String Drawable2Base64(Drawable drawable, int flag, int quality){
        byte[] data = Drawable2Bytes(drawable,quality);
        return Base64.encodeToString(data, flag);
    }

    public static Bitmap Bytes2Bitmap(byte[] data){
        // Null or empty input returns null without calling the decoder, which itself returns null
        // for bytes it cannot decode.
        if (data != null && data.length > 0){
            return BitmapFactory.decodeByteArray(data, 0,data.length);
        }
        return null;
    }
    public static Bitmap Base642Bitmap(String base64Str, int flag){
        byte[] data = Base64.decode(base64Str, flag);
        return Bytes2Bitmap(data);
    }

    public static Bitmap RotateBy(Bitmap bitmap, int angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    public static Bitmap ScaleAndRotate(Bitmap bitmap, int angle, int widthLimit){
        Matrix matrix = new Matrix();

        int width = bitmap.getWidth();

        if (angle != 0){
            matrix.postRotate(angle);
            // The limit applies to the width after rotation, so for 90 or 270 degrees the source
            // height is used; 180 keeps the width.
            width = angle % 180 != 0 ? bitmap.getHeight() : width;
        }

        float scale = 1.0f;
        // Images are only ever shrunk, never enlarged. For example, a 4000x3000 bitmap rotated by
        // 90 with widthLimit 1080 gives width 3000, scale 0.36 and a 1080x1440 result.
        if (width > widthLimit){
            scale  = widthLimit * 1.0f / width;
        }
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Reads EXIF orientation, then decodes the Uri and rotates and shrinks it to widthLimit.
     * Returns null when the Uri cannot be opened or decoded.
     */
    public static Bitmap GetBitmapFromFile(Context context, Uri fileUri, String filePath, int widthLimit){
        Bitmap mBitmap = null;

        ContentResolver resolver = context.getContentResolver();

        int degree = 0;
        // EXIF 读取失败时按不旋转处理
        try {
            ExifInterface exifInterface = null;
            // On Android N and above the EXIF data is read from the Uri stream; below that it is
            // read from filePath, so older devices depend on that path for orientation.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                try (InputStream exifStream = resolver.openInputStream(fileUri)) {
                    exifInterface = new ExifInterface(exifStream);
                }
            }else{
                exifInterface = new ExifInterface(filePath);
            }

            switch(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Flipped, transposed or missing orientations are all treated as no rotation.
                default:
                    degree = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A second stream is opened because the first was consumed and closed by its
        // try-with-resources block; the whole image is decoded at full size before ScaleAndRotate
        // shrinks it.
        try (InputStream imageStream = resolver.openInputStream(fileUri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream,null, options);

            if (bitmap != null) mBitmap = DrawableUtil.ScaleAndRotate(bitmap, degree, widthLimit);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return mBitmap;
    }

}
