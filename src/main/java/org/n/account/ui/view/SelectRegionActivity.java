/*
 * Lets the user pick a region from a list that is loaded off the main thread, and also offers a
 * region derived from the device location. onLoad fills the list in the background and then, on
 * the UI thread, calls initLocation. initLocation checks permission, tries cached fixes from the
 * network and then the GPS provider, and registers for live updates. Each fix is turned into an
 * address by a Geocoder in the background, and that address may replace the current selection.
 * selectCountry is the shared selection written by list taps and by geocoding, and readyToBack
 * returns it as the "region" result only when it differs from the region passed in.
 */
package org.n.account.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import java.util.List;
import java.util.concurrent.Callable;

import org.n.account.core.AccountSDK;
import org.n.account.core.utils.Utils;
import org.n.account.net.NetCode;
import org.n.account.ui.R;
import org.n.account.ui.adapter.RegionAdapter;
import org.n.account.ui.data.LocalCountry;

public class SelectRegionActivity extends SDKActivity {

 
    /**
     * Matched in onRequestPermissionsResult so that locating resumes after the permission prompt.
     */
    public static final int REQUEST_GRANT_LOCATION_CODE = 290;

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public RecyclerView mRegionRecyclerView;

    public ImageView mBackTv;
    public TextView mTitleTv;
    public TextView mLocationTv;
    public TextView mSelectTv;
    public TextView mCountryTv;

    public RegionAdapter mAdapter;

    /**
     * The current selection. It starts as the "region" extra and is changed by list taps or by a
     * geocoded address.
     */
    public LocalCountry selectCountry;
    /**
     * Name of the region passed in, kept so readyToBack can tell whether the selection changed.
     */
    public String countryName;

    public LocationManager mLocationManager;
    /**
     * Latest fix, written by hasLastKnownLocation and by updateLocation.
     */
    public Location location;
    public LocationListener locationListener;
    public int themeResId;

    /**
     * Requests permission only when neither fine nor coarse location is granted, so coarse alone
     * counts as enough. It returns false while the request is pending, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean ensurePermissions() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_GRANT_LOCATION_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_select_region);
    }

    @Override
    public void initIntent(Intent intent) {
        this.selectCountry = intent.getParcelableExtra("region");
        if (null != selectCountry) {
            countryName = this.selectCountry.mName;
        }
        // A theme id of 0 or less keeps the default theme.
        themeResId = intent.getIntExtra("theme_id", 0);
        if (themeResId > 0) {
            setTheme(themeResId);
        }
    }

    @Override
    public void initViews() {
        mRegionRecyclerView = Utils.findView(this, R.id.region_recyclerview);
        mBackTv = Utils.findView(this,R.id.back_tv);
        mTitleTv = Utils.findView(this,R.id.title_tv);
        mLocationTv = Utils.findView(this,R.id.region_location_tv);
        mSelectTv = Utils.findView(this,R.id.selected_tv);
        mCountryTv = Utils.findView(this,R.id.region_selected_tv);
        mRegionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
       
        Utils.findView(this, R.id.save_btn).setVisibility(View.GONE);

        mTitleTv.setText(R.string.select_region);
        // Tints the back icon with the title bar text color from the current theme's ProfileStyle
        // attributes. The typed array is recycled once it has been read.
        if (getTheme() != null) {
            TypedArray a = getTheme().obtainStyledAttributes(R.styleable.ProfileStyle);
            Drawable drawable = DrawableCompat.wrap(mBackTv.getDrawable());
            DrawableCompat.setTintList(drawable, a.getColorStateList(R.styleable.ProfileStyle_profile_titleBar_textColor));
            mBackTv.setImageDrawable(drawable);
            a.recycle();
        }
        // On a translucent window, the title bar is padded down by the status bar height so its
        // content does not sit under the status bar.
        if (isTranslucent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = Utils.findView(this, R.id.title_bar_layout);
            view.setPadding(view.getPaddingLeft(), Utils.getStatusHeight(this), view.getPaddingRight(), view.getPaddingBottom());;
        }
    }

    @Override
    public void initListeners() {
         mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyToBack();
                finish();
            }
        });
        mSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyToBack();
                finish();
            }
        });

        mLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the "positioning" text and sets clicked, so the next geocoded address
                // overrides any existing selection.
                updateAddressTv(null);
                clicked = true;
                // Without permission, a prompt is shown and work continues in
                // onRequestPermissionsResult. With permission, the network provider is preferred
                // over GPS, and if neither is enabled the failure text is shown.
                if (ensurePermissions()) {
                    if (checkProvider(LocationManager.NETWORK_PROVIDER)) {
                        requestLocation(LocationManager.NETWORK_PROVIDER);
                    } else if (checkProvider(LocationManager.GPS_PROVIDER)) {
                        requestLocation(LocationManager.GPS_PROVIDER);
                    } else {
                        mLocationTv.setText(R.string.common_positioning_failed);
                    }
                }
            }
        });
    }

    /**
     * Returns false when the location manager has not been obtained yet (before initLocation),
     * when the device does not know the provider, or when the provider is disabled.
     */
    private boolean checkProvider(String provider) {
        if (mLocationManager == null) {
            return false;
        }
        return (provider != null && mLocationManager.getAllProviders().contains(provider)
                                            && mLocationManager.isProviderEnabled(provider));
    }

