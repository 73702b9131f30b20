package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for ActiveAndroid's ActiveAndroid entry point (the library is not served here): opens the
 * SQLite database named by the application's manifest meta-data "AA_DB_NAME" (version
 * "AA_DB_VERSION"), registers the TypeSerializers listed (comma-separated class names) in the
 * meta-data "AA_SERIALIZERS", and hands out the database and transaction calls.
 * <p>
 * Tables: each @Table model's table is created (CREATE TABLE IF NOT EXISTS, plus ALTER TABLE ADD
 * COLUMN for columns the table lacks, plus its indexes) the first time its class is used. In
 * addition, initialize looks through the class path for compiled @Table models of the app's package
 * (works on the JVM / Robolectric, finds nothing on a device) and prepares their tables at once, so
 * that raw SQL on a table works before its model class is first touched.
 */
public final class ActiveAndroid {
    static final String TAG = "ActiveAndroid";
    private static final String TABLE_MARKER = "Lcom/activeandroid/annotation/Table;";

    private static SQLiteOpenHelper sHelper;
    private static SQLiteDatabase sDatabase;
    private static final Map<Class<?>, TypeSerializer> sSerializers = new HashMap<>();

    private ActiveAndroid() {
    }

    /**
     * Opens (or, when called again, closes and reopens) the database. Safe to call again after the
     * database file was replaced, e.g. by a backup restore.
     */
    public static void initialize(Context context) {
        // Objects read from an earlier database (before a restore, say) are not this one's rows.
        TableInfo.clearCache();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Bundle meta = null;
        try {
            ApplicationInfo ai = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            meta = ai.metaData;
        } catch (Exception e) {
            Log.w(TAG, "cannot read manifest meta-data", e);
        }
        String name = "Application.db";
        int version = 1;
        String serializers = null;
        if (meta != null) {
            Object n = meta.get("AA_DB_NAME");
            if (n != null) name = n.toString();
            Object v = meta.get("AA_DB_VERSION");
            if (v instanceof Number) {
                version = ((Number) v).intValue();
            } else if (v != null) {
                try {
                    version = Integer.parseInt(v.toString().trim());
                } catch (NumberFormatException ignored) {
                }
            }
            Object s = meta.get("AA_SERIALIZERS");
            if (s != null) serializers = s.toString();
        }
        synchronized (ActiveAndroid.class) {
            closeDatabase();
            loadSerializers(serializers);
            sHelper = new OpenHelper(app, name, version);
            sDatabase = sHelper.getWritableDatabase();
        }
        prepareTables(app.getPackageName());
    }

    /** Closes the database; getDatabase() fails until initialize is called again. */
    public static synchronized void dispose() {
        closeDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sDatabase;
    }

    public static void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** Forgets the objects in use for rows; later reads make new ones. */
    public static void clearCache() {
        TableInfo.clearCache();
    }

    static synchronized TypeSerializer getSerializer(Class<?> type) {
        return sSerializers.get(type);
    }

    private static void closeDatabase() {
        if (sHelper != null) {
            try {
                sHelper.close();
            } catch (Exception e) {
                Log.w(TAG, "close failed", e);
            }
        }
        sHelper = null;
        sDatabase = null;
        TableInfo.reset();
    }

    private static void loadSerializers(String classNames) {
        sSerializers.clear();
        if (classNames == null) return;
        for (String cn : classNames.split(",")) {
            cn = cn.trim();
            if (cn.isEmpty()) continue;
            try {
                Class<?> c = Class.forName(cn, true, ActiveAndroid.class.getClassLoader());
                TypeSerializer s = (TypeSerializer) c.getDeclaredConstructor().newInstance();
                sSerializers.put(s.getDeserializedType(), s);
            } catch (Exception e) {
                Log.e(TAG, "cannot load serializer " + cn, e);
            }
        }
    }

    /** Finds compiled @Table models under the app's package on the class path and prepares their tables. */
    private static void prepareTables(String packageName) {
        if (packageName == null) return;
        ClassLoader loader = ActiveAndroid.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            String path = packageName.replace('.', '/');
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    scanDirectory(new File(url.toURI()), packageName, names);
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    try (JarFile jar = conn.getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry e = entries.nextElement();
                            String en = e.getName();
                            if (en.startsWith(path + "/") && en.endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    if (hasTableMarker(in)) {
                                        names.add(en.substring(0, en.length() - 6).replace('/', '.'));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "model scan failed; tables will be created on first use", e);
        }
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n, false, loader);
                if (Model.class.isAssignableFrom(c) && c.isAnnotationPresent(Table.class)
                        && !Modifier.isAbstract(c.getModifiers())) {
                    TableInfo.of(c.asSubclass(Model.class));
                }
            } catch (Throwable t) {
                Log.w(TAG, "cannot prepare table of " + n, t);
            }
        }
    }

    private static void scanDirectory(File dir, String pkg, List<String> out) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                scanDirectory(f, pkg + "." + f.getName(), out);
            } else if (f.getName().endsWith(".class")) {
                try (InputStream in = new java.io.FileInputStream(f)) {
                    if (hasTableMarker(in)) {
                        String simple = f.getName().substring(0, f.getName().length() - 6);
                        out.add(pkg + "." + simple);
                    }
                }
            }
        }
    }

    private static boolean hasTableMarker(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return new String(bos.toByteArray(), "ISO-8859-1").contains(TABLE_MARKER);
    }

    /** Opens the file and records the version; the tables themselves are handled by TableInfo. */
    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A restored newer file keeps its schema; missing tables/columns are added on use.
        }
    }
}
