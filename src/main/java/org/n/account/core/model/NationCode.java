/*
 * Numeric code with its country name; instances sort by country using case-sensitive
 * String.compareTo.
 */
package org.n.account.core.model;

import androidx.annotation.NonNull;

public class NationCode implements Comparable<NationCode> {

    public int code;
    public String country;
    public String ct;

    @Override
    public int compareTo(@NonNull NationCode another) {
        return this.country.compareTo(another.country);
    }
}
