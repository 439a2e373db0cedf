/*
 * Stand-in for ActiveAndroid's Delete (com.activeandroid.query.Delete): starts a query that
 * deletes model rows.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
