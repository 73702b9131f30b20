package com.activeandroid;

import java.util.HashMap;

/**
 * Stand-in for ActiveAndroid's Model (the library is not served here): base class of the @Table
 * classes. Each row has an integer primary key (the table's id column, "Id" by default) that
 * getId() returns (null until the object is saved or when it was built by hand). The @Column fields
 * are stored as described in TableInfo.
 */
public abstract class Model {
    Long mId;

    public Model() {
    }

    public Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or updates it when the object already has an id (inserting it again under the
     * same id if that row was deleted meanwhile). Returns the id, or null when SQLite refused the row
     * for a constraint (e.g. a duplicate UNIQUE value), which is logged. Other SQLite errors are
     * thrown.
     */
    public Long save() {
        return TableInfo.of(getClass()).save(this);
    }

    /** Deletes this object's row (nothing happens for an unsaved object). */
    public void delete() {
        if (mId == null) return;
        TableInfo.of(getClass()).deleteById(mId);
    }

    /** Reads the row with this id, or returns null when there is none. */
    public static <T extends Model> T load(Class<T> type, long id) {
        return TableInfo.of(type).loadById(type, id, new HashMap<String, Model>());
    }
}
