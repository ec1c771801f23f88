/*
 * Builds and reads the session cookies for account requests. On the response side,
 * extractPsfFromHeaders and extractPsuFromHeaders run every Set-Cookie header through parseCookie
 * and URL-decode the values. In the psu case they also decrypt pms with the client id and check it
 * with getValidServerTime before returning psu and the server time. On the request side, every
 * composeCookieWithSession overload ends in the byte-array version: it mixes CRC32 checksums of
 * the body and the random value with the MD5 of psu, encrypts that with the account key and
 * returns a psu/pmc cookie string. formatParams and getUploadParams turn a parameter map into
 * URL-encoded text; getUploadParams first adds the common fields through
 * Utils.assembleBasicParams.
 */
package org.n.account.core.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;

import okio.Buffer;

import org.interlaken.common.utils.ConvertUtil;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.exception.AuthFailureError;
import org.n.account.core.model.Account;

/**
 * Responsible for assembling session parameters and cookie parsing
 */
public class SessionHelper {
  public static final String TAG = "Session";

  /**
   * Cookie names read from Set-Cookie headers; they are also the keys of the maps the extract
   * methods return.
   */
  public static final String KEY_PMS = "pms";
  public static final String KEY_PSU = "psu";
  public static final String KEY_PSF = "psf";

  /**
   * servertime is the key under which extractPsuFromHeaders stores the time verified by
   * getValidServerTime.
   */
  public static final String KEY_SERVERTIME = "servertime";
  public static final String KEY_DOMAIN = "domain";
  public static final String KEY_PATH = "path";

  /**
   * Simple cookie parsing method
   */
  public static Map<String, String> parseCookie(String cookie) {
    // Null or empty input returns an immutable empty map, so callers may read the result but must
    // not put into it.
    if (TextUtils.isEmpty(cookie)) {
      return Collections.emptyMap();
    }
    try {
      // Splits on ';' only, and names and values are not trimmed, so "a=1; b=2" yields keys "a"
      // and " b".
      String[] items = cookie.split(";");
      String[] pair;
      Map<String, String> ret = new HashMap<String, String>();
      int i = 0;
      while (i < items.length) {
        String item = items[i];
        if (TextUtils.isEmpty(item)) {
          i++;
          continue;
        }
        // A part is kept only if it splits into exactly two pieces: "psu=x" is stored, while
        // "flag", "k=" (trailing empty piece dropped by split) and "k=a=b" are skipped; a repeated
        // name keeps its last value.
        pair = item.split("=");
        if (pair != null && pair.length == 2) {
          ret.put(pair[0], pair[1]);
        }
        i++;
      }
      return ret;
    } catch (Exception e) {
    }
    // Reached only when splitting or inserting throws; any such failure is swallowed and reported
    // as an empty map.
    return Collections.emptyMap();
  }

  public static Map<String, String> extractPsfFromHeaders(Headers responseHeaders) {
    Map<String, String> map = new HashMap<>();
    if (responseHeaders != null) {
      // Each Set-Cookie header is parsed on its own; if several carry psf, the last non-empty one
      // wins.
      List<String> cookies = responseHeaders.values("Set-Cookie");
      if (cookies != null) {
        for (String cookieStr : cookies) {
          if (TextUtils.isEmpty(cookieStr)) {
            continue;
          }
          // Parse the cookie string into a Map<String, String>
          Map<String, String> cmap = parseCookie(cookieStr);

          // Extract the cookie value
          String psfVal = cmap.get(KEY_PSF);

          if (!TextUtils.isEmpty(psfVal)) {
            map.put(KEY_PSF, psfVal);
          }
        }
      }
    }

    // Clear the default cookie store
    CookieManager cookieManager = new CookieManager();
    // Installs a fresh CookieManager as the process-wide default handler and empties its store;
    // this happens whether or not psf was found.
    CookieHandler.setDefault(cookieManager);
    CookieStore cookieStore = cookieManager.getCookieStore();
    cookieStore.removeAll();

    // The psf value is URL encoded, decode it
    String psf = map.get(KEY_PSF);
    // Null is returned when no psf cookie was seen or UTF-8 decoding reports an unsupported
    // charset, so a non-null result holds a decoded psf entry.
    if (psf != null) {
      try {
        psf = URLDecoder.decode(psf, "UTF-8");
        map.put(KEY_PSF, psf);
      } catch (UnsupportedEncodingException e) {
        return null;
      }
      return map;
    }
    return null;
  }

