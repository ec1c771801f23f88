/*
 * Holds the five text parts of an address and converts them between three forms: an Android
 * Parcel, a JSON string and a shallow clone. writeToParcel and the Parcel constructor must read
 * and write the fields in the same order. toJsonObject and parseJsonObject share the snake_case
 * key names. equals and hashCode both cover all five fields.
 */
package org.n.account.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.contract.NotProguard;

@NotProguard
public class Address implements Parcelable, Cloneable {

    public String countryCode;
    public String address;
    public String city_town;
    public String zipCode;
    public String neighborhood;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor below; Parcel strings carry no names,
        // so swapping two lines would swap the fields.
        dest.writeString(countryCode);
        dest.writeString(address);
        dest.writeString(city_town);
        dest.writeString(zipCode);
        dest.writeString(neighborhood);
    }


    public Address() {
    }

    public Address(Parcel parcel) {
        countryCode = parcel.readString();
        address = parcel.readString();
        city_town = parcel.readString();
        zipCode = parcel.readString();
        neighborhood = parcel.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public static String toJsonObject(Address address) {
        if (address == null) {
            // A null address becomes the empty string, which parseJsonObject turns back into null.
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // JSON. parseJsonObject then reads them as "" through optString, and because equals
            // treats "" and null as different, a round trip changes equality.
            jsonObject.put("country_code", address.countryCode);
            jsonObject.put("address", address.address);
            jsonObject.put("city_town", address.city_town);
            jsonObject.put("zip_code", address.zipCode);
            jsonObject.put("neighborhood", address.neighborhood);
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }

    public static Address parseJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Address createAddress = null;
        try {
            // Malformed JSON throws here before createAddress is assigned, so the method returns
            // null. Valid JSON with missing keys yields "" for those fields.
            JSONObject jsonObject = new JSONObject(json);
            createAddress = new Address();
            createAddress.countryCode = jsonObject.optString("country_code");
            createAddress.address = jsonObject.optString("address");
            createAddress.city_town = jsonObject.optString("city_town");
            createAddress.zipCode = jsonObject.optString("zip_code");
            createAddress.neighborhood = jsonObject.optString("neighborhood");
        } catch (JSONException e) {
        }

        return createAddress;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Address address = (Address) obj;

        // Each field is compared null-safely: two nulls match, while null and "" do not.
        if (countryCode != null ? !countryCode.equals(address.countryCode) : address.countryCode != null) {
            return false;
        }
        if (this.address != null ? !this.address.equals(address.address) : address.address != null) {
            return false;
        }
        if (city_town != null ? !city_town.equals(address.city_town) : address.city_town != null) {
            return false;
        }
        if (zipCode != null ? !zipCode.equals(address.zipCode) : address.zipCode != null) {
            return false;
        }
        return neighborhood != null ? neighborhood.equals(address.neighborhood) : address.neighborhood == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals, multiplying by 31 at each step, so equal
        // addresses always hash the same.
        int result = countryCode != null ? countryCode.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (city_town != null ? city_town.hashCode() : 0);
        result = 31 * result + (zipCode != null ? zipCode.hashCode() : 0);
        result = 31 * result + (neighborhood != null ? neighborhood.hashCode() : 0);
        return result;
    }

    @Override
    public Address clone(){
        Address address = null;
        try {
            // Shallow field copy; the String fields are shared with the original. Since the class
            // implements Cloneable, the catch is never reached and the result is never null.
            address = (Address) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return address;
    }
}
