/*
 * Settings screen for the passenger, loaded from a preference XML. It has a language list, an
 * email receipt switch, and links to the profile and privacy screens. Picking a language stores a
 * numeric code through SPUtils, sets the locale through Lingver and restarts PassengerActivity3 in
 * a cleared task. While the screen is resumed, each shared-preference change starts an
 * UpdatePreference task. That task posts the passenger ID and the current Y or N receipt flag to
 * passenger/updatePreference through this class's own my_client2. The change listener is
 * registered in onResume and removed in onPause, so changes made while paused send nothing.
 */
package vroom.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.gson.Gson;
import com.yariksoffice.lingver.Lingver;

import java.io.IOException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.filter.LoggingFilter;

import vroom.activity.BaseActivity2;
import vroom.activity.Privacy;
import vroom.activity.ProfileActivity;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.data.ResponseObject;
import vroom.util.GlobalVariable;
import vroom.util.GsonMessageBodyHandler;
import vroom.util.SPUtils;
import vroom.util.UserInfo;

public class AccountFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    SharedPreferences sharedPreferences;
    PassengerActivity3 parentActivity;


    SwitchPreference need_email_receipt_switch;
    SwitchPreference night_mode_switch;
    String key = "";
    /**
     * Holds "Y" or "N", which is the value UpdatePreference posts. It is updated when the stored
     * value of the receipt switch changes.
     */
    String sEmailReceipt = "";

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    ImageView ShowSelectedImage;
    Bitmap FixBitmap;

    /**
     * A separate field from BaseFragment's field of the same name, because this class does not
     * extend BaseFragment. Only this class's getCrediential assigns it.
     */
    public static Client my_client2;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.perferences);

        sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Preference iconUpload = findPreference("icon_upload");
        ListPreference listPreference =
                (ListPreference) findPreference("myListPreference");
        // Index 1 is selected when the current language is English, otherwise index 0. The entry
        // order in the preference XML decides which value that shows. listPreference, iconUpload and
        // privacyPolicy are used before any null check, so the XML must define all three keys.
        if (Lingver.getInstance().getLanguage().equalsIgnoreCase("en")) {
            listPreference.setValueIndex(1);
        } else {
            listPreference.setValueIndex(0);
        }

        Preference privacyPolicy = findPreference("privacy_policy");

        iconUpload.setOnPreferenceClickListener(this);
        privacyPolicy.setOnPreferenceClickListener(this);

        need_email_receipt_switch = (SwitchPreference) findPreference("need_email_receipt_switch");
        need_email_receipt_switch.setOnPreferenceClickListener(this);

        // With no stored value in UserInfo, the switch keeps the state it loaded with. Otherwise
        // only "Y", in any case, turns it on, and any other value turns it off.
        if (UserInfo.getNeedEmailReceipt() != null) {
            if (UserInfo.getNeedEmailReceipt().equalsIgnoreCase("Y"))
                need_email_receipt_switch.setChecked(true);
            else
                need_email_receipt_switch.setChecked(false);
        }
        sEmailReceipt = need_email_receipt_switch.isChecked() ? "Y" : "N";

        if (listPreference != null) {
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // The list value is used directly as the locale code. "zh" maps to code 2 and
                    // any other value to 3, so choosing "en" stores 3.
                    String language = newValue.toString();
                    int languageIndex = language.equalsIgnoreCase("zh") ? 2 : 3;
                    int userLanguage = SPUtils.getInstance("setting")
                            .getInt("user_language");
                    if (userLanguage == languageIndex) {
                        Lingver.getInstance().setLocale(getActivity(), language);
                        changeLanguage(languageIndex);
                    } else {
                        Lingver.getInstance().setLocale(getActivity(), language);
                        changeLanguage(languageIndex);
                    }

                    // Returning true lets the list preference keep the new value.
                    return true;
                }
            });
        }
    }

    /**
     * Saves the code before the restart starts, so it is already stored when the new activity
     * opens. NEW_TASK together with CLEAR_TASK removes the existing task's activities, including
     * the one hosting this screen.
     */
    private void changeLanguage(int languageIndex) {
        //save user_language for app open default value
        SPUtils.getInstance("setting")
                .put("user_language", languageIndex);
        Intent intent = new Intent(getActivity(), PassengerActivity3.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Set up a listener whenever a key changes
        super.onResume();
        // Paired with the removal in onPause, so change events arrive only while this screen is in
        // the foreground.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        Preference pref = findPreference(key);
        // A missing entry defaults to true, so an absent switch value is recorded and sent as "Y".
        if (key.equalsIgnoreCase("need_email_receipt_switch")) {
            boolean isNeedEmailReceipt = sharedPreferences.getBoolean(key, true);
            sEmailReceipt = isNeedEmailReceipt ? "Y" : "N";
            UserInfo.setNeedEmailReceipt(sEmailReceipt);
        }

        if (pref instanceof CheckBoxPreference) {
            boolean value = sharedPreferences.getBoolean(key, true);
        } else if (pref instanceof SwitchPreference) {
            boolean value = sharedPreferences.getBoolean(key, true);
        } else if (pref instanceof MultiSelectListPreference) {
            Toast.makeText(getActivity(), "key: " + key,
                    Toast.LENGTH_LONG).show();
        } else if (pref instanceof ListPreference) {
            // For a list preference, the summary shows the label of the stored value. If the value
            // is at index 1, the summary becomes the second entry label. A value not among the
            // entries gives -1, and the summary stays as it was.
            ListPreference listPref = (ListPreference) pref;
            String value = sharedPreferences.getString(key, "");
            int index = listPref.findIndexOfValue(value);
            if (index >= 0) {
                pref.setSummary(listPref.getEntries()[index]);
            }
        }

        // Runs for every key, not only the receipt switch. It sends whatever sEmailReceipt holds,
        // which starts as the switch's state when the screen opens.
        new UpdatePreference().execute();
    }


    /**
     * Only icon_upload and privacy_policy open a screen. The receipt switch is registered for
     * clicks too, but it matches neither key. The method returns true for every key.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        String key = preference.getKey();
        if (key.equalsIgnoreCase("icon_upload")) {
            startActivity(new Intent(getContext(), ProfileActivity.class));
        } else if (key.equalsIgnoreCase("privacy_policy")) {
            startActivity(new Intent(getContext(), Privacy.class));
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Acts only on request code 1 with RESULT_OK and a data URI. The image is read through the
     * content resolver, kept in FixBitmap and set on ShowSelectedImage. An IOException during the
     * read is logged, and FixBitmap stays as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null) {
            Uri CameraUri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), CameraUri);
                FixBitmap = bitmap;
                ShowSelectedImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs once per UpdatePreference task and builds a new client each time. It has the same
     * authentication and Gson handling as BaseFragment, plus Jersey's LoggingFilter, which logs
     * requests and responses.
     */
    protected static void getCrediential() {

        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(HttpAuthenticationFeature.basic("API_USERNAME", "API_PASSWORD"));
        clientConfig.register(GsonMessageBodyHandler.class);
        clientConfig.register(LoggingFilter.class);
        clientConfig.register(BaseActivity2.AndroidFriendlyFeature.class);

        my_client2 = ClientBuilder.newClient(clientConfig);

    }


    /**
     * Posts passengerID and needEmailReceipt as a form. A "Fail" status, a failed request or a parse error sets
     * error, errMsg and errorCode, which are only recorded here.
     */
    public class UpdatePreference extends AsyncTask<String, String, String> {
        String errMsg = "", errorCode = "";
        int error = 0; //0 = can load data, 1= error

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // Entity.form sends these pairs as an application/x-www-form-urlencoded body.
            MultivaluedMap<String, String> registerForm = new MultivaluedHashMap<String, String>();

            registerForm.add("passengerID", UserInfo.getId());
            registerForm.add("needEmailReceipt", sEmailReceipt);
            // UserInfo is updated before the request, so the local flag changes even if the post
            // then fails.
            UserInfo.setNeedEmailReceipt(sEmailReceipt);

            try {
                // Rebuilds my_client2 right before it is used, so this task never reaches a client
                // that has not been created.
                getCrediential();
                Response cRespond = my_client2.target(GlobalVariable.API)
                        .path("passenger").path("updatePreference").request(MediaType.APPLICATION_JSON)
                        .method("POST", Entity.form(registerForm));
                Gson gson = new Gson();
                // The body is read as a string whatever the HTTP status. Gson gives null for an
                // empty body, and that leaves error at 0.
                String jsonString = cRespond.readEntity(String.class);


                ResponseObject response = gson.fromJson(jsonString, ResponseObject.class);

                if (response != null) {

                    // getStatus is used without a null check. A response with no status throws
                    // here, and the catch below then sets error.
                    if (response.getStatus().equalsIgnoreCase("Fail")) {

                        errMsg = response.getMessage();
                        errorCode = response.getErrorCode();
                        error = 1;

                    }

                }
            } catch (Exception ex) {

                ex.printStackTrace();
                error = 1;

            }

            // The result string is not used; onPostExecute only calls the superclass.
            return "";
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

        }

    }
}
