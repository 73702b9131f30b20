package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From (the library is not served here): the body of a Select or
 * Delete. where() clauses are raw SQL whose "?" placeholders take the given arguments as bound
 * parameters (several where() calls are joined with AND); orderBy() is raw SQL; limit/offset are
 * row counts. The table is named by its quoted name, so "table.column" references work.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> wheres = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;
    private Integer limit;
    private Integer offset;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause) {
        wheres.add(clause);
        return this;
    }

    public From where(String clause, Object... args) {
        wheres.add(clause);
        if (args != null) this.args.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Select: all matching rows as model objects (empty list when none). Delete: removes the
     * matching rows and returns an empty list.
     */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(type);
        if (delete) {
            TableInfo.executeUpdateDelete(ActiveAndroid.getDatabase(),
                    "DELETE FROM " + quoted(info) + whereSql(), args.toArray());
            return new ArrayList<>();
        }
        return info.fetch(selectSql(info, limit), args.toArray(), new HashMap<String, Model>());
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        TableInfo info = TableInfo.of(type);
        List<T> rows = info.fetch(selectSql(info, 1), args.toArray(), new HashMap<String, Model>());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The number of matching rows (within limit/offset when set). */
    public int count() {
        TableInfo info = TableInfo.of(type);
        String sql;
        if (limit == null && offset == null) {
            sql = "SELECT COUNT(*) FROM " + quoted(info) + whereSql();
        } else {
            sql = "SELECT COUNT(*) FROM (" + selectSql(info, limit) + ")";
        }
        Cursor c = TableInfo.rawQuery(sql, args.toArray());
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private String selectSql(TableInfo info, Integer rowLimit) {
        StringBuilder sb = new StringBuilder("SELECT * FROM ").append(quoted(info)).append(whereSql());
        if (orderBy != null && !orderBy.trim().isEmpty()) sb.append(" ORDER BY ").append(orderBy);
        if (rowLimit != null || offset != null) {
            sb.append(" LIMIT ").append(rowLimit != null ? rowLimit : -1);
            if (offset != null) sb.append(" OFFSET ").append(offset);
        }
        return sb.toString();
    }

    private String whereSql() {
        if (wheres.isEmpty()) return "";
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < wheres.size(); i++) {
            if (i > 0) sb.append(" AND ");
            sb.append('(').append(wheres.get(i)).append(')');
        }
        return sb.toString();
    }

    private static String quoted(TableInfo info) {
        return "\"" + info.getTableName().replace("\"", "\"\"") + "\"";
    }
}
