/*
 * Describes one Model class's table and runs that table's SQL: creating it, writing rows, reading
 * them back and caching the row objects. ActiveAndroid's own TableInfo only holds names (table, id
 * column, fields and their column names) and runs no SQL. Its SQL lives in other classes of that
 * library.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the ActiveAndroid stand-in (the library is not served here; internal, not called by the
 * app): the table description of one Model class, read from its @Table/@Column annotations, and the
 * SQL for it. Column storage: int/Integer, long/Long, short, boolean/Boolean (0/1), Date (epoch
 * millis) and Model references (the referenced row's id) as INTEGER; float/double as REAL;
 * String and enums (name) as TEXT; byte[] as BLOB; any type with a registered TypeSerializer in the
 * serializer's stored form. Referenced models are loaded eagerly when a row is read. All values are
 * bound as SQL parameters.
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();
    /** Classes whose table was checked/created on the currently open database. */
    private static final Set<Class<?>> READY = Collections.synchronizedSet(new HashSet<Class<?>>());
    /**
     * The objects in use for rows, by class#id, as ActiveAndroid's Cache keeps them: reading a row
     * that an object is still in use for refills that object instead of making another, so every
     * holder of a row sees the changes saved through the others.
     */
    private static final Map<String, WeakReference<Model>> CACHE = Collections.synchronizedMap(new HashMap<String, WeakReference<Model>>());

    private static final int K_INT = 1, K_LONG = 2, K_SHORT = 3, K_FLOAT = 4, K_DOUBLE = 5,
            K_BOOLEAN = 6, K_STRING = 7, K_BYTES = 8, K_DATE = 9, K_ENUM = 10, K_MODEL = 11,
            K_SERIALIZED = 12;

    private static final class ColumnInfo {
        Field field;
        String name;
        int kind;
        String sqlType;
        boolean index;
        boolean unique;
        TypeSerializer serializer;
    }

    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    private final List<ColumnInfo> columns = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table t = type.getAnnotation(Table.class);
        tableName = t != null ? t.name() : type.getSimpleName();
        idName = t != null ? t.id() : "Id";
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) chain.add(0, c);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col == null || Modifier.isStatic(f.getModifiers())) continue;
                ColumnInfo ci = describe(f);
                if (ci == null) {
                    Log.w(ActiveAndroid.TAG, "no storage for " + type.getName() + "." + f.getName()
                            + " of type " + f.getType().getName() + " (register a TypeSerializer); field skipped");
                    continue;
                }
                f.setAccessible(true);
                ci.field = f;
                ci.name = col.name().isEmpty() ? f.getName() : col.name();
                ci.index = col.index();
                ci.unique = col.unique();
                columns.add(ci);
            }
        }
    }

    private static ColumnInfo describe(Field f) {
        Class<?> t = f.getType();
        ColumnInfo ci = new ColumnInfo();
        TypeSerializer s = ActiveAndroid.getSerializer(t);
        if (s != null) {
            ci.kind = K_SERIALIZED;
            ci.serializer = s;
            ci.sqlType = sqlTypeOf(s.getSerializedType());
        } else if (t == int.class || t == Integer.class) {
            ci.kind = K_INT;
        } else if (t == long.class || t == Long.class) {
            ci.kind = K_LONG;
        } else if (t == short.class || t == Short.class) {
            ci.kind = K_SHORT;
        } else if (t == float.class || t == Float.class) {
            ci.kind = K_FLOAT;
        } else if (t == double.class || t == Double.class) {
            ci.kind = K_DOUBLE;
        } else if (t == boolean.class || t == Boolean.class) {
            ci.kind = K_BOOLEAN;
        } else if (t == String.class) {
            ci.kind = K_STRING;
        } else if (t == byte[].class) {
            ci.kind = K_BYTES;
        } else if (t == Date.class) {
            ci.kind = K_DATE;
        } else if (t.isEnum()) {
            ci.kind = K_ENUM;
        } else if (Model.class.isAssignableFrom(t)) {
            ci.kind = K_MODEL;
        } else {
            return null;
        }
        if (ci.sqlType == null) ci.sqlType = sqlTypeOf(t);
        return ci;
    }

    private static String sqlTypeOf(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t.isEnum()) return "TEXT";
        if (t == byte[].class) return "BLOB";
        return "INTEGER";
    }

    /** The description of this class, with its table made ready on the open database. */
    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        if (!READY.contains(type)) info.ensureTable();
        return info;
    }

    /** Forgets the prepared tables and descriptions (the database was closed or reopened). */
    static void reset() {
        READY.clear();
        CACHE.clear();
        INFOS.clear();
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private void ensureTable() {
        synchronized (TableInfo.class) {
            if (READY.contains(type)) return;
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                    .append(" (").append(quote(idName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (ColumnInfo c : columns) {
                sb.append(", ").append(quote(c.name)).append(' ').append(c.sqlType);
                if (c.unique) sb.append(" UNIQUE");
            }
            sb.append(')');
            db.execSQL(sb.toString());

            Set<String> existing = new HashSet<>();
            Cursor cur = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
            try {
                int nameIdx = cur.getColumnIndex("name");
                while (cur.moveToNext()) existing.add(cur.getString(nameIdx).toLowerCase(Locale.ROOT));
            } finally {
                cur.close();
            }
            for (ColumnInfo c : columns) {
                if (existing.contains(c.name.toLowerCase(Locale.ROOT))) continue;
                // ActiveAndroid itself never adds missing columns on its own. A changed schema
                // there needs migration scripts (assets/migrations/<version>.sql) that run when
                // AA_DB_VERSION is raised. Here a column a model has gained is added to an
                // existing table the first time the class is used, with no version change.
                db.execSQL("ALTER TABLE " + quote(tableName) + " ADD COLUMN " + quote(c.name) + " " + c.sqlType);
                existing.add(c.name.toLowerCase(Locale.ROOT));
                if (c.unique) {
                    // ADD COLUMN cannot carry UNIQUE; an index gives the same rule.
                    try {
                        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + quote("unique_" + tableName + "_" + c.name)
                                + " ON " + quote(tableName) + " (" + quote(c.name) + ")");
                    } catch (RuntimeException e) {
                        Log.w(ActiveAndroid.TAG, "unique index on " + tableName + "." + c.name + " failed", e);
                    }
                }
            }
            for (ColumnInfo c : columns) {
                if (!c.index) continue;
                db.execSQL("CREATE INDEX IF NOT EXISTS " + quote("index_" + tableName + "_" + c.name)
                        + " ON " + quote(tableName) + " (" + quote(c.name) + ")");
            }
            READY.add(type);
        }
    }

    // ---------------------------------------------------------------- writing

    Long save(Model m) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) values[i] = storedValue(m, columns.get(i));
        String table = quote(tableName);
        try {
            if (m.mId != null) {
                StringBuilder sb = new StringBuilder("UPDATE ").append(table).append(" SET ");
                if (columns.isEmpty()) {
                    sb.append(quote(idName)).append('=').append(quote(idName));
                }
                for (int i = 0; i < columns.size(); i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(quote(columns.get(i).name)).append("=?");
                }
                sb.append(" WHERE ").append(quote(idName)).append("=?");
                Object[] args = new Object[values.length + 1];
                System.arraycopy(values, 0, args, 0, values.length);
                args[values.length] = m.mId;
                // When the UPDATE changes no row, the code falls through to an INSERT that carries
                // the same id. ActiveAndroid's Model.save only issues an UPDATE for an object that
                // has an id, so a row deleted meanwhile stays deleted there.
                if (executeUpdateDelete(db, sb.toString(), args) > 0) return m.mId;
            }
            StringBuilder sb = new StringBuilder("INSERT INTO ").append(table);
            List<Object> args = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < columns.size(); i++) {
                if (names.length() > 0) {
                    names.append(", ");
                    marks.append(", ");
                }
                names.append(quote(columns.get(i).name));
                marks.append('?');
                args.add(values[i]);
            }
            if (m.mId != null) {
                if (names.length() > 0) {
                    names.append(", ");
                    marks.append(", ");
                }
                names.append(quote(idName));
                marks.append('?');
                args.add(m.mId);
            }
            if (names.length() == 0) {
                sb.append(" DEFAULT VALUES");
            } else {
                sb.append(" (").append(names).append(") VALUES (").append(marks).append(')');
            }
            SQLiteStatement st = db.compileStatement(sb.toString());
            try {
                bindAll(st, args.toArray());
                m.mId = st.executeInsert();
            } finally {
                st.close();
            }
            CACHE.put(type.getName() + "#" + m.mId, new WeakReference<>(m));
            return m.mId;
        } catch (SQLiteConstraintException e) {
            Log.e(ActiveAndroid.TAG, "save of " + type.getSimpleName() + " refused: " + e.getMessage());
            return null;
        }
    }

    void deleteById(long id) {
        CACHE.remove(type.getName() + "#" + id);
        executeUpdateDelete(ActiveAndroid.getDatabase(),
                "DELETE FROM " + quote(tableName) + " WHERE " + quote(idName) + "=?", new Object[]{id});
    }

    private Object storedValue(Model m, ColumnInfo c) {
        Object v;
        try {
            v = c.field.get(m);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (v == null) return null;
        switch (c.kind) {
            case K_BOOLEAN:
                return ((Boolean) v) ? 1L : 0L;
            case K_DATE:
                return ((Date) v).getTime();
            case K_ENUM:
                return ((Enum<?>) v).name();
            case K_MODEL:
                return ((Model) v).getId();
            case K_SERIALIZED:
                return c.serializer.serialize(v);
            default:
                return v;
        }
    }

    /** Runs an UPDATE/DELETE with bound arguments and returns the number of rows changed. */
    public static int executeUpdateDelete(SQLiteDatabase db, String sql, Object[] args) {
        SQLiteStatement st = db.compileStatement(sql);
        try {
            bindAll(st, args);
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    /** Binds each argument by its type: numbers as integers or reals, booleans as 0/1, models as their id, ... */
    static void bindAll(SQLiteProgram p, Object[] args) {
        if (args == null) return;
        for (int i = 0; i < args.length; i++) {
            int index = i + 1;
            Object v = args[i];
            if (v instanceof Model) v = ((Model) v).getId();
            if (v == null) {
                p.bindNull(index);
            } else if (v instanceof Boolean) {
                p.bindLong(index, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                p.bindDouble(index, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                p.bindLong(index, ((Number) v).longValue());
            } else if (v instanceof byte[]) {
                p.bindBlob(index, (byte[]) v);
            } else if (v instanceof Date) {
                p.bindLong(index, ((Date) v).getTime());
            } else if (v instanceof Enum) {
                p.bindString(index, ((Enum<?>) v).name());
            } else {
                p.bindString(index, v.toString());
            }
        }
    }

    // ---------------------------------------------------------------- reading

    /** Runs a SELECT with the arguments bound by type (see bindAll). */
    public static Cursor rawQuery(String sql, final Object[] args) {
        return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bindAll(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    static void clearCache() {
        CACHE.clear();
    }

    /** Reads all rows of a SELECT on this table into model objects. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> fetch(String sql, Object[] args, Map<String, Model> loaded) {
        List<T> result = new ArrayList<>();
        Cursor c = rawQuery(sql, args);
        try {
            Map<String, Integer> index = new HashMap<>();
            String[] names = c.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                String key = names[i].toLowerCase(Locale.ROOT);
                if (!index.containsKey(key)) index.put(key, i);
            }
            while (c.moveToNext()) result.add((T) fromCursor(c, index, loaded));
        } finally {
            c.close();
        }
        return result;
    }

    <T extends Model> T loadById(Class<T> cls, long id, Map<String, Model> loaded) {
        Model known = loaded.get(cls.getName() + "#" + id);
        if (known != null) return cls.cast(known);
        List<T> rows = fetch("SELECT * FROM " + quote(tableName) + " WHERE " + quote(idName) + "=?",
                new Object[]{id}, loaded);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Model fromCursor(Cursor c, Map<String, Integer> index, Map<String, Model> loaded) {
        Integer idIdx = index.get(idName.toLowerCase(Locale.ROOT));
        Long id = idIdx == null || c.isNull(idIdx) ? null : c.getLong(idIdx);
        if (id != null) {
            Model known = loaded.get(type.getName() + "#" + id);
            if (known != null) return known;
        }
        // The cache holds weak references, so an object that nothing else holds can drop out at
        // any time, and a later read builds a new one. ActiveAndroid's own Cache holds objects
        // strongly in an LRU cache, up to a set number of entries.
        WeakReference<Model> cached = id == null ? null : CACHE.get(type.getName() + "#" + id);
        Model m = cached == null ? null : cached.get();
        if (m == null) m = newInstance();
        m.mId = id;
        if (id != null) {
            loaded.put(type.getName() + "#" + id, m);
            CACHE.put(type.getName() + "#" + id, new WeakReference<>(m));
        }
        for (ColumnInfo col : columns) {
            Integer i = index.get(col.name.toLowerCase(Locale.ROOT));
            if (i == null) continue;
            Object v = read(c, i, col, loaded);
            if (v == null && col.field.getType().isPrimitive()) continue; // keep the field's initial value
            try {
                col.field.set(m, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    private Model newInstance() {
        try {
            Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName() + " (it needs a no-argument constructor)", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object read(Cursor c, int i, ColumnInfo col, Map<String, Model> loaded) {
        if (c.isNull(i)) return null;
        switch (col.kind) {
            case K_INT:
                return c.getInt(i);
            case K_LONG:
                return c.getLong(i);
            case K_SHORT:
                return c.getShort(i);
            case K_FLOAT:
                return c.getFloat(i);
            case K_DOUBLE:
                return c.getDouble(i);
            case K_BOOLEAN:
                return c.getLong(i) != 0;
            case K_STRING:
                return c.getString(i);
            case K_BYTES:
                return c.getBlob(i);
            case K_DATE:
                return new Date(c.getLong(i));
            case K_ENUM:
                try {
                    return Enum.valueOf((Class) col.field.getType(), c.getString(i));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            case K_MODEL: {
                Class<? extends Model> refType = (Class<? extends Model>) col.field.getType();
                return TableInfo.of(refType).loadById(refType, c.getLong(i), loaded);
            }
            case K_SERIALIZED:
                return col.serializer.deserialize(readRaw(c, i, col.serializer.getSerializedType()));
            default:
                return null;
        }
    }

    private static Object readRaw(Cursor c, int i, Class<?> t) {
        if (t == byte[].class) return c.getBlob(i);
        if (t == Integer.class || t == int.class) return c.getInt(i);
        if (t == Long.class || t == long.class) return c.getLong(i);
        if (t == Float.class || t == float.class) return c.getFloat(i);
        if (t == Double.class || t == double.class) return c.getDouble(i);
        if (t == Boolean.class || t == boolean.class) return c.getLong(i) != 0;
        return c.getString(i);
    }
}
