/*
 * Static helpers for the account screens: pixel sizing, a keyboard height cached in a static field
 * and backed by shared preferences, a choice of photo directory, gender label lookup, and joining
 * and splitting hobby lists on semicolons. The keyboard height getter reads preferences only while
 * the cached value is zero or less, and setKeyboardHeight updates the cache and the stored value
 * together.
 */
package org.n.account.ui.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.n.account.core.constant.Constant;
import org.n.account.ui.R;

public class UIAccountUtils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int statusHeight;

    public static int keyboardHeight;
    public static int getKeyboardHeight(Context context) {
        // A stored height of 0 leaves the cache at 0, so preferences are read again on every call
        // until a positive height is set.
        if (keyboardHeight <= 0) {
            keyboardHeight = context.getSharedPreferences("account_keyboard", Context.MODE_PRIVATE).getInt("keyboardHeight", 0);
        }
        return keyboardHeight;
    }

    public static void setKeyboardHeight(Context context, int keyboardHeight) {
        UIAccountUtils.keyboardHeight = keyboardHeight;
        context.getSharedPreferences("account_keyboard", Context.MODE_PRIVATE).edit()
                .putInt("keyboardHeight",  keyboardHeight).apply();
    }

    /**
     * Uses the app-specific pictures directory when external storage is mounted, otherwise the
     * internal files directory.
     */
    public static File getPhotoCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        return context.getFilesDir();
    }

    public static int getGenderStringResId(int  gender) {
        // Gender 1 and 2 map to the male and female labels; any other value, including 0, gets the
        // secrecy label.
        switch (gender) {
            case Constant.Gender.MALE:
                return R.string.gender_male;
            case Constant.Gender.FEMALE:
                return R.string.gender_female;
            default:
                return R.string.gender_secrecy;
        }
    }

    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, which truncates to 28.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 将爱好列表用";"拼接成字符串
     */
    public static String hobbiesToString(List<String> hobbies) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String hobby : hobbies) {
            // A separator goes before every item but the first, so [a, b] becomes a;b and an empty
            // list gives an empty string.
            if (!first) {
                sb.append(";");
            } else {
                first = false;
            }
            sb.append(hobby);
        }
        return sb.toString();
    }

    public static ArrayList<String> strToHobbies(String hobbiesText) {
        try {
            // A null input throws inside the try and yields null; "a;b" gives [a, b], trailing
            // empty pieces are dropped, and an empty string gives a list holding one empty string.
            String[] hobbiesArr = hobbiesText.split(";");
            return new ArrayList<>(Arrays.asList(hobbiesArr));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkBit(int tag, int index) {
        // Tests one bit of tag: tag 5 (binary 101) gives true for index 2 and false for index 1.
        return (tag & (1 << index)) != 0;
    }
}
