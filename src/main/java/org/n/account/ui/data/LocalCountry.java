/*
 * Builds country entries from a string-array resource where each item has the form phone code,
 * abbreviation and name joined by colons. The list loader and the two context lookups all read
 * that array in its own order and split each matching item the same way. The list lookup searches
 * a list that was already loaded, and all the types are Parcelable so entries can travel in
 * Intents or Bundles.
 */
package org.n.account.ui.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.n.account.core.contract.NotProguard;
import org.n.account.ui.R;

/**
 * 描述：用于保存字符串数组中的国家信息
 */
public class LocalCountry implements Parcelable, Cloneable {

    @NotProguard
    public String mAbbreviation;
    @NotProguard
    public String mName;
    @NotProguard
    public String mPhoneCode;

    /**
     * Shallow copy through Object.clone; since the three fields are immutable Strings, the copy is
     * independent of the original.
     */
    @Override
    public LocalCountry clone() throws CloneNotSupportedException {
        LocalCountry localCountry = null;
        try {
            localCountry = (LocalCountry) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return localCountry;
    }

    /**
     * Returns null for a null context or an empty array, otherwise one entry per item in array
     * order.
     */
    public static List<LocalCountry> loadFromRes(Context context) {
        if (context == null) {
            return null;
        }
        String[] item = context.getResources().getStringArray(R.array.com_accountkit_phone_country_codes);
        List<LocalCountry> datas = null;
        if (item != null && item.length > 0) {
            datas = new ArrayList<LocalCountry>(item.length);
            for (String s : item) {
                // Each item needs at least three colon-separated parts; fewer would throw on the
                // index reads below.
                String[] param = s.split(":");
                LocalCountry data = new LocalCountry();
                data.mPhoneCode = param[0];
                data.mAbbreviation = param[1];
                data.mName = param[2];
                datas.add(data);
            }
        }
        return datas;
    }

    /**
     * Exact match on the name part of each entry; the first match in array order wins.
     */
    public static LocalCountry findByName(Context context, String name) {
        if (context == null) {
            return null;
        }
        String[] item = context.getResources().getStringArray(R.array.com_accountkit_phone_country_codes);
        if (item == null) {
            return null;
        }
        for (String s : item) {
            // The leading colon in the search key keeps a name from matching only the tail of a
            // longer name.
            if (s.endsWith(":" + name)) {
                String[] param = s.split(":");
                LocalCountry data = new LocalCountry();
                data.mPhoneCode = param[0];
                data.mAbbreviation = param[1];
                data.mName = param[2];
                return data;
            }
        }
        return null;
    }

    /**
     * First item in array order that contains the abbreviation anywhere wins, so a hit inside the
     * phone code or name part also counts.
     */
    public static LocalCountry findByAbbreviation(Context context, String abbreviation) {
        if (context == null || TextUtils.isEmpty(abbreviation)) {
            return null;
        }
        String[] item = context.getResources().getStringArray(R.array.com_accountkit_phone_country_codes);
        if (item == null) {
            return null;
        }
        // Only the first two characters are searched; e.g. "USA" is cut to "US". The match is
        // case-sensitive.
        if (abbreviation.length() > 2) {
            abbreviation = abbreviation.substring(0, 2);
        }
        for (String s : item) {
            if (s.contains(abbreviation)) {
                String[] param = s.split(":");
                LocalCountry data = new LocalCountry();
                data.mPhoneCode = param[0];
                data.mAbbreviation = param[1];
                data.mName = param[2];
                return data;
            }
        }
        return null;
    }

    /**
     * Searches an already loaded list; null items are skipped, and a null name matches an entry
     * whose name is null, because TextUtils.equals is null-safe.
     */
    public static LocalCountry findByName(List<LocalCountry> datas, String name) {
        if (datas == null) {
            return null;
        }
        for (LocalCountry item : datas) {
            if (item == null) {
                continue;
            }
            if (TextUtils.equals(item.mName, name)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order abbreviation, name, phone code must match the reads in the Parcel
        // constructor.
        dest.writeString(this.mAbbreviation);
        dest.writeString(this.mName);
        dest.writeString(this.mPhoneCode);
    }

    public LocalCountry() {
    }

    public LocalCountry(Parcel in) {
        this.mAbbreviation = in.readString();
        this.mName = in.readString();
        this.mPhoneCode = in.readString();
    }

    public static final Creator<LocalCountry> CREATOR = new Creator<LocalCountry>() {
        @Override
        public LocalCountry createFromParcel(Parcel source) {
            return new LocalCountry(source);
        }

        @Override
        public LocalCountry[] newArray(int size) {
            return new LocalCountry[size];
        }
    };
}
