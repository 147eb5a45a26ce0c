/*
 * Shows one Adv's image in a dialog fragment, and opens AdvDetail for that Adv when the image is
 * tapped. newInstance stores the Adv in the arguments, and onCreate reads it back. onViewCreated
 * starts DownloadImage with the UPLOAD prefix followed by the Adv's attachment. The task decodes
 * the bitmap off the main thread. saveImage then writes it as a PNG to app-private storage, shows
 * it in photoView and sets the tap handler. Every instance writes the same file name, so the file
 * holds whichever image was saved last.
 */
package vroom.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import vroom.activity.AdvDetail;
import vroom.bobotaxi.passenger.R;
import vroom.data.adv.Adv;
import vroom.util.GlobalVariable;

public class PhotoViewFragment extends DialogFragment {
    private static final String EXTRA_KEY_PHOTO_INFO = "extra_key_photo_info";

    private Adv photoInfo;

    ImageView photoView;

    public PhotoViewFragment() {
        // Required empty public constructor
    }

    /**
     * putSerializable requires Adv to be Serializable. Arguments are kept by the framework when
     * the fragment is recreated, so the Adv is restored then too.
     */
    public static PhotoViewFragment newInstance(Adv photoInfo) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_PHOTO_INFO, photoInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments that newInstance sets.
        photoInfo = (Adv) getArguments().getSerializable(EXTRA_KEY_PHOTO_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        photoView = (ImageView) view.findViewById(R.id.photoView);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The attachment is appended to UPLOAD with no separator added between them.
        String imgSrc = GlobalVariable.UPLOAD + photoInfo.getAttachment();
        new DownloadImage().execute(imgSrc);
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    /**
     * An inner class, not static, so when it finishes it can call the fragment's saveImage and
     * getContext.
     */
    public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = "DownloadImage";
        /**
         * Stays null if the download throws or BitmapFactory cannot decode the data, and in either
         * case the task delivers null.
         */
        private Bitmap bitmap = null;

        private Bitmap downloadImageBitmap(String sUrl) {
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream inputStream = new URL(sUrl).openStream()) { // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream); // Decode Bitmap
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        //<Params, Progress, Result>
        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadImageBitmap(params[0]);
        }

        // Once Complete, show in ImageView
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, which lets saveImage update photoView.
            saveImage(getContext(), bitmap, "my_image.png");
        }
    }

    //save image to local device
    public void saveImage(Context context, Bitmap b, String imageName) {
        // The file is opened, which creates or truncates it, even when b is null; only a non-null
        // bitmap is written. MODE_PRIVATE replaces any earlier file with the same name. If
        // anything throws before the view setup, that setup is skipped and the exception is
        // logged.
        try {
            FileOutputStream foStream;
            foStream = context.openFileOutput(imageName,
                    Context.MODE_PRIVATE);
            if (b != null) {
                // The quality value of 100 has no effect for PNG, which is lossless.
                b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
            }
            foStream.close();
            photoView.setImageBitmap(b);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Passes this Adv's id as the "advID" extra to AdvDetail.
            photoView.setOnClickListener(v -> {
                Intent i = new Intent(getContext(), AdvDetail.class);
                i.putExtra("advID", photoInfo.getId());
                startActivity(i);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
