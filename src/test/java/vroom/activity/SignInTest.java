/*
 * Drives the Register and Login screens under Robolectric against the HostTest server, then checks
 * what the server stored and what the screens show or start. Registration tests read the
 * verification code from server.verifyCodes, which is keyed by prefix plus mobile. Sign-in tests
 * first create an account directly with registerOnServer. Each flow clicks a button and calls
 * settle() so the resulting request and its reply are handled before any assertion. The last test
 * chains Login, the booking screen and Login again, building each screen from the Intent the
 * previous one started.
 */
package vroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import vroom.HostTest;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.util.UserInfo;

public class SignInTest extends HostTest {

    /**
     * Creates the account through server.answer on "passenger/register" without going through the
     * Register screen. Each sign-in test therefore starts with an existing account under prefix
     * 852 and the given mobile and password.
     */
    private void registerOnServer(String mobile, String password) {
        Map<String, String> f = new HashMap<>();
        f.put("name", "Chan");
        f.put("password", password);
        f.put("email", "chan@example.com");
        f.put("mobile", mobile);
        f.put("mobilePrefix", "852");
        server.answer("passenger/register", f);
    }

    /**
     * Casts the found view to EditText, so an id that names another kind of view fails with
     * ClassCastException.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills in the rest of the register form with this code, agrees to the terms and submits it. */
    private static void submitRegistration(Register reg, String code) {
        type(reg, R.id.verifyCode, code);
        type(reg, R.id.regName, "Chan Tai Man");
        type(reg, R.id.regPass, "secret");
        type(reg, R.id.regEmail, "chan@example.com");
        ((CheckBox) reg.findViewById(R.id.agreeTerms)).setChecked(true);
        reg.findViewById(R.id.registerSubmitBtn).performClick();
        // The submit click starts a request, and settle() lets it and its reply run before the
        // caller asserts anything.
        settle();
    }

    @Test
    public void registerWithTheCodeTheServerSentLandsOnTheBookingScreen() {
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        type(reg, R.id.regMoblie, "91234567");
        reg.findViewById(R.id.sendVerifyCode).performClick();
        settle();
        // The code is read from the server's map under prefix and mobile joined: "852" +
        // "91234567" = "85291234567". The test therefore types exactly the code the server issued.
        submitRegistration(reg, server.verifyCodes.get("85291234567"));

        assertEquals("secret", server.passengers.get("85291234567").get("password"));
        // The id kept by UserInfo after registering has to equal the id the server gave the new
        // passenger.
        assertEquals(server.passengers.get("85291234567").get("id"), UserInfo.getId());
        assertEquals(PassengerActivity3.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesAWrongCodeAndASixthCodeInADay() {
        // Stores smsDelayTimer as 1 in the BOBOTAXI_P preferences before Register is built, ahead
        // of the send-button countdowns the loop below waits out.
        RuntimeEnvironment.getApplication().getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE).edit().putInt("smsDelayTimer", 1).commit();
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        TextView result = reg.findViewById(R.id.registrationResultText);
        type(reg, R.id.regMoblie, "91234567");
        reg.findViewById(R.id.sendVerifyCode).performClick();
        settle();
        // Picks a code that cannot match the issued one: "000000", unless the server issued
        // exactly that, in which case "111111".
        submitRegistration(reg, "000000".equals(server.verifyCodes.get("85291234567")) ? "111111" : "000000");
        assertEquals(reg.getString(R.string.verify_code_incorrect), result.getText().toString());
        // A wrong code must leave no passenger stored on the server.
        assertTrue(server.passengers.isEmpty());

        // The click above was the first send, so these five clicks are sends two to six. The last
        // is the sixth of the day and is refused with max_send_verify_code.
        for (int i = 0; i < 5; i++) {
            // As a user would, waits until the code's countdown has run out and its button is back.
            settleUntil(() -> reg.findViewById(R.id.sendVerifyCode).isEnabled());
            reg.findViewById(R.id.sendVerifyCode).performClick();
        }
        assertEquals(reg.getString(R.string.max_send_verify_code), text(reg, R.id.smsResult));
        // After the refusal the mobile field is still enabled.
        assertTrue(reg.findViewById(R.id.regMoblie).isEnabled());
    }

    @Test
    public void signInOpensTheBookingScreenAndRemembersTheLogin() {
        registerOnServer("61234567", "pw1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.loginMobile, "61234567");
        type(login, R.id.loginPass, "pw1");
        login.findViewById(R.id.loginBtn).performClick();
        settle();

        assertEquals(PassengerActivity3.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("852", UserInfo.getMobilePrefix());
        // The password is remembered under loginpass in the BOBOTAXI_P preferences.
        assertEquals("pw1", login.getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE).getString("loginpass", null));
    }

    @Test
    public void signInSaysWhyItFails() {
        registerOnServer("61234567", "pw1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TextView result = login.findViewById(R.id.loginResult);
        type(login, R.id.loginMobile, "61234567");
        login.findViewById(R.id.loginBtn).performClick();
        // Asserted with no settle(), so the missing-password message is set during the click
        // itself.
        assertEquals(login.getString(R.string.please_enter_password), result.getText().toString());

        type(login, R.id.loginPass, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        settle();
        assertEquals(login.getString(R.string.wrong_password), result.getText().toString());

        // The wrong password is still typed; switching to a mobile with no account gives
        // user_not_found instead of wrong_password.
        type(login, R.id.loginMobile, "69999999");
        login.findViewById(R.id.loginBtn).performClick();
        settle();
        assertEquals(login.getString(R.string.user_not_found), result.getText().toString());
        // None of the three failed attempts started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logOutShowsLoginWhichNoLongerSignsInByItself() {
        registerOnServer("61234567", "pw1");
        // With stored credentials (loginemail holds the mobile), this Login signs in by itself,
        // with nothing typed, once it is built and settled.
        RuntimeEnvironment.getApplication().getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE).edit().putString("loginemail", "61234567")
                .putString("loginpass", "pw1").putString("mobilePrefix", "852").commit();
        Login auto = Robolectric.buildActivity(Login.class).setup().get();
        settle();
        Intent home = shadowOf(auto).getNextStartedActivity();
        assertEquals(PassengerActivity3.class.getName(), home.getComponent().getClassName());

        PassengerActivity3 pa = Robolectric.buildActivity(PassengerActivity3.class, home).setup().get();
        settle();
        // Clears what the booking screen started while opening, so the next read returns the
        // Intent from the logout item.
        shadowOf(pa).clearNextStartedActivities();
        pa.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Intent next = shadowOf(pa).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Logging out removes the stored password.
        assertNull(pa.getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE).getString("loginpass", null));

        // Built from the Intent that logout started; with loginpass gone, this Login must start
        // nothing.
        Login again = Robolectric.buildActivity(Login.class, next).setup().get();
        settle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
