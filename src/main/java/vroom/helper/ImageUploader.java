/*
 * Uploads a photo for the current passenger. It decodes the file at half size, re-encodes it as
 * PNG, Base64-encodes the bytes and posts them to the server's passenger image page.
 * encodeImagetoString does the decoding on a background task. When that succeeds, it calls
 * triggerImageUpload, which calls makeHTTPCall. All of these share the params, encodedString and
 * pDialog fields. The progress dialog is created before decoding and is dismissed by whichever
 * HTTP callback runs, so makeHTTPCall must not run before the dialog exists.
 */
package vroom.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;

import vroom.bobotaxi.passenger.R;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;

public class ImageUploader  extends ContextWrapper{

	Context con ;

	public ImageUploader( Context con) {
		super( con );
		this.con = con;
	}

	ProgressDialog pDialog;

	String encodedString;

	/**
	 * Filled in two stages: the file name, type and passenger id first, then the image once
	 * encoding finishes. Everything is posted together.
	 */
	RequestParams params = new RequestParams();

	String imgPath;

	Bitmap bitmap;

	File mPhotoFile;
	String fileType;

	/**
	 * The file must be readable by BitmapFactory. If it is not, the dialog is dismissed, an error
	 * toast is shown and nothing is sent.
	 */
	public void encodeImagetoString(final File file, String capturedFileType) {

		this.params.put("filename", file.getName());
		this.params.put("fileType", capturedFileType);
		this.params.put("passengerID", UserInfo.getId());

		this.mPhotoFile = file;
		this.con.getApplicationContext();

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				ImageUploader.this.pDialog = new ProgressDialog(con);
				ImageUploader.this.pDialog.setMessage(getString(R.string.processing));
				ImageUploader.this.pDialog.setIndeterminate(false);
				ImageUploader.this.pDialog.setCancelable(false);
				ImageUploader.this.pDialog.show();
			}

			@Override
			protected String doInBackground(Void... paramss) {

				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inJustDecodeBounds = false;
				// A sample size of 2 halves each side, e.g. a 4000x3000 photo decodes as
				// 2000x1500, a quarter of the pixels.
				options.inSampleSize = 2;
				ImageUploader.this.imgPath = file.getPath();

				ImageUploader.this.bitmap = BitmapFactory.decodeFile(ImageUploader.this.imgPath,options);
				// A null result is how onPostExecute tells a decode failure from success, which
				// returns an empty string.
				if (ImageUploader.this.bitmap == null) return null;


				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				ImageUploader.this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byte_arr = stream.toByteArray();

				// Flag 0 is Base64.DEFAULT, which wraps the output into lines.
				ImageUploader.this.encodedString = Base64.encodeToString(byte_arr,0);

				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				if (msg == null) {
					ImageUploader.this.pDialog.dismiss();
					Toast.makeText(ImageUploader.this.con, getString(R.string.error), Toast.LENGTH_LONG).show();
					return;
				}

				// Set encoded image in params
				ImageUploader.this.pDialog.setMessage("Calling Upload");
				// The passenger id is read again here, so its value at upload time is the one that
				// is sent.
				ImageUploader.this.params.put("passengerID", UserInfo.getId());
				ImageUploader.this.params.put("image", ImageUploader.this.encodedString);


				triggerImageUpload();

			}


		}.execute(null, null, null);

	}


	public void triggerImageUpload() {

		makeHTTPCall();
	}

	public void makeHTTPCall() {
		// Assumes pDialog was created in onPreExecute. It updates the same dialog, which the
		// callbacks below then dismiss.
		this.pDialog.setMessage(getString(R.string.processing));
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(GlobalVariable.ROOT+"/imgUploadPassenger.jsp",
				this.params, new AsyncHttpResponseHandler() {

					public void onSuccess(String response) {

						ImageUploader.this.pDialog.dismiss();
						Toast.makeText(ImageUploader.this.con, response, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						ImageUploader.this.pDialog.dismiss();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error){

						ImageUploader.this.pDialog.dismiss();

						// Only 404 and 500 get their own messages. Any other failure status is
						// shown with its code.
						if(statusCode == 404){

							Toast.makeText(ImageUploader.this.con, "Requested resource not found", Toast.LENGTH_LONG).show();

						}

						else if(statusCode == 500){

							Toast.makeText(ImageUploader.this.con, "Something went wrong at server end", Toast.LENGTH_LONG).show();

						}

						else{

							Toast.makeText(ImageUploader.this.con, "Common Error: n1. Device not connected to Internetn2. Web App is not deployed in App servern3. App server is not runningn HTTP Status code : "+statusCode,Toast.LENGTH_LONG).show();

						}
					}
				});
	}
}
