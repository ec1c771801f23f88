/*
 * Handles profile operations for the signed-in account over the network, plus a local cache of
 * that profile. Each request method builds a POST through NetClientFactory's assembler with a
 * RequestHelper URL and body, a response parser and a header strategy, then executes it and
 * reports through the caller's INetCallback. getUserInfo first answers from the cached row, then
 * still issues the network request. The static helpers read, clear or delete the cached rows in
 * DbProvider's user table, and readFromCursor turns a row back into a User.
 */
package org.n.account.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.AccountSDK;
import org.n.account.core.constant.AlexConstant;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.data.DbProvider;
import org.n.account.core.net.BindInfoParser;
import org.n.account.core.net.HeaderStrategy;
import org.n.account.core.net.RequestHelper;
import org.n.account.core.net.UpdateUserParser;
import org.n.account.core.net.UploadHeaderStrategy;
import org.n.account.core.net.UploadParser;
import org.n.account.core.net.UserParser;
import org.n.account.core.utils.Utils;
import org.n.account.net.HttpMethod;
import org.n.account.net.NetClientFactory;
import org.n.account.net.impl.INetAssembler;
import org.n.account.net.impl.INetCallback;

@NotProguard
public class UserModel {
    /**
     * Context used for every request, log and content-resolver call this instance makes.
     */
    public Context mCtx;

    public UserModel(Context c) {
        mCtx = c;
    }

