/*
 * Holds one account's profile as public fields and moves it between four forms: server JSON
 * (parseJson), an Android Parcel (the Parcel constructor and writeToParcel, which must stay in the
 * same order), a local content-provider row (updateOrInsert, with the column names at the bottom),
 * and a map of changed fields for an update request (buildUpdateParams). Rows marked with
 * USER_STATE_IS_CURRENT stand for the signed-in account. updateOrInsert and buildUpdateParams
 * compare this instance, taken as the stored or old data, with a second instance holding new data,
 * and emit only the fields that differ. UserModel reads the same columns back through
 * readFromCursor.
 */
package org.n.account.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.data.DbProvider;
import org.n.account.core.utils.Utils;

@NotProguard
public class User implements Parcelable, Cloneable {
    /**
     * The unique user account.
     */
    public String mSupaNo = null;

    /**
     * The user account type.
     */
    public int mUserType;

    /**
     * Login type.
     */
    public int mLoginType = -1;

    /**
     * The user's name or nickname
     */
    public String mNickName;

    /**
     * The user's gender, and is an optional field, default 0.
     */
    public int mGender = 0;

    /**
     * The user's real name
     */
    public String mUserName = null;

    /**
     * The user's avatar picture URL address
     */
    public String mPictureUrl = null;
    
    /**
     * The User's background picture URL address
     * */
    public String mBGPictureUrl = null;

    /**
     * The user's email address
     */
    public String mEmail = null;

    /**
     * The user mobile number
     */
    public String mMobile = null;

    /**
     * Self-introduction
     */
    public String mSelfInfo = null;
    
    /**
     * The user's date of birth
     * */
    public String mBirthyDate;

    /**
     * Null when the server sent no usable hobbies array or the stored column was empty; otherwise
     * one name per entry.
     */
    public List<String> mHobbies;

    public Address mAddress;

    public Education mEducation;

    public String mWorkExp;

    /**
     * Keyed by the names found under the server's "bind" object; null when that object was absent
     * or not an object.
     */
    public Map<String, BindInfo> mBindInfoMap;
    
    /**
     * Only readFromCursor sets this, from the state column; parsed or unparcelled users keep -1.
     */
    public int mUserState = -1;

    public User() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. mUserState is not in the
     * parcel and stays -1.
     */
    public User(Parcel in) {
        mSupaNo = in.readString();
        mUserType = in.readInt();
        mLoginType = in.readInt();
        mGender = in.readInt();
        mUserName = in.readString();
        mNickName = in.readString();
        mPictureUrl = in.readString();
        mBGPictureUrl = in.readString();
        mEmail = in.readString();
        mMobile = in.readString();
        mSelfInfo = in.readString();
        mBirthyDate = in.readString();
        mWorkExp = in.readString();
        // The entry count comes first, then count key/value pairs; writeToParcel writes 0 for a
        // null map, so a parcelled null map comes back as an empty map.
        int bindInfoCount = in.readInt();
        mBindInfoMap = new HashMap<String, BindInfo>(bindInfoCount);
        for (int i = 0; i < bindInfoCount; i++) {
            String key = in.readString();
            BindInfo value = in.readParcelable(BindInfo.class.getClassLoader());
            mBindInfoMap.put(key, value);
        }
        mAddress = in.readParcelable(Address.class.getClassLoader());
        mEducation = in.readParcelable(Education.class.getClassLoader());
        mHobbies = in.createStringArrayList();
    }

