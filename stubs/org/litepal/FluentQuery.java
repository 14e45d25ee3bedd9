// A small stand-in for LitePal's query object, written for this app: what LitePal.where(...) returns.
package org.litepal;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The rows of c matching the where clause, as a mutable list. */
    public <T> List<T> find(Class<T> c) {
        return LitePal.query(c, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }
}
