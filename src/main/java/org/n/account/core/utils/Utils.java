/*
 * Collects static helpers shared by the account code: random strings, locale tags, login-type
 * checks, view lookup, crash-tolerant activity launching, file type sniffing and stream closing.
 * Its main job is assembleBasicParams, which adds app id, client type, client id, an emulator
 * flag, the encrypted device string from buildACParams and an encrypted common parameter to a form
 * or multipart builder; SessionHelper.getUploadParams relies on it. The id helpers read
 * AccountSDK's config first and fall back to reflection, referrer data or shared preferences.
 * getNativeText looks up localized text from a property file, falling back from language plus
 * country, to language, to the bare key.
 */
package org.n.account.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import okio.ByteString;

import org.interlaken.common.XalContext;
import org.interlaken.common.env.PropFileImpl;
import org.interlaken.common.net.NetworkInfoUtil;
import org.interlaken.common.utils.AdvertisingIdClientHelper;
import org.interlaken.common.utils.CipherUtil;
import org.interlaken.common.utils.ConvertUtil;
import org.interlaken.common.utils.HardwareIdUtil;
import org.interlaken.common.utils.ParamUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.n.account.core.AccountSDK;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.data.ShareDataHelper;

@NotProguard
@SuppressWarnings("all")
public class Utils {

