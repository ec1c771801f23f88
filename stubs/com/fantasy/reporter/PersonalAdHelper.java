// Stand-in for the maker's private ad-consent reporter (com.fantasy.reporter): keeps its report
// URL, reports nothing.
package com.fantasy.reporter;

public class PersonalAdHelper {

    public static String reportUrl;

    public static void init(String url) {
        reportUrl = url;
    }
}
