/*
 * Stand-in for ActiveAndroid's From (com.activeandroid.query.From): the table, where clauses
 * (joined with AND), order, and running the query as a list, a single row, a count or a delete.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        mArguments.addAll(Arrays.asList(args));
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        String table = table(mType);
        List<T> items = new ArrayList<>();
        if (mDelete) {
            // A delete runs SQLiteDatabase.delete and gives an empty list, while ActiveAndroid's
            // execute runs the DELETE as SQL, notifies the content resolver and returns null.
            database().delete(table, whereOrNull(), bind(mArguments));
            return items;
        }
        try (Cursor cursor = database().query(table, null, whereOrNull(), bind(mArguments), null, null, mOrderBy)) {
            while (cursor.moveToNext()) {
                items.add(read(cursor));
            }
        }
        return items;
    }

    public <T extends Model> T executeSingle() {
        // This stays a one-row select even for a Delete query, while ActiveAndroid's executeSingle
        // on a delete removes that row and returns null.
        try (Cursor cursor = database().query(table(mType), null, whereOrNull(), bind(mArguments), null, null, mOrderBy, "1")) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    public int count() {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(table(mType));
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        try (Cursor cursor = database().rawQuery(sql.toString(), bind(mArguments))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private String whereOrNull() {
        return mWhere.length() > 0 ? mWhere.toString() : null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> T read(Cursor cursor) {
        try {
            T model = (T) mType.getDeclaredConstructor().newInstance();
            model.loadFromCursor(cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static SQLiteDatabase database() {
        return ActiveAndroid.getDatabase();
    }

    static String table(Class<? extends Model> type) {
        return Cache.getTableName(type);
    }

    static String[] bind(List<Object> args) {
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object arg = args.get(i);
            values[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return values;
    }
}
