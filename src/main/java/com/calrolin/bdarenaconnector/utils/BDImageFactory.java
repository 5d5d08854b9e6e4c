package com.calrolin.bdarenaconnector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class with helper methods for image(avatar) management
 * 
 */
public class BDImageFactory {
    
    private static BDImageFactory instance;
    
    /**
     * Get instance of BDImageFactory
     * @return Singleton instance of BDImageFactory
     */
    public static BDImageFactory getInstance() {
        if(instance == null) {
            instance = new BDImageFactory();
        }
        
        return instance;
    }
    
    /**
     * Calculate a proper value of inSampleSize from BitmapFactory.Options in order to create a small thumbnail from bigger image
     * @param options BitmapFactory.Options
     * @param reqWidth thumbnail width
     * @param reqHeight thumbnail height
     * @return value 
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth)) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        
        return inSampleSize;
    }
    
    /**
     * Create small thumbnail from a bigger one
     * @param imagePath path to bigger image
     * @param compressionRatio ratio of compression
     * @return Compressed thumbnail image
     * @throws IOException
     */
    public Bitmap loadThumb(String imagePath, int compressionRatio) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions and allocates no pixels. The second decode,
        // after this flag is cleared, builds the sampled bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // compressionRatio must not be 0, or this integer division throws. Example: 4000x3000 with
        // ratio 4 requests 1000x750, so inSampleSize is 4.
        options.inSampleSize = calculateInSampleSize(options, width/compressionRatio, height/compressionRatio);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        
        // BitmapFactory does not apply EXIF orientation, so the rotation is applied here. Mirrored
        // orientations are returned unrotated.
        ExifInterface exif = new ExifInterface(imagePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Matrix matrix = new Matrix();

        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
           matrix.postRotate(180);
           bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
           matrix.postRotate(90);
           bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
           matrix.postRotate(270);
           bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
        }
        
        return bitmap;
    }
    
    /**
     * Resize the image
     * @param bm original image
     * @param newSize new size
     * @param isWidth whether the new size always applies to the width
     * @return Resized image
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newSize, boolean isWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleRatio;
        // When isWidth is false and the image is landscape or square, the height becomes newSize;
        // in every other case the width does. The aspect ratio is kept. Example: 800x600, newSize
        // 300, isWidth false gives scale 0.5, so 400x300.
        if (width >= height && !isWidth) {
            scaleRatio = ((float) newSize) / height;
        } else {
            scaleRatio = ((float) newSize) / width;
        }
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleRatio, scaleRatio);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }
    
    /**
     * Get the orientation of image
     * @param context Context
     * @param photoUri URI to the image
     * @return Orientation of the image
     */
    public static int getOrientation(Context context, Uri photoUri) throws IOException{
        // ExifInterface needs a file path, so the Uri is resolved first. The bitmap itself is
        // still read through the content resolver.
        String filePath = BDUriHelper.getPath(context, photoUri);
        ExifInterface exif = new ExifInterface(filePath);
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }
    
    /**
     * Correct image orientation by rotating
     * @param context Context
     * @param photoUri URI to the image
     * @return Corrected image
     */
    public Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) {
        Bitmap srcBitmap = null;
        
        try {
            int orientation = getOrientation(context, photoUri);
            
            InputStream is  = context.getContentResolver().openInputStream(photoUri);
            srcBitmap = BitmapFactory.decodeStream(is);
            is.close();

            // Values above 0 that are not a rotation fall to the default case. That case rotates
            // by 0 but still makes a new bitmap.
            if (orientation > 0) {
                Matrix matrix = new Matrix();

                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    matrix.postRotate(0);
                    break;
                }

                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            }
        }
        catch (IllegalArgumentException e) {
            try {
                InputStream is  = context.getContentResolver().openInputStream(photoUri);
                srcBitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e2) {
                srcBitmap = null;
            }
        }
        catch (Exception e) {
            srcBitmap = null;
        }

        return srcBitmap;
    }
}