    /**
     * 解析json为User.
     *
     * @param jsonObject
     * @return 如果 jsonObject 为null,返回null
     * @throws JSONException
     */
    public static User parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        final User user = new User();
        // getString throws JSONException when "supa_no" is missing, so the account id is the one
        // required key; every other field falls back to the opt defaults.
        user.mSupaNo = jsonObject.getString("supa_no");
        user.mUserType = jsonObject.optInt("user_type");
        // optInt returns 0 for a missing key, so a parsed user ends up with login type 0, not the
        // field's -1 default.
        user.mLoginType = jsonObject.optInt("account_type");
        user.mGender = jsonObject.optInt("sex");
        user.mUserName = jsonObject.optString("uname");
        user.mNickName = jsonObject.optString("nickname");
        user.mPictureUrl = jsonObject.optString("upic");
        user.mBGPictureUrl = jsonObject.optString("bg_pic");
        user.mEmail = jsonObject.optString("email");
        user.mMobile = jsonObject.optString("mobile");
        user.mSelfInfo = jsonObject.optString("self_intro");
        user.mBirthyDate = jsonObject.optString("birthdate");
        JSONArray hobbies = null;
        // The hobbies value is read as text and parsed again, so it may arrive either as a JSON
        // array or as a string holding one; a parse failure is swallowed and leaves mHobbies null.
        if (jsonObject.has("hobbies") && !jsonObject.isNull("hobbies")) {
            try {
                String hobbiesText = jsonObject.optString("hobbies");
                if (!TextUtils.isEmpty(hobbiesText)) {
                    hobbies = new JSONArray(hobbiesText);
                }
            } catch (Exception e) {
            }
            if (hobbies != null) {
                int size = hobbies.length();
                user.mHobbies = new ArrayList<String>(size);
                for (int i = 0; i < size; i++) {
                    // Each entry must be an object with a "name" key; non-object entries are
                    // skipped, so the list can be shorter than the array. For example,
                    // [{"name":"chess"},3] yields ["chess"].
                    JSONObject item = hobbies.optJSONObject(i);
                    if (item != null) {
                        user.mHobbies.add(item.optString("name"));
                    }
                }
            }
        }
        user.mWorkExp = jsonObject.optString("work_exp");
        // Iterates every key of the "bind" object and stores what BindInfo.parseJson returns for
        // that key's object.
        if (jsonObject.has("bind")) {
            JSONObject bindJson = jsonObject.optJSONObject("bind");
            if (bindJson != null) {
                Iterator<String> keys = bindJson.keys();
                user.mBindInfoMap = new HashMap<String, BindInfo>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    user.mBindInfoMap.put(key,
                            BindInfo.parseJson(bindJson.optJSONObject(key)));
                }
            }
        }
        // optString gives an empty string for a missing key, so the Address and Education parsers
        // receive "" rather than null in that case.
        user.mAddress = Address.parseJsonObject(jsonObject.optString("address"));
        user.mEducation = Education.parseJsonObject(jsonObject.optString("edu_exp"));
        return user;
    }

    /**
     * Copies are independent for the address, education, hobby list and map container, but the
     * map's BindInfo values are the same objects as in the source, so changing one of them shows
     * up in both users. Returns null only if super.clone throws, which implementing Cloneable
     * prevents.
     */
    @Override
    public User clone() {
        User user = null;
        try {
            user = (User) super.clone();
            user.mAddress = mAddress == null ? null : mAddress.clone();
            user.mEducation = mEducation == null ? null : mEducation.clone();
            // After super.clone, user.mHobbies still refers to this list, so this copies the
            // current list into a new ArrayList.
            if(mHobbies!=null)
                user.mHobbies = new ArrayList<String>(user.mHobbies);
            if(mBindInfoMap!=null){
                user.mBindInfoMap = new HashMap<String, BindInfo>();
                for(Map.Entry<String, BindInfo> entry : mBindInfoMap.entrySet()){
                    user.mBindInfoMap.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (CloneNotSupportedException e) {
            // never happen
        }
        return user;
    }

    /**
     * Compare the changes between the User instance and provided updatedUser
     * instance.<br>
     * 
     * If no params to update,an empty Map will return.<br>
     * 
     * @param updatedUser
     *            User instance which contains the user new data that could be
     *            used to update.
     * @return A Map instance contains the params need to update user info.
     */
    public Map<String, String> buildUpdateParams(User updatedUser) {
        Map<String, String> params = new HashMap<String, String>();

        if (mGender != updatedUser.mGender) {
            params.put("sex", String.valueOf(updatedUser.mGender));
        }
        if (!TextUtils.equals(mUserName, updatedUser.mUserName)) {
            params.put("uname", updatedUser.mUserName);
        }
        if (!TextUtils.equals(mNickName, updatedUser.mNickName)) {
            params.put("nickname", updatedUser.mNickName);
        }
        if (!TextUtils.equals(mPictureUrl, updatedUser.mPictureUrl)) {
            params.put("upic", updatedUser.mPictureUrl);
        }
        if(!TextUtils.equals(mBGPictureUrl, updatedUser.mBGPictureUrl)){
            params.put("bg_pic",updatedUser.mBGPictureUrl);
        }
        if (!TextUtils.equals(mEmail, updatedUser.mEmail)) {
            params.put("email", updatedUser.mEmail);
        }
        if (!TextUtils.equals(mMobile, updatedUser.mMobile)) {
            params.put("mobile", updatedUser.mMobile);
        }
        if (!TextUtils.equals(mSelfInfo, updatedUser.mSelfInfo)) {
            params.put("self_intro", updatedUser.mSelfInfo);
        }
        if(!TextUtils.equals(mBirthyDate, updatedUser.mBirthyDate)){
            params.put("birthdate",updatedUser.mBirthyDate);
        }
        // Hobbies are sent only when the new list is non-null and non-empty; a list that was
        // cleared or set to null adds no "hobbies" entry. The value is the list as a JSON array of
        // plain strings.
        if (mHobbies == null
                || (mHobbies != null && !mHobbies
                        .equals(updatedUser.mHobbies))) {
            if (updatedUser.mHobbies != null && !updatedUser.mHobbies.isEmpty()) {
                JSONArray array = new JSONArray(updatedUser.mHobbies);
                params.put("hobbies", array.toString());
            }
        }
        // As with hobbies, education and address are sent only when the new value is non-null,
        // encoded by the type's own toJsonObject.
        if (mEducation == null
                || (mEducation != null && !mEducation
                        .equals(updatedUser.mEducation))) {
            if (updatedUser.mEducation != null) {
                params.put("edu_exp",
                        Education.toJsonObject(updatedUser.mEducation));
            }
        }
        if (mAddress == null
                || (mAddress != null && !mAddress.equals(updatedUser.mAddress))) {
            if (updatedUser.mAddress != null) {
                params.put("address",
                        Address.toJsonObject(updatedUser.mAddress));
            }
        }
        if(!TextUtils.equals(mWorkExp, updatedUser.mWorkExp)){
            params.put("work_exp", updatedUser.mWorkExp);
        }
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSupaNo);
        dest.writeInt(mUserType);
        dest.writeInt(mLoginType);
        dest.writeInt(mGender);
        dest.writeString(mUserName);
        dest.writeString(mNickName);
        dest.writeString(mPictureUrl);
        dest.writeString(mBGPictureUrl);
        dest.writeString(mEmail);
        dest.writeString(mMobile);
        dest.writeString(mSelfInfo);
        dest.writeString(mBirthyDate);
        dest.writeString(mWorkExp);
        // Writes 0 for a null map so the reader's loop runs zero times; the count must match the
        // number of pairs written below.
        dest.writeInt(mBindInfoMap == null ? 0 : mBindInfoMap.size());
        if (mBindInfoMap != null) {
            for (Map.Entry<String, BindInfo> entry : mBindInfoMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        dest.writeParcelable(mAddress, flags);
        dest.writeParcelable(mEducation, flags);
        // Hobbies go last, matching createStringArrayList as the constructor's final read.
        dest.writeStringList(mHobbies);
    }

    /**
     * Lets Android rebuild User objects and arrays from a Parcel via the Parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Returns true when a row was inserted or at least one row was updated. On insert every column
     * comes from this instance; on update only the columns where newModel differs from this
     * instance are written, with newModel's values. The stored row is looked up by mSupaNo
     * together with the current-state flag.
     */
    public boolean updateOrInsert(Context context, User newModel, boolean force) {
        // need2Insert starts as force, and the query runs only when force is false. Without
        // force, a user with no stored row is inserted.
        boolean need2Insert = force;
        if (!need2Insert) {
            Cursor cursor = context.getContentResolver().query(
                    DbProvider.getUserUri(context),
                    null,
                    User.COLUMN_KEY_USER_STATE + "="
                            + User.USER_STATE_IS_CURRENT + " and "
                            + User.COLUMN_KEY_USER_ID + "=?",
                    new String[]{String.valueOf(mSupaNo)}, null);
            if (cursor != null) {
                try {
                    if (!cursor.moveToFirst()) {
                        need2Insert = true;
                    }
                } catch (Exception e) {
                } finally {
                    Utils.closeCursor(cursor);
                }
            }
        }
        // To update a stored row, newModel is required. Every later else-branch dereferences it.
        if (newModel == null && !need2Insert) {
            return false;
        }

        ContentValues cv = new ContentValues();
        // Only an inserted row gets the id, the current-state flag and bind info; an update never
        // changes them.
        if (need2Insert) {// fill with not null key
            cv.put(User.COLUMN_KEY_USER_NAME, mUserName);
            cv.put(User.COLUMN_KEY_USER_ID, mSupaNo);
            cv.put(User.COLUMN_KEY_USER_STATE, User.USER_STATE_IS_CURRENT);
            if (mBindInfoMap != null) {
                cv.put(User.COLUMN_KEY_BINDINFO,
                        BindInfo.mapToJsonObj(mBindInfoMap));
            }
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_NICKNAME, mNickName);
        } else if (!TextUtils.equals(mNickName, newModel.mNickName)) {
            cv.put(User.COLUMN_KEY_USER_NICKNAME, newModel.mNickName);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_PICTURE_URL, mPictureUrl);
        } else if (!TextUtils.equals(mPictureUrl, newModel.mPictureUrl)) {
            cv.put(User.COLUMN_KEY_USER_PICTURE_URL, newModel.mPictureUrl);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_BG_PICTURE_URL, mBGPictureUrl);
        } else if (!TextUtils.equals(mBGPictureUrl, newModel.mBGPictureUrl)) {
            cv.put(User.COLUMN_KEY_USER_BG_PICTURE_URL, newModel.mBGPictureUrl);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_EMAIL, mEmail);
        } else if (!TextUtils.equals(mEmail, newModel.mEmail)) {
            cv.put(User.COLUMN_KEY_USER_EMAIL, newModel.mEmail);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_MOBILE, mMobile);
        } else if (!TextUtils.equals(mMobile, newModel.mMobile)) {
            cv.put(User.COLUMN_KEY_USER_MOBILE, newModel.mMobile);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_WORK_EXP, mWorkExp);
        } else if (!TextUtils.equals(mWorkExp, newModel.mWorkExp)) {
            cv.put(User.COLUMN_KEY_USER_WORK_EXP, newModel.mWorkExp);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_BIRTHDATE, mBirthyDate);
        } else if (!TextUtils.equals(mBirthyDate, newModel.mBirthyDate)) {
            cv.put(User.COLUMN_KEY_USER_BIRTHDATE, newModel.mBirthyDate);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_SELF_INTRO, mSelfInfo);
        } else if (!TextUtils.equals(mSelfInfo, newModel.mSelfInfo)) {
            cv.put(User.COLUMN_KEY_USER_SELF_INTRO, newModel.mSelfInfo);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_NAME, mUserName);
        } else if (!TextUtils.equals(mUserName, newModel.mUserName)) {
            cv.put(User.COLUMN_KEY_USER_NAME, newModel.mUserName);
        }
        if (need2Insert) {
            cv.put(User.COLUMN_KEY_USER_GENDER, mGender);
        } else if (mGender != newModel.mGender) {
            cv.put(User.COLUMN_KEY_USER_GENDER, newModel.mGender);
        }
        // On update, the list, education and address follow the same rule as buildUpdateParams: a
        // value is written only when the new one is non-null (and, for hobbies, non-empty).
        if (need2Insert) {
            if (mHobbies != null && !mHobbies.isEmpty()) {
                JSONArray array = new JSONArray(mHobbies);
                cv.put(User.COLUMN_KEY_USER_HOBBIES, array.toString());
            }
        } else {
            if (mHobbies == null
                    || (mHobbies != null && !mHobbies.equals(newModel.mHobbies))) {
                if (newModel.mHobbies != null
                        && !newModel.mHobbies.isEmpty()) {
                    JSONArray array = new JSONArray(newModel.mHobbies);
                    cv.put(User.COLUMN_KEY_USER_HOBBIES, array.toString());
                }
            }
        }
        if (need2Insert) {
            if (mEducation != null) {
                cv.put(User.COLUMN_KEY_USER_EDUCATION,
                        Education.toJsonObject(mEducation));
            }
        } else {
            if (mEducation == null
                    || (mEducation != null && !mEducation
                            .equals(newModel.mEducation))) {
                if (newModel.mEducation != null) {
                    cv.put(User.COLUMN_KEY_USER_EDUCATION,
                            Education.toJsonObject(newModel.mEducation));
                }
            }
        }
        if (need2Insert) {
            if (mAddress != null) {
                cv.put(User.COLUMN_KEY_USER_ADDRESS,
                        Address.toJsonObject(mAddress));
            }
        } else {
            if (mAddress == null
                    || (mAddress != null && !mAddress
                            .equals(newModel.mAddress))) {
                if (newModel.mAddress != null) {
                    cv.put(User.COLUMN_KEY_USER_ADDRESS,
                            Address.toJsonObject(newModel.mAddress));
                }
            }
        }

        // An update in which nothing differs leaves cv empty and returns false without touching
        // the provider.
        if (cv.size() > 0) {
            if (need2Insert) {
                Uri uri = context.getContentResolver().insert(
                        DbProvider.getUserUri(context), cv);
                if (uri != null) {
                    List<String> seg = uri.getPathSegments();
                    // Insert counts as done only when the provider returns a URI with at least two
                    // path segments; a null or shorter URI gives false.
                    if (seg != null && seg.size() >= 2) {
                        return true;
                    }
                }
                return false;
            }
            // The update matches on the account id alone, without the state condition used in the
            // lookup above.
            return 0 < context.getContentResolver().update(
                    DbProvider.getUserUri(context), cv,
                    COLUMN_KEY_USER_ID + "=?",
                    new String[]{String.valueOf(mSupaNo)});
        }
        return false;
    }

    /**
     * Written into the state column to mark the row of the signed-in account; getCacheUser and
     * disableUserCache select rows by this value.
     */
    public static final int USER_STATE_IS_CURRENT = 0x0004;

    /**
     * 用户当前状态
     */
    static final String COLUMN_KEY_USER_STATE = "user_states";
    /**
     * 用户昵称
     */
    static final String COLUMN_KEY_USER_NICKNAME = "nickname";

    /**
     * 用户头像
     */
    static final String COLUMN_KEY_USER_PICTURE_URL = "picture_url";
    
    /**
     * 用户的背景照片
     * */
    static final String COLUMN_KEY_USER_BG_PICTURE_URL = "bg_picture_url";

    /**
     * 用户邮箱
     */
    static final String COLUMN_KEY_USER_EMAIL = "email";

    /**
     * 用户手机号码
     */
    static final String COLUMN_KEY_USER_MOBILE = "mobile";

    /**
     * 工作经验
     */
    static final String COLUMN_KEY_USER_WORK_EXP = "work_exp";

    /**
     * 性别
     */
    static final String COLUMN_KEY_USER_GENDER = "gender";

    /**
     * 用户地址
     */
    static final String COLUMN_KEY_USER_ADDRESS = "address";

    /**
     * 出生日期
     */
    static final String COLUMN_KEY_USER_BIRTHDATE = "birthydate";

    /**
     * 教育情况
     */
    static final String COLUMN_KEY_USER_EDUCATION = "education";

    /**
     * 用户名
     */
    static final String COLUMN_KEY_USER_NAME = "user_name";

    /**
     * 个人介绍
     */
    static final String COLUMN_KEY_USER_SELF_INTRO = "self_info";

    /**
     * 用户爱好
     */
    static final String COLUMN_KEY_USER_HOBBIES = "hobbies";

    /**
     * 绑定信息
     */
    static final String COLUMN_KEY_BINDINFO = "bindinfo";

    /**
     * account system id
     */
    static final String COLUMN_KEY_USER_ID = "supa_no";
}
