/*
 * Holds a university and a high school name and converts them between a Parcel, a JSON string, a
 * shallow clone and a comma-joined display string. The Parcel order and the JSON keys must agree
 * between each writer and its reader. equals and hashCode compare both fields.
 */
package org.n.account.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.contract.NotProguard;

@NotProguard
public class Education implements Parcelable, Cloneable {

    public String university;
    public String highSchool;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor.
        dest.writeString(university);
        dest.writeString(highSchool);
    }

    public Education() {
    }

    public Education(Parcel parcel) {
        university = parcel.readString();
        highSchool = parcel.readString();
    }

    public static final Creator<Education> CREATOR = new Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel source) {
            return new Education(source);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };

    public static String toJsonObject(Education education) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null fields are dropped from the JSON by put, so a parse after that yields "" for
            // them instead of null.
            jsonObject.put("university", education.university);
            jsonObject.put("high_school", education.highSchool);
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }

    public static Education parseJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Education createEducation = null;
        try {
            // Malformed JSON throws here, before createEducation is assigned, so the method
            // returns null. Missing keys become "".
            JSONObject jsonObject = new JSONObject(json);
            createEducation = new Education();
            createEducation.university = jsonObject.optString("university");
            createEducation.highSchool = jsonObject.optString("high_school");
        } catch (JSONException e) {
        }

        return createEducation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Education education = (Education) obj;

        // Compares null-safely, so null and "" count as different values.
        if (university != null ? !university.equals(education.university) : education.university != null) {
            return false;
        }
        return highSchool != null ? highSchool.equals(education.highSchool) : education.highSchool == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal objects share a hash.
        int result = university != null ? university.hashCode() : 0;
        result = 31 * result + (highSchool != null ? highSchool.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For university "A" and high school "B", the result is "A,B". With only the high school
        // it is "B", and with both empty it is "".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty( university)) {
            builder.append(university);
        }
        // A comma separates the two only when both are present.
        if (!TextUtils.isEmpty( highSchool)) {
            if (builder.length() > 0) builder.append(",");
            builder.append(highSchool);
        }
        return builder.toString();
    }

    @Override
    public Education clone() {
        Education education = null;
        try {
            // Shallow copy that shares the two Strings. Because the class implements Cloneable,
            // the catch never runs.
            education = (Education) super.clone();
        }catch (CloneNotSupportedException e){
        }
        return education;
    }
}
