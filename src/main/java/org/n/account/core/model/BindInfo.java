/*
 * Holds a nickname and an integer sex for one binding. It converts to and from JSON and travels in
 * a Parcel. mapToJsonObj nests one such JSON object per map key into a single JSON string.
 */
package org.n.account.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.contract.NotProguard;

@NotProguard
public class BindInfo implements Parcelable, Cloneable {

    public String nickname;
    public int sex;

    public static BindInfo parseJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BindInfo info = new BindInfo();
        info.nickname = json.optString("nickname");
        try {
            // optString turns a numeric JSON value into text, so both 1 and "1" give 1. A missing
            // or non-numeric value leaves sex at 0.
            info.sex = Integer.parseInt(json.optString("sex"));
        } catch (Exception e) {
        }
        return info;
    }

    public static JSONObject toJsonObject(BindInfo info) {
        if (info == null) {
            // Unlike the other converters, this one returns the JSONObject itself, not a string,
            // and null for a null input.
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", info.nickname);
            jsonObject.put("sex", info.sex);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: the nickname string first, then the int.
        dest.writeString(nickname);
        dest.writeInt(sex);
    }


    public BindInfo() {
    }

    public BindInfo(Parcel parcel) {
        nickname = parcel.readString();
        sex = parcel.readInt();
    }

    public static final Creator<BindInfo> CREATOR = new Creator<BindInfo>() {
        @Override
        public BindInfo createFromParcel(Parcel source) {
            return new BindInfo(source);
        }

        @Override
        public BindInfo[] newArray(int size) {
            return new BindInfo[size];
        }
    };

    public static String mapToJsonObj(Map<String, BindInfo> bindInfoMap) {
        if (bindInfoMap == null || bindInfoMap.isEmpty()) {
            // A null or empty map gives "".
            return "";
        }

        try {
            JSONObject rootJson = new JSONObject();
            for (Map.Entry<String, BindInfo> infoEntry : bindInfoMap.entrySet()) {
                // A null BindInfo in the map yields null here, and put with null removes that key,
                // so such entries are left out of the JSON.
                rootJson.put(infoEntry.getKey(), toJsonObject(infoEntry.getValue()));
            }
            return rootJson.toString();
        } catch (JSONException e) {
        }

        return "";
    }

    @Override
    public BindInfo clone() {
        BindInfo bindInfo = null;
        try {
            bindInfo = (BindInfo) super.clone();
        }catch (CloneNotSupportedException e){
        }
        return bindInfo;
    }
}
