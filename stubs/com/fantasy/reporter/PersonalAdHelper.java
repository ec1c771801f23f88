// Stand-in for the maker's private ad-consent reporter (com.fantasy.reporter): reports nothing.
package com.fantasy.reporter;

public class PersonalAdHelper {

    public static void init(String url) {
    }
}
