/*
 * Lets the passenger view and replace the profile picture, and open the password screen. A picked
 * image comes back in onActivityResult. There it is decoded, written as PNG to profile.png in the
 * cache directory, shown, and kept in UserInfo so the next opening of this screen shows it. The
 * saved file is then handed to ImageUploader.
 */
package vroom.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vroom.activity.passenger.ChangePasswordActivity;
import vroom.bobotaxi.passenger.R;
import vroom.helper.ImageUploader;
import vroom.util.UserInfo;

/**
 * The profile picture: picks an image (request code 1), shows it, uploads it with ImageUploader
 * and keeps it in UserInfo for the drawer header. Also leads to ChangePasswordActivity.
 */
public class ProfileActivity extends BaseActivity {
    private ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = this;
        preInit();

        setContentView(R.layout.profile_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.profile));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        profileImage = (ImageView) findViewById(R.id.img_profile);
        // This is the picture kept in memory from an earlier pick; without one, the layout's
        // default image stays.
        if (UserInfo.getBitmap() != null) {
            profileImage.setImageBitmap(UserInfo.getBitmap());
        }
        findViewById(R.id.pickImageBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // onActivityResult accepts only this request code, 1.
                startActivityForResult(pick, 1);
            }
        });
        findViewById(R.id.changePasswordBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(con, ChangePasswordActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, leaves the picture unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                // The same file name is reused, so each pick overwrites the previous file.
                File file = new File(getCacheDir(), "profile.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // try-with-resources has closed the stream at this point, so the file is fully
                // written before the upload reads it.
                profileImage.setImageBitmap(bitmap);
                UserInfo.setBitmap(bitmap);
                new ImageUploader(this).encodeImagetoString(file, "png");
            } catch (IOException e) {
                // Any read or write failure skips the display, the UserInfo update and the upload,
                // and is only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