  /**
   * clientId is the key handed to CipherHelper.decrypt for pms; the result is null when nothing
   * was collected or when psu and pms are both present but fail decryption or verification.
   */
  public static Map<String, String> extractPsuFromHeaders(Headers responseHeaders, String clientId) {
    Map<String, String> map = new HashMap<>();
    if (responseHeaders != null) {
      List<String> cookies = responseHeaders.values("Set-Cookie");
      if (cookies != null) {
        for (String cookieStr : cookies) {
          if (TextUtils.isEmpty(cookieStr)) {
            continue;
          }
          // Parse the cookie string into a Map<String, String>
          Map<String, String> cmap = parseCookie(cookieStr);

          // Extract the cookie value
          String psuVal = cmap.get(KEY_PSU);
          String pmsVal = cmap.get(KEY_PMS);
          String psfVal = cmap.get(KEY_PSF);

          // Values are merged across headers, keeping the last non-empty one per name, so psu, pms
          // and psf may come from different Set-Cookie lines.
          if (!TextUtils.isEmpty(psuVal)) {
            map.put(KEY_PSU, psuVal);
          }
          if (!TextUtils.isEmpty(pmsVal)) {
            map.put(KEY_PMS, pmsVal);
          }
          if (!TextUtils.isEmpty(psfVal)) {
            map.put(KEY_PSF, psfVal);
          }
        }
      }
    }

    // Values such as psu, pms, psf must not stay stored for subsequent requests,
    // so clean the cookie manager
    CookieManager cookieManager = new CookieManager();
    CookieHandler.setDefault(cookieManager);
    CookieStore cookieStore = cookieManager.getCookieStore();
    cookieStore.removeAll();

    // The pms value is URL encoded and has to be decoded before it can be decrypted
    String pms = map.get(KEY_PMS);
    String psu = map.get(KEY_PSU);
    String psf = map.get(KEY_PSF);

    // A psf that cannot be decoded stays in its encoded form rather than failing the call.
    if (psf != null) {
      try {
        psf = URLDecoder.decode(psf, "UTF-8");
        map.put(KEY_PSF, psf);
      } catch (UnsupportedEncodingException e) {
      }
    }

    // Verification runs only when both psu and pms exist; with either missing, the map is returned
    // as collected, which may hold psf alone.
    if (map.get(KEY_PSU) != null && map.get(KEY_PMS) != null) {
      try {
        pms = URLDecoder.decode(pms, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        return null;
      }

      //
      // use clientId to decrypt pms
      //
      String decryptedPms = CipherHelper.decrypt(pms, clientId);
      if (decryptedPms == null) { //empty check
        return null;
      }

      // verifyRes is {decoded psu, server time}; on success the decoded psu replaces the raw
      // cookie value, which may still be URL encoded.
      String[] verifyRes = getValidServerTime(decryptedPms, psu);
      if (verifyRes == null) {
        return null;
      }
      map.put(KEY_SERVERTIME, verifyRes[1]);
      //use server returned psu(uname)
      map.put(KEY_PSU, verifyRes[0]);
      return map;
    }
    // Without a verified pair, any single collected entry is enough for a non-null result.
    if (map.size() == 0) {
      return null;
    }
    return map;
  }

  /**
   * pmsVal is the decrypted pms, split on '|' with fields after the second ignored. Example: for
   * psu "bob" it verifies when the first field equals ConvertUtil.getMD5("bob") and the second is
   * all digits, returning {"bob", time}.
   */
  public static String[] getValidServerTime(String pmsVal, String psuVal) {
    String[] values = pmsVal.split("\\|");
    if (values == null|| values.length < 2) {
      return null;
    }
    String md5 = values[0];
    String serverTime = values[1];

    // Psu may be url encoded. During the decoding process, an error may occur. Localized try catch is required.
    try {
      psuVal = URLDecoder.decode(psuVal, "utf-8");
    } catch (Exception e) {
      return null;
    }

    // An empty psu after decoding is rejected before hashing, so an empty name never verifies.
    if (TextUtils.isEmpty(psuVal)) {
      return null;
    }
    // equals is an exact string comparison, so the first field must match getMD5's output
    // character for character, including letter case.
    if (md5.equals(ConvertUtil.getMD5(psuVal)) && TextUtils.isDigitsOnly(serverTime)) {
      return new String[]{psuVal, serverTime};
    }
    return null;
  }

  // Assemble the session cookie: "psu=<urlencoded psu>;pmc=<urlencoded pmc>"
  @NotProguard
  public static String composeCookieWithSession(Context ctx, String key, String psu, String random, byte[] content) throws AuthFailureError {
    // Empty psu or random, a null cipher result, or an encoding failure return null; checksum and
    // MD5 failures throw AuthFailureError instead.
    if (TextUtils.isEmpty(psu) || TextUtils.isEmpty(random)) {
      return null;
    }

    long crc = Crc32Util.getCrc32Value(content);
    if (crc < 0) {
      throw new AuthFailureError("Unable to caculate crc32 checksum");
    }
    // Calculate the md5 value
    String md5Psu = ConvertUtil.getMD5(psu);
    if (md5Psu == null) {
      throw new AuthFailureError("Calculate md5 failed");
    }
    //Assemble the bussiness string
    long random_crc = Crc32Util.getCrc32Value(random.getBytes());
    if (random_crc < 0) {
      throw new AuthFailureError("Unable to caculate crc32 checksum");
    }
    // The XOR ties the cookie to both this body and this random value: crc 0x0F with random_crc
    // 0x05 gives result 10, so thirdKey becomes "1|10|<md5 of psu>".
    long result = crc ^ random_crc;
    String thirdKey = "1|" + result + "|" + md5Psu;

    // thirdKey is encrypted with the caller-supplied key; a null cipher result ends the call with
    // null.
    String pmc = CipherHelper.encrypt(thirdKey, key);
    if (pmc == null) {
      return null;
    }

    // Both values are URL encoded so characters such as ';' or '=' inside them cannot break the
    // name=value;name=value layout.
    try {
      psu = URLEncoder.encode(psu, "utf-8");
      pmc = URLEncoder.encode(pmc, "utf-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
    if (TextUtils.isEmpty(psu) || TextUtils.isEmpty(pmc)) {
      return null;
    }
    return KEY_PSU + "=" + psu + ";pmc=" + pmc;
  }

  // Assemble request headers and cookies
  @NotProguard
  public static String composeCookieWithSession(Context ctx, String key, String psu, String random, String body, boolean decode) throws AuthFailureError {
    // With decode set, a body that fails to decode is used as is; the resulting string is turned
    // into bytes with the platform default charset by getBytes().
    if (decode) {
      try {
        body = URLDecoder.decode(body, "UTF-8");
      } catch (UnsupportedEncodingException e) {
      }
    }
    return composeCookieWithSession(ctx, key, psu, random, body.getBytes());
  }

  // Assemble request headers and cookies
  @NotProguard
  public static String composeCookieWithSession(Context ctx, Account info, String content) throws AuthFailureError {
    // A null account and a missing psu, key or random all raise the same "account is null"
    // message.
    if (info == null) {
      throw new AuthFailureError("account is null");
    }
    String psu = NjordIdHelper.getPSU(info);
    String key = NjordIdHelper.getKey(info);
    String random = NjordIdHelper.getRandom(info);
    if (TextUtils.isEmpty(psu) || TextUtils.isEmpty(key) || TextUtils.isEmpty(random)) {
      throw new AuthFailureError("account is null");
    }
    // Content is hashed as UTF-8 bytes here, whereas the String-body overload uses the platform
    // default charset.
    return composeCookieWithSession(ctx, key, psu, random, content.getBytes(Charset.forName("UTF-8")));
  }

  /**
   * Entries are joined in HashMap iteration order, so parameter order is not fixed; Uri.encode
   * escapes keys and values, and an empty map yields "".
   */
  public static String formatParams(HashMap<String, String> params) {
    if (params == null) {
      return null;
    }
    boolean isFirst = true;
    StringBuilder paramsBuilder = new StringBuilder();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      if (isFirst) {
        isFirst = false;
      } else {
        paramsBuilder.append("&");
      }
      paramsBuilder.append(Uri.encode(entry.getKey())).append("=")
          .append(Uri.encode(entry.getValue()));
    }
    return paramsBuilder.toString();
  }

  /**
   * Returns the body exactly as a form POST would send it, including the common fields from
   * Utils.assembleBasicParams; null params return null before any field is added.
   */
  public static String getUploadParams(Context context, HashMap<String, String> params)
      throws IOException {
    if (params == null) return null;

    final FormBody.Builder builder = new FormBody.Builder();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      builder.add(entry.getKey(), entry.getValue());
    }
    Utils.assembleBasicParams(context, builder);

    FormBody formBody = builder.build();
    // Writing the FormBody into an okio Buffer and reading it back gives its encoded key=value&...
    // text; the charset comes from the body's content type, falling back to UTF-8.
    Buffer buffer = new Buffer();
    formBody.writeTo(buffer);
    Charset charset = Charset.forName("UTF-8");
    MediaType httpContentType = formBody.contentType();
    if (httpContentType != null) {
      charset = httpContentType.charset(charset);
    }
    return buffer.readString(charset);
  }
}