    @Override
    public void onLoad() {
        showLoading("", true);
        Task.BACKGROUND_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // The list is read on a background thread. On a null result the adapter is never
                // set and initLocation is not reached.
                final List<LocalCountry> items = LocalCountry.loadFromRes(SelectRegionActivity.this);
                if (null == items) {
                    return;
                }
                // Views are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        mAdapter = new RegionAdapter(SelectRegionActivity.this, items);
                        mRegionRecyclerView.setAdapter(mAdapter);
                        mAdapter.setOnItemClickListener(new RegionAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, LocalCountry item) {
                                selectCountry = item;
                                updateSelectTv(selectCountry);
                                // The handler receives NEED_TOAST and a success message. A null
                                // handler skips the notice.
                                if (AccountSDK.getExceptionHandler() != null) {
                                    AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_success, getString(R.string.selected)));
                                }
                            }
                        });
                        // Shows the region passed in before a location lookup can replace it.
                        updateSelectTv(selectCountry);
                        // Location work starts only after the list is ready.
                        initLocation();
                    }
                });
            }
        });
    }

    /**
     * A null region shows the "no region selected" text and hides the confirm control.
     */
    private void updateSelectTv(LocalCountry region) {
        if (region == null) {
            mSelectTv.setVisibility(View.GONE);
            mCountryTv.setText(R.string.region_no_selected);
        } else {
            mCountryTv.setText(region.mName);
            mSelectTv.setVisibility(View.VISIBLE);
        }
    }

    private void initLocation() {
        // The manager is obtained here, so checkProvider returns false for every provider until
        // this line runs.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ensurePermissions()) {
            // A cached fix is shown at once. Live updates are then requested from the first
            // enabled provider, network before GPS, and failure text appears when neither provider
            // is enabled.
            boolean hasLastKnown = false;
            if (hasLastKnownLocation(LocationManager.NETWORK_PROVIDER)) {
                hasLastKnown = true;
                updateLocation(location);
            } else if (hasLastKnownLocation(LocationManager.GPS_PROVIDER)) {
                hasLastKnown = true;
                updateLocation(location);
            }
            if (checkProvider(LocationManager.NETWORK_PROVIDER)) {
                requestLocation(LocationManager.NETWORK_PROVIDER);
            } else if (checkProvider(LocationManager.GPS_PROVIDER)) {
                requestLocation(LocationManager.GPS_PROVIDER);
            } else {
                if (!hasLastKnown) {
                    mLocationTv.setText(R.string.common_positioning_failed);
                }
            }
        }
    }

    /**
     * On success, stores the cached fix in the location field, which is why callers pass that
     * field to updateLocation.
     */
    private boolean hasLastKnownLocation(String provider) {
        if (!checkProvider(provider)) {
            return false;
        }
        Location location = mLocationManager.getLastKnownLocation(provider);
        if (location != null) {
            this.location = location;
            return true;
        }
        return false;
    }

    private void requestLocation(String provider) {
        if (!checkProvider(provider)) {
            return;
        }
        // Each call replaces the stored listener, so a listener still waiting is removed first;
        // only the latest one can be removed by updateLocation or onDestroy.
        if (locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                updateLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                
            }

            @Override
            public void onProviderDisabled(String provider) {
                mLocationTv.setText(R.string.common_positioning_failed);
            }
        };
        // Asks for updates at most every 1500 ms with no minimum distance. Callbacks arrive on the
        // calling thread's looper, which here is the main thread.
        mLocationManager.requestLocationUpdates(provider, 1500, 0, locationListener);
    }

    /**
     * The first non-null fix unregisters the listener, so each request leads to one live fix being
     * geocoded. A null fix shows the failure text.
     */
    private void updateLocation(Location _location) {
        if (_location != null) {
            location = _location;
            if (locationListener != null) {
                if (mLocationManager != null) {
                    mLocationManager.removeUpdates(locationListener);
                }
            }
            getAddress(location);
        } else {
            mLocationTv.setText(R.string.common_positioning_failed);
        }
    }

    private void getAddress(Location location) {
        // The lookup runs through Task.callInBackground, and its result is handled on the UI
        // thread executor. An empty result leaves the text unchanged; a failed lookup shows the
        // failure text.
        final Geocoder geocoder = new Geocoder(this);
        if (Geocoder.isPresent()) {
            Task.callInBackground(new Callable<Address>() {
                @Override
                public Address call() throws Exception {
                    // Asks for at most one address, and only that first one is used.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (null != addresses && addresses.size() > 0) {
                        return addresses.get(0);
                    }
                    return null;
                }
            }).continueWith(new Continuation<Address, Object>() {
                @Override
                public Object then(Task<Address> task) throws Exception {
                    if (task.isFaulted()) {
                        mLocationTv.setText(R.string.common_positioning_failed);
                    } else if (task.getResult() != null) {
                        updateAddressTv(task.getResult());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            mLocationTv.setText(R.string.common_positioning_failed);
        }
    }

    /**
     * A null address means a lookup is in progress. With country "X" and locality "Y" the text
     * becomes "X Y". With no locality it is just "X", and an empty country name counts as failure.
     */
    private void updateAddressTv(Address address) {
        if (address == null) {
            mLocationTv.setText(R.string.positioning);
        } else {
            if (TextUtils.isEmpty(address.getCountryName())) {
                mLocationTv.setText(R.string.common_positioning_failed);
            } else {
                String locality = address.getLocality();
                if (TextUtils.isEmpty(locality)) {
                    mLocationTv.setText(address.getCountryName());
                } else {
                    mLocationTv.setText(address.getCountryName() + " " + locality);
                }
                // Display the login region according to LBS at the beginning. After platform selection, it will not be switched.
                if (this.selectCountry == null || TextUtils.isEmpty(this.selectCountry.mName) || clicked) {
                    this.selectCountry = LocalCountry.findByName(this, address.getCountryName());
                    //update selected country
                    mCountryTv.setText(address.getCountryName());
                    mSelectTv.setVisibility(View.VISIBLE);
                    if (AccountSDK.getExceptionHandler() != null) {
                        AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_success, getString(R.string.selected)));
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Fine or coarse location is enough, as in ensurePermissions.
        if (requestCode == REQUEST_GRANT_LOCATION_CODE) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    boolean hasLastKnown = false;
                    if (hasLastKnownLocation(LocationManager.NETWORK_PROVIDER)) {
                        hasLastKnown = true;
                        updateLocation(location);
                    } else if (hasLastKnownLocation(LocationManager.GPS_PROVIDER)) {
                        hasLastKnown = true;
                        updateLocation(location);
                    }

                    if (checkProvider(LocationManager.NETWORK_PROVIDER)) {
                        requestLocation(LocationManager.NETWORK_PROVIDER);
                    } else if (checkProvider(LocationManager.GPS_PROVIDER)) {
                        requestLocation((LocationManager.GPS_PROVIDER));
                    } else {
                        if (!hasLastKnown)
                            mLocationTv.setText(R.string.common_positioning_failed);
                    }
                    // Returning here skips the failure text below, which is shown when permission
                    // is denied or the result is empty.
                    return;
                }
            }
            mLocationTv.setText(R.string.common_positioning_failed);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops updates from reaching an activity that is being destroyed.
        if (mLocationManager != null && locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
            locationListener = null;
            mLocationManager = null;
        }
        super.onDestroy();
    }

    /**
     * Set by a tap on the location row and never cleared, so every later geocoded address replaces
     * the selection.
     */
    public boolean clicked;

    @Override
    public void onBackPressed() {
        readyToBack();
        super.onBackPressed();
    }

    /**
     * Sets RESULT_OK with the "region" extra only when a region is selected and its name differs
     * from the one passed in. For example, if the activity opens with "A" and the user picks "A"
     * again, no result is set and the caller gets the default.
     */
    private void readyToBack() {
        if (selectCountry != null && !TextUtils.equals(countryName, selectCountry.mName)) {
            Intent intent = new Intent();
            intent.putExtra("region", selectCountry);
            setResult(Activity.RESULT_OK, intent);
        }
    }

}