    /**
     * Uses the upload body and header strategy instead of the ones the other requests use, and
     * logs an operation event with the MIME type first when a log watcher is set.
     */
    public void uploadAvatar(File avatarFile, String avatarMIME,
            INetCallback<Map<String, String>> callback) throws Exception {
    	if(AccountSDK.getAlexLogWatcher() != null){
        	Bundle bundle = new Bundle();
        	bundle.putString("name_s", "AC_op_profile");
        	bundle.putString("category_s", "Upload_avatar");
        	bundle.putString("type_s", avatarMIME);
        	AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, bundle);
        }
        INetAssembler assembler = NetClientFactory.provideClient(mCtx)
                .newAssembler();
        assembler.url(RequestHelper.UPLOAD_AVATAR_URL(mCtx))
                .method(HttpMethod.POST)
                .requestBody(RequestHelper.buildUploadAvatarRequestBody(mCtx,
                        avatarMIME, avatarFile)).callback(callback)
                .parser(new UploadParser(mCtx))
                .addNetStrategy(new UploadHeaderStrategy(mCtx));
        assembler.build().execute();
    }

    /**
     * The params map is usually the output of User.buildUpdateParams, so it holds only the changed
     * fields.
     */
    public void updateUserInfo(Map<String, String> mUpdateInfoParams,
            INetCallback<String> callback) {
        INetAssembler assembler = NetClientFactory.provideClient(mCtx)
                .newAssembler();
        assembler.url(RequestHelper.UPDATE_INFO_URL(mCtx))
                .method(HttpMethod.POST)
                .requestBody(
                        RequestHelper.buildUpdateInfoRequestBody(mCtx,
                                mUpdateInfoParams)).callback(callback)
                .parser(new UpdateUserParser(mCtx))
                .addNetStrategy(new HeaderStrategy(mCtx));
        assembler.build().execute();
    }

    /**
     * Shared by every getUserInfo call on this instance and read later by the network callback, so
     * two overlapping calls can see each other's value.
     */
    public boolean cacheSuc;
    public void getUserInfo(final INetCallback<User> callback) {
    	// Reset on each call so that a cache miss here lets the network onStart through.
    	cacheSuc = false;
    	if(AccountSDK.getAlexLogWatcher() != null){
        	Bundle bundle = new Bundle();
        	bundle.putString("name_s", "AC_op_profile");
        	bundle.putString("category_s", "Get_User_Info");
        	AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, bundle);
        }
    	try{
    		// On a cache hit the caller gets onSuccess right away, before any onStart; errors
    		// reading the cache are swallowed and the network path still runs.
    		User us = getCacheUser(mCtx);
    		if(us!=null){
    			if(callback!=null)
    				callback.onSuccess(us);
    			cacheSuc = true;
    			if(AccountSDK.getAlexLogWatcher() != null){
        	        Bundle bundle = new Bundle();
        	        bundle.putString("name_s", "AC_op_profile");
        	        bundle.putString("category_s", "Get_User_Info");
        	        bundle.putString("action_s", "hit_cache");
        	        AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, bundle);
        	    }
    		}
    	}catch(Exception e){}
        // Runs whether or not the cache hit, so after a hit the caller can receive onSuccess
        // twice, first with the cached user and then with the server's.
        INetAssembler assembler = NetClientFactory.provideClient(mCtx)
                .newAssembler();
        assembler.url(RequestHelper.GET_USER_INFO_URL(mCtx))
                .method(HttpMethod.POST)
                .requestBody(RequestHelper.buildBaseRequestBody(mCtx))
                .callback(new INetCallback<User>() {
                	// Suppressed after a cache hit, since the caller already holds data; onFinish,
                	// onSuccess and onFailure are always passed on.
                	public void onStart() {
                		if(!cacheSuc){
                    		if(callback!=null)
                    			callback.onStart();
                    	}
                	};
                	public void onFinish() {
                    	if(callback!=null)
                			callback.onFinish();
                    };
                	public void onSuccess(User result) {
                    	if(callback!=null)
                			callback.onSuccess(result);
                    };
                	public void onFailure(int errorCode, String errorMessage) {
                    	if(callback!=null)
                			callback.onFailure(errorCode, errorMessage);
                    };
                }).parser(new UserParser(mCtx))
                .addNetStrategy(new HeaderStrategy(mCtx));
        assembler.build().execute();
    }

    /**
     * Both bind and unBind parse the reply as a BindInfo; unBind sends only the type, with no
     * account.
     */
    public void bind(int type, String account,
            INetCallback<BindInfo> callback) {
        INetAssembler assembler = NetClientFactory.provideClient(mCtx)
                .newAssembler();
        assembler.url(RequestHelper.BIND_URL(mCtx))
                .method(HttpMethod.POST)
                .requestBody(
                        RequestHelper.buildBindRequestBody(mCtx,
                                type, account)).callback(callback)
                .parser(new BindInfoParser(mCtx))
                .addNetStrategy(new HeaderStrategy(mCtx));
        assembler.build().execute();
    }

    public void unBind(int type, INetCallback<BindInfo> callback) {
        INetAssembler assembler = NetClientFactory.provideClient(mCtx)
                .newAssembler();
        assembler.url(RequestHelper.UN_BIND_URL(mCtx))
                .method(HttpMethod.POST)
                .requestBody(
                        RequestHelper.unBuildBindRequestBody(mCtx,
                                type)).callback(callback)
                .parser(new BindInfoParser(mCtx))
                .addNetStrategy(new HeaderStrategy(mCtx));
        assembler.build().execute();
    }

    /**
     * Returns the first row flagged current, or null when there is none, the cursor is null, or
     * reading the row throws.
     */
    public static User getCacheUser(Context ctx) {
        Cursor cs = ctx.getContentResolver().query(DbProvider.getUserUri(ctx), null,
                User.COLUMN_KEY_USER_STATE + "=" + User.USER_STATE_IS_CURRENT,
                null, null);
        User us = null;
        if (cs != null) {
            try {
                if (cs.moveToFirst()) {
                    us = readFromCursor(cs);
                }
            } catch (Exception e) {
            } finally {
                Utils.closeCursor(cs);
            }
        }
        return us;
    }

    /**
     * Clears the current flag by setting the state to 0 and keeps the rows, so getCacheUser then
     * returns null while the data stays in the table.
     */
    public static void disableUserCache(Context ctx) {
        ContentValues v = new ContentValues();
        v.put(User.COLUMN_KEY_USER_STATE, 0);
		ctx.getContentResolver().update(DbProvider.getUserUri(ctx),
				v, User.COLUMN_KEY_USER_STATE + "="
						+ User.USER_STATE_IS_CURRENT, null);
    }

    /**
     * Null selection and arguments delete every row in the user table, not only the current one.
     */
    public static void deleteUserCache(Context ctx) {
		ctx.getContentResolver().delete(DbProvider.getUserUri(ctx), null,
				null);
    }

    /**
     * The cursor must already be on a row. The type and login-type fields are not read, so they
     * keep their defaults, 0 and -1.
     */
    public static User readFromCursor(Cursor cs) {
        User u = new User();
        u.mSupaNo = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_ID));
        u.mNickName = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_NICKNAME));
        u.mPictureUrl = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_PICTURE_URL));
        u.mBGPictureUrl = cs.getString(cs.
                getColumnIndex(User.COLUMN_KEY_USER_BG_PICTURE_URL));
        u.mEmail = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_EMAIL));
        u.mMobile = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_MOBILE));
        u.mWorkExp = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_WORK_EXP));
        u.mBirthyDate = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_BIRTHDATE));
        u.mUserName = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_NAME));
        u.mSelfInfo = cs.getString(cs
                .getColumnIndex(User.COLUMN_KEY_USER_SELF_INTRO));
        u.mGender = cs.getInt(cs.getColumnIndex(User.COLUMN_KEY_USER_GENDER));
        u.mUserState = cs.getInt(cs.getColumnIndex(User.COLUMN_KEY_USER_STATE));
        // Stored hobbies are a JSON array of plain strings, as updateOrInsert writes them, so each
        // element is read with optString, unlike the server format of objects with a "name" key.
        String hobbies = cs.getString(cs.getColumnIndex(User.COLUMN_KEY_USER_HOBBIES));
        JSONArray array = null;
        if(!TextUtils.isEmpty(hobbies)) {
            try {
                array = new JSONArray(hobbies);
            } catch (Exception e) {
            }
            if (array != null) {
                int size = array.length();
                u.mHobbies = new ArrayList<String>(size);
                for (int i = 0; i < size; i++) {
                    u.mHobbies.add(array.optString(i));
                }
            }
        }
        // Bind info is stored as one JSON object whose keys become the map keys; text that fails
        // to parse leaves mBindInfoMap null.
        String bindInfoStr = cs.getString(cs.getColumnIndex(User.COLUMN_KEY_BINDINFO));
        if(!TextUtils.isEmpty(bindInfoStr)){
            JSONObject bindInfoJson = null;
            try {
                bindInfoJson = new JSONObject(bindInfoStr);
            } catch (JSONException e) {
            }
            if (bindInfoJson != null) {
                Iterator<String> keys = bindInfoJson.keys();
                u.mBindInfoMap = new HashMap<String, BindInfo>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    u.mBindInfoMap.put(key,
                            BindInfo.parseJson(bindInfoJson.optJSONObject(key)));
                }
            }
        }
        // The stored text is handed straight to each type's parser; a null column gives whatever
        // that parser returns for null.
        u.mAddress = Address.parseJsonObject(cs.getString(cs.getColumnIndex(User.COLUMN_KEY_USER_ADDRESS)));
        u.mEducation = Education.parseJsonObject(cs.getString(cs.getColumnIndex(User.COLUMN_KEY_USER_EDUCATION)));
        return u;
    }

}
