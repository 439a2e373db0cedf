/*
 * Stand-in for ActiveAndroid's Select (com.activeandroid.query.Select): starts a query that reads
 * model rows.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
