/*
 * Builds the user-server endpoint URLs and the request bodies for login, registration, binding,
 * profile and verification calls. Most login builders create a 16-character client random, send it
 * as "cr" and store it in CerHelper as the client cer; LoginParser later copies it into the
 * account's mRandom. Every builder ends with Utils.assembleBasicParams, which appends the shared
 * parameters to the same builder. The avatar builder also stores a form-encoded copy of its signed
 * fields under the upload URL, and UploadHeaderStrategy composes its cookie from that copy.
 */
package org.n.account.core.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;

import org.interlaken.common.utils.ConvertUtil;
import org.n.account.core.AccountSDK;
import org.n.account.core.constant.Constant;
import org.n.account.core.utils.AccountSdkProp;
import org.n.account.core.utils.Utils;

public class RequestHelper {

    /**
     * Each URL method appends a path to the configured host with no separator, so the host value
     * must end with a slash; a host of "api/" yields "api/user/register".
     */
    public static final String REGISTER_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/register";
    }

    public static final String LOGIN_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/login";
    }

    public static final String UPLOAD_AVATAR_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/pic";
    }

    public static final String UPDATE_INFO_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/updateinfo";
    }
    public static final String GET_USER_INFO_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/getinfo";
    }
    public static final String BIND_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/bind";
    }

    public static final String UN_BIND_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/unbind";
    }
    public static final String LOGOUT_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/logout";
    }
    public static final String RETRIEVE_WEB_TOKEN_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/retrive_cookie";
    }
    public static final String DESTROY_USER_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/deregister";
    }
    public static final String VERIFY_CODE_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/verifycode";
    }
    public static final String NATION_CODE_URL(Context context) {
        return AccountSdkProp.getInstance(context).getUserServerHost() + "user/nationcode";
    }

    /**
     * Produces a form body that holds only the shared parameters appended by
     * Utils.assembleBasicParams.
     */
    public static RequestBody buildBaseRequestBody(Context context) {
        FormBody.Builder builder = new FormBody.Builder();

        return Utils.assembleBasicParams(context, builder).build();
    }

    /**
     * Google login sends the auth code rather than a token, together with the current time in
     * milliseconds and the web flag from AccountSDK. The client random is stored when the body is
     * built, not when it is sent. Building a second login body before the first response is parsed
     * therefore replaces the value that LoginParser will read.
     */
    public static RequestBody buildGoogleRequestBody(Context context, String code, String keyNeed) {
        FormBody.Builder builder;
        // Each call makes a fresh 16-character value, so two bodies never share one client random
        // unless RandomString repeats.
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(Constant.LoginType.GOOGLE))
                .add("auth_code", code)
                .add("key_need", keyNeed)
                .add("timestamp", String.valueOf(System.currentTimeMillis()))
                .add("cr", clientRandom)
                .add("web", String.valueOf(AccountSDK.getAllowWebToken()));
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }

    /**
     * Same field layout as the Google body but with an access token; a null token is sent as an
     * empty value.
     */
    public static RequestBody buildFacebookRequestBody(Context context, String token, String keyNeed) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(Constant.LoginType.FACEBOOK))
                .add("access_token", token == null ? "" : token)
                .add("key_need", keyNeed)
                .add("timestamp", String.valueOf(System.currentTimeMillis()))
                .add("cr", clientRandom)
                .add("web", String.valueOf(AccountSDK.getAllowWebToken()));
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }

    /**
     * The account type comes from the caller instead of a fixed constant. The extra identity
     * fields are added only when non-null, so the body carries just the ones the caller had.
     */
    public static RequestBody buildAccountKitRequestBody(Context context, int accountType, String token, String keyNeed,String accountId,String applicationId,
                                                         String id,String countryCode, String phoneNumber, String email) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(accountType))
                .add("access_token", token == null ? "" : token)
                .add("key_need", keyNeed)
                .add("timestamp", String.valueOf(System.currentTimeMillis()))
                .add("cr", clientRandom)
                .add("web", String.valueOf(AccountSDK.getAllowWebToken()));
        CerHelper.getInstance().putClientCer(clientRandom);
        if (accountId != null) builder.add("accountId", accountId);
        if (applicationId != null) builder.add("applicationId", applicationId);
        if (id != null) builder.add("id", id);
        if (countryCode != null) builder.add("countryCode", countryCode);
        if (phoneNumber != null) builder.add("phoneNumber", phoneNumber);
        if (email != null) builder.add("email", email);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }

    /**
     * Username and password login sends no web flag, unlike the Google, Facebook and account kit
     * bodies.
     */
    public static RequestBody buildOfficialRequestBody(Context context, String username, String password, String keyNeed) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(Constant.LoginType.OFFICIAL))
                .add("uname", username)
                .add("pwd", password)
                .add("timestamp", String.valueOf(System.currentTimeMillis()))
                .add("key_need", keyNeed)
                .add("cr", clientRandom);
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }

    /**
     * The account type is passed as a ready-made string and sent unchanged; no password is sent.
     */
    public static RequestBody buildInnerRequestBody(Context context, String username, String accountType, String keyNeed) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", accountType)
                .add("uname", username)
                .add("timestamp", String.valueOf(System.currentTimeMillis()))
                .add("key_need", keyNeed)
                .add("cr", clientRandom);
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }

    /**
     * Caller fields go in first, followed by timestamp, cr and the official account type. FormBody
     * keeps every added pair, so a map key such as "timestamp" would appear twice in the body.
     */
    public static RequestBody buildOfficiaRegisterBody(Context context, Map<String, String> map) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        String clientRandom = Utils.RandomString(16);
        builder.add("timestamp", String.valueOf(System.currentTimeMillis()))
                .add("cr", clientRandom)
                .add("account_type", String.valueOf(Constant.LoginType.OFFICIAL));
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }

    /**
     * Builds the multipart upload with the file MD5 as "file_sign", the picture type, the shared
     * params and the "pic" file part. It throws when the MD5 cannot be computed, before anything
     * is stored in CerHelper.
     */
    public static RequestBody buildUploadAvatarRequestBody(Context ctx, String picType, File file) throws Exception{
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        MediaType mediaType = MediaType.parse("multipart/form-data");
        RequestBody requestBody = RequestBody.create(mediaType, file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("pic", file.getName(), requestBody);

        String md5 = ConvertUtil.getFileMD5(file);
        if (TextUtils.isEmpty(md5)) {
            throw new Exception("Get the md5 of file:" + file.getPath() + " failed");
        }
        // The signed fields and shared params are added before the file part, so they come ahead
        // of it in the multipart body.
        builder.addFormDataPart("file_sign", md5);
        builder.addFormDataPart("pic_type", picType);
        Utils.assembleBasicParams(ctx, builder);

        builder.addPart(filePart);

        // The signed fields are built again as a URL-encoded form without the file, so they can be
        // written out as a short text. UploadHeaderStrategy composes its cookie from this text
        // instead of from the multipart body.
        FormBody.Builder signBuilder = new FormBody.Builder();
        signBuilder.add("file_sign", md5).add("pic_type", picType);
        Utils.assembleBasicParams(ctx, signBuilder);

        FormBody body = signBuilder.build();
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        String params;
        Charset UTF8 = Charset.forName("UTF-8");
        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        params = buffer.readString(charset);
        // Stored under the exact upload URL string. UploadHeaderStrategy finds it only when the
        // request URL prints the same way, and removes it after one use.
        CerHelper.getInstance().putUploadParams(RequestHelper.UPLOAD_AVATAR_URL(ctx), params);


        return builder.build();
    }

    /**
     * Binding sends no client random and leaves the stored client cer as it was.
     */
    public static RequestBody buildBindRequestBody(Context ctx, int type, String value) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("account_type", String.valueOf(type))
                .add("timestamp", String.valueOf(System.currentTimeMillis()));
        // A Google account sends an auth code instead of a token
        if (type != Constant.LoginType.GOOGLE) {
            builder.add("access_token", value);
        } else {
            builder.add("auth_code", value);
        }
        Utils.assembleBasicParams(ctx, builder);
        return builder.build();
    }

    /**
     * Unbinding sends only the account type and a timestamp besides the shared params.
     */
    public static RequestBody unBuildBindRequestBody(Context ctx, int type) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("account_type", String.valueOf(type))
                .add("timestamp", String.valueOf(System.currentTimeMillis()));
        Utils.assembleBasicParams(ctx, builder);
        return builder.build();
    }

    /**
     * Sends the caller's map as form fields, with no timestamp or client random added.
     */
    public static RequestBody buildUpdateInfoRequestBody(Context ctx, Map<String, String> map) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Utils.assembleBasicParams(ctx, builder);
        return builder.build();
    }
    /**
     * No timestamp is added here, unlike the social and official login bodies. The client random
     * is created and stored whichever branch is taken.
     */
    public static RequestBody buildPhoneOrEmail(Context context, int accouneType, String phoneOrEmail, String keyNeed,String nationCode,String password) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(accouneType))
                .add("key_need", keyNeed)
                .add("cr", clientRandom);
        // EMAIL sends email and password, PHONE sends mobile and nation code, and any other type
        // sends neither.
        if (Constant.LoginType.EMAIL == accouneType) {
            builder.add("email", phoneOrEmail);
            builder.add("password", password);
        } else if(Constant.LoginType.PHONE == accouneType){
            builder.add("mobile", phoneOrEmail);
            builder.add("nationcode", nationCode);
        }
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }
    /**
     * Fixed email variant: it sends email and password under whatever type the caller passes.
     */
    public static RequestBody buildEmail(Context context, int accouneType, String email, String keyNeed,String password) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(accouneType))
                .add("key_need", keyNeed)
                .add("cr", clientRandom);
        builder.add("email", email);
        builder.add("password", password);
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }
    /**
     * Phone variant: it sends mobile and nation code under the caller's type, with no password.
     */
    public static RequestBody buildPhone(Context context, int accouneType, String mobile , String keyNeed,String nationCode) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(accouneType))
                .add("key_need", keyNeed)
                .add("cr", clientRandom);
        builder.add("mobile", mobile);
        builder.add("nationcode", nationCode);
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }
    /**
     * Email login without key_need, which still stores a new client cer.
     */
    public static RequestBody buildLoginEmail(Context context, int accouneType, String email,String password) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(accouneType))
                .add("cr", clientRandom);
        builder.add("email", email);
        builder.add("password", password);
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }
    /**
     * Verification sends only the type and code. No client random is created, so the client cer
     * stored by an earlier login or register body stays in place.
     */
    public static RequestBody buildPhoneOrEmailVerify(Context context, int accouneType, String  code) {
        FormBody.Builder builder;
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(accouneType))
                .add("code", code);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }
    /**
     * Guest login sends no user identifiers, only the type, key_need and cr plus the shared
     * params.
     */
    public static RequestBody buildGuest(Context context, String keyNeed) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(Constant.LoginType.GUEST))
                .add("key_need", keyNeed)
                .add("cr", clientRandom);
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }
    /**
     * WeChat login sends the authorization code as "code", with no key_need or timestamp.
     */
    public static RequestBody buildWeChatRequestBody(Context context, String code) {
        FormBody.Builder builder;
        String clientRandom = Utils.RandomString(16);
        builder = new FormBody.Builder()
                .add("account_type", String.valueOf(Constant.LoginType.WECHAT))
                .add("code", code)
                .add("cr", clientRandom);
        CerHelper.getInstance().putClientCer(clientRandom);
        Utils.assembleBasicParams(context, builder);
        return builder.build();
    }
}
