/*
 * A dialog fragment that shows one image read from the app's private files. The file name travels
 * in the fragment arguments, so the two-argument constructor must be used before showing it, and
 * onCreateView reads the name back.
 */
package vroom.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an advert image saved in the app's internal storage (PhotoViewFragment saves each
 * downloaded advert as my_image.png).
 */
public class CustomAd extends DialogFragment {
    private static final String FILE = "file";

    /**
     * The framework re-creates fragments through this no-argument constructor and restores the
     * saved arguments.
     */
    public CustomAd() {
    }

    /**
     * The context parameter is not used; only the file name is stored, under FILE.
     */
    public CustomAd(Context context, String fileName) {
        Bundle args = new Bundle();
        args.putString(FILE, fileName);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        // A missing file throws and leaves an empty ImageView. An undecodable file gives a null
        // bitmap.
        try (InputStream in = getContext().openFileInput(getArguments().getString(FILE))) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
