/*
 * Base for fragments that call the backend. It builds Jersey clients that use basic
 * authentication, the Gson body handler and BaseActivity2's Android feature, and it turns JSON
 * arrays into typed lists. The clients live in static fields that every subclass shares. A
 * subclass calls getCrediential or getCrediential2 before it sends a request, and each call
 * replaces what the fields held.
 */
package vroom.activity.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

import vroom.activity.BaseActivity2;
import vroom.activity.passenger.PassengerActivity3;
import vroom.util.GsonMessageBodyHandler;

public class BaseFragment extends Fragment {

    View v;

    static PassengerActivity3 da;
    static int error = 0; //0 = can load data, 1= error
    public static Client my_client;
    public static Client my_client2;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Creates two clients from a single config and overwrites both shared fields. A task that
     * already read the old client object keeps using that object.
     */
    protected static void getCrediential() {

        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(HttpAuthenticationFeature.basic("API_USERNAME", "API_PASSWORD"));
        clientConfig.register(GsonMessageBodyHandler.class);
        clientConfig.register(BaseActivity2.AndroidFriendlyFeature.class);

        my_client = ClientBuilder.newClient(clientConfig);
        my_client2 = ClientBuilder.newClient(clientConfig);

    }

    /**
     * Same setup as getCrediential, but it replaces only my_client2 and leaves my_client
     * untouched, which is still null if getCrediential has never run.
     */
    protected static void getCrediential2() {

        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(HttpAuthenticationFeature.basic("API_USERNAME", "API_PASSWORD"));
        clientConfig.register(GsonMessageBodyHandler.class);
        clientConfig.register(BaseActivity2.AndroidFriendlyFeature.class);

        my_client2 = ClientBuilder.newClient(clientConfig);

    }

    /**
     * Parses json as an array and converts each element into jsonObjectType with Gson. Any
     * failure, such as text that is not an array, is caught and logged, and the items converted so
     * far are returned. The caller therefore gets an empty or partial list instead of an
     * exception; "[{...},{...}]" gives two elements.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> jsonObjectType) {

        List<T> my_list = new ArrayList<T>();

        try {

            JsonParser parser = new JsonParser();
            JsonArray JsonArray = parser.parse(json).getAsJsonArray();

            for (JsonElement element : JsonArray) {
                my_list.add(new Gson().fromJson(element, jsonObjectType));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return my_list;
    }

}
