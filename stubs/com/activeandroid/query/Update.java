/*
 * Stand-in for ActiveAndroid's Update (com.activeandroid.query.Update): a SET clause with ?
 * placeholders, applied to the rows its where clause matches.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Update {
    private final Class<? extends Model> mType;
    private String mSet;
    private final List<Object> mSetArguments = new ArrayList<>();
    private String mWhere;
    private final List<Object> mWhereArguments = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    /**
     * Returns this Update, while ActiveAndroid's set returns a Set object that carries where and
     * execute.
     */
    public Update set(String set, Object... args) {
        mSet = set;
        mSetArguments.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        mWhereArguments.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        String table = From.table(mType);
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ").append(mSet);
        List<Object> args = new ArrayList<>(mSetArguments);
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
            args.addAll(mWhereArguments);
        }
        From.database().execSQL(sql.toString(), From.bind(args));
    }
}