  /**
   * Each character is drawn uniformly from 62 letters and digits with java.util.Random; a length
   * of zero or below gives "".
   */
  public static String RandomString(final int length) {

    String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    Random random = new Random();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < length; i++) {
      int number = random.nextInt(base.length());
      sb.append(base.charAt(number));
    }
    return sb.toString();
  }

  /**
   * Returns the language alone when the locale has no country, e.g. "en", otherwise language and
   * country joined by '_', e.g. "en_US".
   */
  public static String getLang() {
    Locale loc = Locale.getDefault();
    if (loc == null) {
      return null;
    }
    String language = loc.getLanguage();
    String region = loc.getCountry();

    return TextUtils.isEmpty(region) ? language : language + "_" + region;
  }

  /**
   * A null configured list means no login type is allowed; otherwise type must equal an entry
   * exactly.
   */
  public static boolean allowLogin(final int type) {
    int[] ts = AccountSDK.getConfig().allowLoginType();
    if (ts == null) return false;
    for (int t : ts) {
      // -4900 allows every login type
      if (t == -4900 || t == type) return true;
    }
    return false;
  }

  /**
   * Matches pid against the running processes and returns that process name, or "" when none
   * match; because getApplicationInfo must succeed first, a process whose name is not an installed
   * package name leaves the result empty.
   */
  public static String getAppPackageName(Context context, int pid) {
    String processName = "";
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
    PackageManager pm = context.getPackageManager();
    for (RunningAppProcessInfo process : processes) {
      try {
        if (process.pid == pid) {

          ApplicationInfo info = pm.getApplicationInfo(process.processName, PackageManager.GET_META_DATA);
          pm.getApplicationLabel(info);
          processName = process.processName;
        }
      } catch (Exception e) {
        // ignore
      }
    }

    return processName;
  }

  /**
   * status_bar_height
   */
  public static int statusHeight;

  /**
   * getStatusHeight and store the status bar height into the global variable
   */
  public static int getStatusHeight(Context context) {
    // statusHeight caches the height in pixels, with 0 meaning not yet read, so a failed lookup
    // leaves it 0 and the next call tries again.
    if (statusHeight != 0) return statusHeight;
    try {
      // Reflection reads the status_bar_height resource id from the internal dimen class, and that
      // id is then converted to pixels for this context's resources.
      Class<?> c = Class.forName("com.android.internal.R$dimen");
      Object obj = c.newInstance();
      Field field = c.getField("status_bar_height");
      int x = Integer.parseInt(field.get(obj).toString());
      statusHeight = context.getResources().getDimensionPixelSize(x);
    } catch (Exception ignored) {

    }
    return statusHeight;
  }

  /**
   * Find the view specified by id and cast it.
   *
   * @param source The original View where you start searching from
   * @param id Specify the id of the view to return
   */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findView(View source, int id) {
    // Non-positive ids return null without searching; the cast is unchecked, so a wrong T surfaces
    // as a ClassCastException at the caller.
    if (source == null || id <= 0) {
      return null;
    }
    return (T) source.findViewById(id);
  }

  /**
   * Find the view specified by id and cast it.
   *
   * @param source The original Activity object where you start searching from
   * @param id Specify the id of the view to return
   */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findView(Activity source, int id) {
    // Same rules as the View overload, searching the activity's window instead.
    if (source == null || id <= 0) {
      return null;
    }
    return (T) source.findViewById(id);
  }

  /**
   * Add the basic request parameters, including application id, client type, client id and
   * device information.
   *
   * @param context cannot be null
   * @param builder FormBody.Builder cannot be null
   */
  public static FormBody.Builder assembleBasicParams(Context context, FormBody.Builder builder) {
    // Fields are added in place and the same builder is returned. The emulator check and the
    // m/userAllowed steps are each guarded so a failure skips only those fields; app_id,
    // client_type and p are not guarded, so an exception there reaches the caller.
    if (builder == null) return null;
    builder.add("app_id", AccountSDK.getConfig().getAppId());
    builder.add("client_type",
        String.valueOf(AccountSDK.getConfig().getClientType()));

    String newClientId = getNewClientId(context);
    if (!TextUtils.isEmpty(newClientId)) {
      builder.add("newClientId", newClientId);
    }

    try {
      boolean isEmulator = HardwareIdUtil.isAndroidEmulator(context);
      builder.add("isEmulator", String.valueOf(isEmulator ? 1 : 0));
    } catch (Throwable e) {
    }

    try {
      if (AccountSDK.getConfig() != null) {
        Bundle bundle = AccountSDK.getConfig().getRequestExtParams();
        String m = buildACParams(context, bundle);
        builder.add("m", m);
      }
      String usrAod = ShareDataHelper.getString(context, "key_usr_aow");
      if (!TextUtils.isEmpty(usrAod)) {
        builder.add("userAllowed", usrAod);
      }
    } catch (Throwable e) {
    }

    String uhID = AccountSDK.getConfig().getTLVClientId();
    String cid = getChannelID(context);
    String sessionId = "";
    // p is produced by ParamUtils from the TLV client id and the channel id resolved by
    // getChannelID.
    String encryptParam = ParamUtils.getInstance().getCommonDesParams(context, uhID, cid, sessionId);
    builder.add("p", encryptParam);
    return builder;
  }

  /**
   * Add the basic request parameters, including application id, client type, client id and
   * device information.
   *
   * @param context cannot be null
   * @param builder MultipartBody.Builder cannot be null
   */
  public static MultipartBody.Builder assembleBasicParams(Context context, MultipartBody.Builder builder) {
    // Same fields in the same order as the form version, but the whole body sits in a try, so any
    // failure returns the builder with whatever parts were already added.
    if (builder == null) return null;
    try {
      builder.addFormDataPart("app_id", AccountSDK.getConfig().getAppId());
      builder.addFormDataPart("client_type",
          String.valueOf(AccountSDK.getConfig().getClientType()));

      String newClientId = getNewClientId(context);
      if (!TextUtils.isEmpty(newClientId)) {
        builder.addFormDataPart("newClientId", newClientId);
      }

      try {
        boolean isEmulator = HardwareIdUtil.isAndroidEmulator(context);
        builder.addFormDataPart("isEmulator", String.valueOf(isEmulator ? 1 : 0));
      } catch (Throwable e) {
      }

      try {
        if (AccountSDK.getConfig() != null) {
          Bundle bundle = AccountSDK.getConfig().getRequestExtParams();
          String m = buildACParams(context, bundle);
          builder.addFormDataPart("m", m);
        }
        String usrAod = ShareDataHelper.getString(context, "key_usr_aow");
        if (!TextUtils.isEmpty(usrAod)) {
          builder.addFormDataPart("userAllowed", usrAod);
        }
      } catch (Throwable e) {
      }

      String uhID = AccountSDK.getConfig().getTLVClientId();
      String cid = getChannelID(context);
      String sessionId = "";
      String encryptParam = ParamUtils.getInstance().getCommonDesParams(context, uhID, cid, sessionId);
      builder.addFormDataPart("p", encryptParam);
      return builder;
    } catch (Exception e) {
      return builder;
    }
  }


  /**
   * convenience method for startActivityForResult to avoid crash
   */
  public static void startActivityForResult(Activity target, Intent intent, int requestCode) {
    // Delegates with throwing disabled, so launch failures such as a missing target activity are
    // silently dropped.
    startActivityForResult(target, intent, requestCode, false);
  }

  /**
   * convenience method for startActivityForResult to avoid crash
   */
  public static void startActivityForResult(Activity target, Intent intent, int requestCode, boolean threwable) {
    // A null target or intent is a no-op; with threwable true the caught exception is rethrown
    // unchanged.
    if (target == null || intent == null) {
      return;
    }

    try {
      target.startActivityForResult(intent, requestCode);
    } catch (Exception e) {
      if (threwable) {
        throw e;
      }
    }
  }

  /**
   * start activity under different application context
   */
  public static void startActivity(Context context, Intent intent, boolean threwable) {
    if (context == null || intent == null) {
      return;
    }
    // The caller's intent is modified: FLAG_ACTIVITY_NEW_TASK is added whenever the context is not
    // an Activity.
    if (!(context instanceof Activity)) {
      //when use application context, it must add below flag to launch activity
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    try {
      context.startActivity(intent);
    } catch (Exception e) {
      if (threwable) {
        throw e;
      }
    }
  }

  /**
   * start activity under different application context
   */
  public static void startActivity(Context context, Intent intent) {
    startActivity(context, intent, false);
  }

  /**
   * get image type by input parameter file
   *
   * @param file image file
   */
  @NotProguard
  public static String getImageType(File file) {
    if (file == null) {
      return null;
    }
    String pictype = null;
    // The first three bytes, as upper-case hex from getFileHeader, are looked up in this table; an
    // unknown header or a read error gives null.
    Map<String, String> mp = new HashMap<String, String>();
    mp.put("FFD8FF", "jpg");
    mp.put("89504E", "png");
    mp.put("474946", "gif");
    mp.put("49492A", "tif");
    mp.put("424D36", "bmp");
    String filetype = getFileHeader(file);
    pictype = mp.get(filetype);
    return pictype;
  }

  /**
   * get the first three bytes of the input parameter file as a hex string
   */
  public static String getFileHeader(File file) {
    FileInputStream is = null;
    String value = null;
    byte[] b = new byte[3];
    try {
      is = new FileInputStream(file);
      // A single read may fill fewer than three bytes; unfilled slots stay zero, so a two-byte
      // file yields a header ending in "00", and a missing file leaves value null.
      is.read(b, 0, b.length);
      value = bytesToHexString(b);
    } catch (Exception ignored) {

    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ignored) {

        }
      }
    }
    return value;
  }

  public static String bytesToHexString(byte[] src) {
    StringBuilder builder = new StringBuilder();
    if (src == null || src.length <= 0) {
      return null;
    }

    String hv;
    for (int i = 0; i < src.length; i++) {
      // Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading zero:
      // bytes {0x0A, (byte)0xFF} give "0AFF".
      hv = Integer.toHexString(src[i] & 0xFF).toUpperCase();
      if (hv.length() < 2) {
        builder.append(0);
      }

      builder.append(hv);
    }
    return builder.toString();
  }

  public static void closeCursor(Cursor cursor) {
    // Throwable is caught, so even unchecked errors from close are swallowed; closeIO below
    // follows the same rule.
    if (cursor != null) {
      try {
        cursor.close();
      } catch (Throwable t) {
        // ignore
      }
    }
  }

  public static void closeIO(Closeable io) {
    if (io != null) {
      try {
        io.close();
      } catch (Throwable t) {
        // ignore
      }
    }
  }


  /**
   * Prefers the XAL client id from the SDK config; only if that call throws does it try
   * RegistrationUtil.getClientId by reflection, and null is returned when both fail. A null or
   * empty config value is returned as is, without the fallback.
   */
  public static synchronized String getNewClientId(Context context) {
    String newClientId = null;
    try {
      newClientId = AccountSDK.getConfig().getXALClientId();
    } catch (Exception e) {
      //ignore
      try {
        newClientId = (String) ReflectUtils.invokeStaticMethod("org.homeplanet.sharedpref.RegistrationUtil",
            "getClientId", new Class[] { Context.class }, new Object[] { context });
      } catch (Exception ee) {
        //
      }
    }
    return newClientId;
  }

  /**
   * Uses the configured channel id unless it is empty or equals XalContext's default; in that case
   * a non-empty id from ReferrerHelper wins, and errors there fall back to the configured value.
   */
  public static synchronized String getChannelID(Context context) {
    String cid = AccountSDK.getConfig().getChannelId();
    try {
      if (TextUtils.isEmpty(cid) || TextUtils.equals(cid, XalContext.getDefaultChannelId())) {
        String referrerCid = ReferrerHelper.getChannelID(context);
        if (!TextUtils.isEmpty(referrerCid)) {
          return referrerCid;
        }
      }
    } catch (Exception e) {
    }

    return cid;
  }

  @NotProguard
  public static boolean hasClientId(Context context) {
    String did = getNewClientId(context);
    return !TextUtils.isEmpty(did);
  }

  @NotProguard
  public static String buildACParams(Context context, Bundle data) {
    // shumeng_id, mac_addr and android_id are filled in only when the key is missing, so values
    // supplied by the caller win; a bundle passed in is modified in place.
    if (data == null) {
      data = new Bundle();
    }
    String shumengId;
    String macAddr;
    String androidId;
    if (!data.containsKey("shumeng_id")) {
      shumengId = getShumengID(context);
      data.putString("shumeng_id", shumengId);
    }

    if (!data.containsKey("mac_addr")) {
      macAddr = getMacs();
      data.putString("mac_addr", macAddr);
    }

    if (!data.containsKey("android_id")) {
      androidId = HardwareIdUtil.getAndroidId(context);
      data.putString("android_id", androidId);
    }

    boolean first = true;
    final StringBuilder paramsString = new StringBuilder();
    // Entries are joined as key=value with '&' in Bundle key order, without escaping; getString
    // returns null for non-string values, which are then written as "null".
    for (final String key : data.keySet()) {
      if (TextUtils.isEmpty(key)) continue;
      final String value = data.getString(key);
      if (first) {
        first = false;
      } else {
        paramsString.append("&");
      }

      paramsString.append(key);
      paramsString.append("=");
      paramsString.append(value);
    }
    String paramContent = paramsString.toString();
    // The joined text is DES-encrypted with ConvertUtil's HTTP key and base64 encoded; if URL
    // encoding fails, the method returns "" rather than null.
    String httpDesKey = ConvertUtil.getHttpDesKey();
    byte[] desEncrypted = CipherUtil.DES_encrypt(paramContent, httpDesKey);
    // Plain (not url-safe) base64, so the result is url encoded below
    String base64Encrypted = CipherUtil.encodeBase64(desEncrypted);

    try {
      return URLEncoder.encode(base64Encrypted, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  @NotProguard
  public static boolean hasSMId(Context context) {
    // When the config has request ext params, only their shumeng_id counts and the stored
    // preference is not consulted.
    if (AccountSDK.getConfig() != null && AccountSDK.getConfig().getRequestExtParams()!=null){
      String smid = AccountSDK.getConfig().getRequestExtParams().getString("shumeng_id");
      return !TextUtils.isEmpty(smid);
    }

    String did = getShumengID(context);
    return !TextUtils.isEmpty(did);
  }

  public static String getShumengID(Context context) {
    // Reads device_id from the private preference file named after the package plus "_dna", e.g.
    // com.example.app_dna.
    String sk = context.getPackageName() + "_dna";
    SharedPreferences sp = context.getSharedPreferences(sk, Context.MODE_PRIVATE);
    String did = sp.getString("device_id", "");
    //If there is no stored value, the default is an empty string, not null
    return did;
  }

  public static String getAdvertisingID(Context context) {
    // After connect(), the id is read from the helper's static advertisingId field, and null
    // becomes "".
    AdvertisingIdClientHelper helper = new AdvertisingIdClientHelper(context);
    helper.connect();
    String id = AdvertisingIdClientHelper.advertisingId;
    return id == null ? "" : id;
  }

  /**
   * @param pattern with one placeholder "{0}", which is replaced by the package name
   */
  @NotProguard
  public static String formatDeepLink(Context context, String pattern) {
    try {
      // MessageFormat fills {0} with the package name, and single quotes act as escapes, so
      // "'{0}'" stays literal; a malformed pattern makes the constructor throw and the pattern is
      // returned unchanged.
      MessageFormat messageFormat = new MessageFormat(pattern, Locale.US);
      return messageFormat.format(new Object[] { context.getPackageName() });
    } catch (Exception e) {
      //
    }
    return pattern;
  }

  /**
   * Returns a JSON array with one {name, mac, up} object per interface, the hardware address as
   * lowercase hex from okio ByteString; an empty list gives "[]" and any error gives null.
   */
  public static String getMacs() {
    try {
      JSONArray result = new JSONArray();
      ArrayList<NetworkInfoUtil.NetworkInterfaceInfo> macs = NetworkInfoUtil.getNetworkInterfaceHwList();
      if (!macs.isEmpty()) {
        final int cnt = macs.size();
        for (int i = 0; i < cnt; ++i) {
          JSONObject json = new JSONObject();
          NetworkInfoUtil.NetworkInterfaceInfo info = macs.get(i);
          String mac = ByteString.of(info.macAddr).hex();
          json.put("name", info.name);
          json.put("mac", mac);
          json.put("up", info.isUp);
          result.put(json);
        }
      }
      return result.toString();
    } catch (Exception e) {
      return null;
    }
  }


  @NotProguard
  public static String getNativeText(@NonNull PropFileImpl prop, @NonNull String key) {
    // Tries key_language_country, then key_language, then key, all lower-cased: for key "title"
    // and locale en_US it checks title_en_us, title_en, then title. A lookup that throws counts as
    // empty, and "" is returned if all three are empty.
    String result = "";
    final Locale locale = LocaleUtils.getSavedLocale();
    try {
      result = prop.get(key + "_" + locale.getLanguage().toLowerCase(Locale.US) + "_" + locale.getCountry().toLowerCase(Locale.US));
    } catch (Exception ignored) {
    }

    if (TextUtils.isEmpty(result)) {
      try {
        result = prop.get(key + "_" + locale.getLanguage().toLowerCase(Locale.US));
      } catch (Exception ignored) {
      }
      if (TextUtils.isEmpty(result)) {
        try {
          result = prop.get(key);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(result)) {
          result = "";
        }
      }
    }
    return result;
  }
}
