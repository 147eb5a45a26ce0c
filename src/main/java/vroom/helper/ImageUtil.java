package vroom.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private ImageUtil() {

    }

    /**
     * Writes a downscaled, orientation-corrected copy of imageFile to destinationPath, creating
     * missing parent folders, and returns a File for that path. The stream is flushed and closed
     * even if compressing fails.
     */
    static File compressImage(final File imageFile, final int reqWidth, final int reqHeight,
                              final Bitmap.CompressFormat compressFormat, final int quality, final String destinationPath) throws IOException {
        FileOutputStream fileOutputStream = null;
        File parentFolder = new File(destinationPath).getParentFile();
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        try {
            fileOutputStream = new FileOutputStream(destinationPath);
            // write the compressed bitmap at the destination specified by destinationPath.
            decodeSampledBitmapFromFile(imageFile, reqWidth, reqHeight).compress(compressFormat, quality, fileOutputStream);

        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }

        return new File(destinationPath);

    }

    static Bitmap decodeSampledBitmapFromFile(File imageFile, final int reqWidth, final int reqHeight) throws IOException {

        // create the options
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;

        //decode a file
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // calculate sample size
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmpPic = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),options);


        // A missing tag reads as undefined and leaves the image unrotated.
        int orientation = new ExifInterface(imageFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        bmpPic = Bitmap.createBitmap(bmpPic, 0, 0,  bmpPic.getWidth(), bmpPic.getHeight(), matrix, true); // rotating bitmap

        return bmpPic;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Calculate Inside sample size for decoding of a bitmap
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // calculate the largest sample size that is a power of 2 and keeps width and height
            // larger than requested width and height.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize = inSampleSize * 2;

            }
        }

        return inSampleSize;

    }
}
