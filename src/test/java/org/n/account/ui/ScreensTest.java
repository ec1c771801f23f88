/*
 * Robolectric checks of single account screens: what the login screens show, how the email form
 * rejects bad input, how the region picker lists regions and fills in a located place, and which
 * education a dialog marks as checked. Each test first calls signInGuest from HostTestBase, then
 * builds the screen through open. The region test swaps the platform Geocoder for FedGeocoder,
 * whose static address the test sets before the screen starts, so the screen's lookup returns that
 * address.
 */
package org.n.account.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.n.account.HostTestBase;
import org.n.account.ui.data.LocalCountry;
import org.n.account.ui.view.EducationSelectDialog;
import org.n.account.ui.view.EmailRegisterActivity;
import org.n.account.ui.view.LoginActivity;
import org.n.account.ui.view.LoginActivityBack;
import org.n.account.ui.view.SelectRegionActivity;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends HostTestBase {

    /**
     * Builds the activity and runs setup(), which takes it through create, start, resume and
     * visible, so its views are inflated and laid out before any findViewById.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void loginScreensShowTheirLayout() throws Exception {
        signInGuest();
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The slogan area is expected to hold exactly two child views.
        assertEquals(2, ((android.view.ViewGroup) login.findViewById(R.id.login_slogan_layout)).getChildCount());
        // the shipped config allows Facebook (3) but not Google (2)
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_with_fb_btn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_with_gp_btn).getVisibility());
        // The account kit section stays hidden under the shipped config.
        assertEquals(View.GONE, login.findViewById(R.id.account_kit_layout).getVisibility());
        // the inline phone and email section is LoginActivityBack's alone
        assertEquals(View.GONE, login.findViewById(R.id.ll_phone_email_login).getVisibility());
        // A second, separate activity built from LoginActivityBack, where the same view id is
        // expected to be visible instead of gone.
        LoginActivityBack back = open(LoginActivityBack.class, new Intent(app, LoginActivityBack.class));
        assertEquals(View.VISIBLE, back.findViewById(R.id.ll_phone_email_login).getVisibility());
    }

    @Test
    public void emailScreenChecksItsInput() throws Exception {
        signInGuest();
        EmailRegisterActivity email = open(EmailRegisterActivity.class, new Intent(app, EmailRegisterActivity.class));
        // With both fields empty, Continue shows the empty-input toast.
        email.findViewById(R.id.btn_continue).performClick();
        assertEquals(app.getString(R.string.login_e_p_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.login_ed_email)).setText("not an email");
        ((EditText) email.findViewById(R.id.login_ed_password)).setText("secret1");
        // Both fields are now filled, but the email has no valid form, so a different toast is
        // expected.
        email.findViewById(R.id.btn_continue).performClick();
        assertEquals(app.getString(R.string.login_email_illegal), ShadowToast.getTextOfLatestToast());
        // The "already have an account" link switches the screen to sign-in, which the title text
        // confirms.
        email.findViewById(R.id.login_already).performClick();
        assertEquals(app.getString(R.string.login_by_email),
                ((TextView) email.findViewById(R.id.title_tv)).getText().toString());
    }

    /** Feeds the device's Geocoder with the address of the run's location. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * Static so the test can set it before the activity creates its own Geocoder; every
         * getFromLocation call then returns this one address, whatever the coordinates.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks isPresent goes on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = FedGeocoder.class)
    public void regionScreenListsRegionsAndLocates() throws Exception {
        signInGuest();
        // Location permissions have to be granted before the screen can read the last known
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider is enabled and given a fixed last known fix, so a location request
        // is answered at once, without a real provider.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        FedGeocoder.address = new Address(Locale.US);
        FedGeocoder.address.setCountryName("United Kingdom");
        FedGeocoder.address.setLocality("London");

        SelectRegionActivity region = open(SelectRegionActivity.class, new Intent(app, SelectRegionActivity.class));
        RecyclerView list = region.findViewById(R.id.region_recyclerview);
        // The adapter is set asynchronously, so the test waits for it before counting rows.
        waitFor(() -> list.getAdapter() != null);
        // One row is expected for each entry in the phone country code array.
        assertEquals(app.getResources().getStringArray(R.array.com_accountkit_phone_country_codes).length,
                list.getAdapter().getItemCount());
        TextView located = region.findViewById(R.id.region_location_tv);
        // The located label joins the geocoded country name and locality with a space: "United
        // Kingdom" and "London" give "United Kingdom London".
        waitFor(() -> "United Kingdom London".equals(located.getText().toString()));
        // Pressing back returns the located region as the activity result, under the extra key
        // "region".
        region.findViewById(R.id.back_tv).performClick();
        LocalCountry result = shadowOf(region).getResultIntent().getParcelableExtra("region");
        assertEquals("GB", result.mAbbreviation);
    }

    @Test
    public void educationDialogChecksTheCurrentEducation() throws Exception {
        signInGuest();
        Activity host = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        EducationSelectDialog dialog = new EducationSelectDialog(host);
        // Index 2 of the education array is used as the education that should come back checked.
        String university = app.getResources().getStringArray(R.array.education_array)[2];
        dialog.setCurrentEducation(university);
        dialog.show();
        RadioGroup group = dialog.findViewById(R.id.radio_group);
        // The checked radio button's label has to equal the string passed to setCurrentEducation.
        assertEquals(university,
                ((TextView) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
    }
}
