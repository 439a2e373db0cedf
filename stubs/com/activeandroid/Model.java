/*
 * Stand-in for ActiveAndroid's Model (com.activeandroid.Model): a row of the table its subclass
 * names with @Table; save() inserts it, or updates it once it has a row id.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(TableInfo.ID));
        Cache.getTableInfo(getClass()).fill(this, cursor);
    }

    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        if (mId == null) {
            mId = db.insert(info.name, null, info.toValues(this));
        } else {
            db.update(info.name, info.toValues(this), TableInfo.ID + " = ?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }
}
