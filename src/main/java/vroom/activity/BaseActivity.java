/*
 * Base for the app's screens: it applies the saved language before resources load, offers preInit
 * for night mode, and builds the Jersey HTTP client that background tasks use with the shared Gson
 * instance. Subclasses must set con before preInit and call getCrediential before touching client,
 * which starts null.
 */
package vroom.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.apache.http.NameValuePair;
import org.glassfish.hk2.api.Descriptor;
import org.glassfish.hk2.api.Filter;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

import vroom.activity.interface2.PassengerService;
import vroom.data.ResponseObject;
import vroom.util.GsonMessageBodyHandler;
import vroom.util.LangUtils;
import vroom.util.SPUtils;

public class BaseActivity extends AppCompatActivity {
    /*==================================================
	 * Variables/Objects
	 ===================================================*/
    public SharedPreferences sh;
    protected PassengerService pService;
    public Client client;
    public Gson gson = new Gson();
    public  List<NameValuePair> params = new ArrayList<>();
    /**
     * Last parsed server response; subclasses assign it from their network callbacks.
     */
    ResponseObject ro = null;
    Context con;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the language has to come from SPUtils rather than from fields
        // set later; the wrapped context is what the screen's resource lookups then use.
        SPUtils sp = SPUtils.getInstance("setting");
        int languageUser = sp.getInt("user_language");
        Context context = LangUtils.getAttachBaseContext(newBase, languageUser);

        super.attachBaseContext(context);
    }

    public void preInit(){
        // Copies the system night setting into AppCompat's default mode so the app follows the
        // device; an undefined setting is treated as day.
        switch (con.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }

    }

	protected void getCrediential() {
        // 10000 ms, applied to both connecting and reading, so a stalled server fails the request
        // after about ten seconds in either phase.
        int timeout = 10000;
        ClientConfig clientConf = new ClientConfig();
        clientConf.property(ClientProperties.CONNECT_TIMEOUT, timeout);
        clientConf.property(ClientProperties.READ_TIMEOUT,    timeout);
        // Every request made with this client carries HTTP basic authentication with these
        // credentials.
        clientConf.register(HttpAuthenticationFeature.basic("YOUR_API_USER", "YOUR_API_PASSWORD"));
        clientConf.register(GsonMessageBodyHandler.class);
        clientConf.register(AndroidFriendlyFeature.class);
        // A new client replaces the previous one on each call; earlier references keep their own
        // instance.
        client = ClientBuilder.newClient(clientConf);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * Removes Jersey's built-in providers whose class names start with the DataSource or
     * RenderedImage prefixes, so building the client does not try to load them.
     */
    public static class AndroidFriendlyFeature implements Feature {
        @Override
        public boolean configure(FeatureContext context) {
            context.register(new AbstractBinder() {
                @Override
                protected void configure() {
                    addUnbindFilter(new Filter() {
                        @Override
                        public boolean matches(Descriptor descriptor) {
                            final String impl = descriptor.getImplementation();
                            return impl.startsWith("org.glassfish.jersey.message.internal.DataSource") ||
                                    impl.startsWith("org.glassfish.jersey.message.internal.RenderedImage");
                        }
                    });
                }
            });
            // Returning true tells JAX-RS the feature was applied.
            return true;
        }
    }

}
