// A small stand-in for LitePal, written for this app: a tiny ORM on android.database.sqlite.
// One table per entity class (named after the class), column "id" holds baseObjId, and the
// basic-typed fields (numbers, booleans, strings) become columns named after the field in lower case.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

public class LitePal {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    /** Reads assets/litepal.xml (dbname, version, mappings) and opens "<dbname>.db" on first use. */
    public static synchronized void initialize(Context context) {
        String name = "litepal";
        int version = 1;
        final List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if (p.getName().equals("dbname")) name = p.getAttributeValue(null, "value");
                else if (p.getName().equals("version")) version = Integer.parseInt(p.getAttributeValue(null, "value"));
                else if (p.getName().equals("mapping")) mappings.add(p.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read assets/litepal.xml", e);
        }
        if (helper != null) helper.close();
        tables.clear();
        helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override public void onCreate(SQLiteDatabase db) {}
            // Empty here, so a version change alters no table; only the column adding in table()
            // brings a table up to date. LitePal instead compares the mapped classes with the
            // tables on upgrade and migrates them.
            @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
            @Override public void onOpen(SQLiteDatabase db) {
                try {
                    for (String m : mappings) table(db, Class.forName(m));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public static synchronized <T> List<T> findAll(Class<T> c) {
        return query(c, null, new String[0]);
    }

    /** The row with this id, or null when there is none. */
    public static synchronized <T> T find(Class<T> c, long id) {
        List<T> list = query(c, "id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static synchronized int delete(Class<?> c, long id) {
        SQLiteDatabase db = db();
        return db.delete(table(db, c), "id=?", new String[]{String.valueOf(id)});
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** Saves every element in one transaction; true when all were written. */
    public static synchronized boolean saveAll(Collection<? extends LitePalSupport> list) {
        SQLiteDatabase db = db();
        boolean all = true;
        db.beginTransaction();
        try {
            for (LitePalSupport o : list) {
                String t = table(db, o.getClass());
                long id = baseObjId().getLong(o);
                if (id > 0) {
                    all &= db.update(t, values(o), "id=?", new String[]{String.valueOf(id)}) > 0;
                } else {
                    id = db.insert(t, null, values(o));
                    baseObjId().setLong(o, Math.max(id, 0));
                    all &= id > 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
        return all;
    }

    /** Writes all fields of o to row id (backs LitePalSupport.update); returns the rows changed. */
    public static synchronized int update(LitePalSupport o, long id) {
        SQLiteDatabase db = db();
        try {
            // Every persisted field is written, including ones left at their default value, unlike
            // LitePal's update, which skips default-valued fields unless setToDefault names them.
            return db.update(table(db, o.getClass()), values(o), "id=?", new String[]{String.valueOf(id)});
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized <T> List<T> query(Class<T> c, String where, String[] args) {
        SQLiteDatabase db = db();
        List<T> out = new ArrayList<>();
        List<Field> fields = fields(c);
        try (Cursor cur = db.query(table(db, c), null, where, args, null, null, null)) {
            Constructor<T> make = c.getDeclaredConstructor();
            make.setAccessible(true);
            Field base = baseObjId();
            while (cur.moveToNext()) {
                T o = make.newInstance();
                base.setLong(o, cur.getLong(cur.getColumnIndexOrThrow("id")));
                for (Field f : fields) {
                    int i = cur.getColumnIndexOrThrow(column(f));
                    if (!cur.isNull(i)) f.set(o, read(cur, i, f.getType()));
                    else if (!f.getType().isPrimitive()) f.set(o, null);
                }
                out.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    private static SQLiteDatabase db() {
        if (helper == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        return helper.getWritableDatabase();
    }

    /** Creates the class's table on first use in this process and adds columns it lacks. */
    private static String table(SQLiteDatabase db, Class<?> c) {
        String t = c.getSimpleName().toLowerCase(Locale.ROOT);
        if (tables.add(c)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> have = new HashSet<>();
            try (Cursor cur = db.rawQuery("PRAGMA table_info(" + t + ")", null)) {
                while (cur.moveToNext()) have.add(cur.getString(1).toLowerCase(Locale.ROOT));
            }
            for (Field f : fields(c)) {
                // Columns are only ever added here; a column whose field was removed or retyped
                // stays as it was, unlike LitePal, which drops or changes such columns when the
                // version rises.
                if (!have.contains(column(f))) db.execSQL("ALTER TABLE " + t + " ADD COLUMN " + column(f) + " " + sqlType(f.getType()));
            }
        }
        return t;
    }

    /** The persisted fields: non-static, non-transient, basic-typed, declared below LitePalSupport. */
    private static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    private static String column(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    /**
     * Only String, float, double, int, long, short and boolean (and their boxed forms) get a
     * column here, unlike LitePal, which also stores types such as char and Date. A field of any
     * other type is neither saved nor loaded.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        return null;
    }

    private static ContentValues values(Object o) throws IllegalAccessException {
        ContentValues v = new ContentValues();
        for (Field f : fields(o.getClass())) {
            Object x = f.get(o);
            String k = column(f);
            if (x == null) v.putNull(k);
            else if (x instanceof String) v.put(k, (String) x);
            else if (x instanceof Boolean) v.put(k, (Boolean) x ? 1 : 0);
            else if (x instanceof Float || x instanceof Double) v.put(k, ((Number) x).doubleValue());
            else v.put(k, ((Number) x).longValue());
        }
        return v;
    }

    private static Object read(Cursor cur, int i, Class<?> t) {
        if (t == String.class) return cur.getString(i);
        if (t == int.class || t == Integer.class) return cur.getInt(i);
        if (t == long.class || t == Long.class) return cur.getLong(i);
        if (t == short.class || t == Short.class) return cur.getShort(i);
        if (t == boolean.class || t == Boolean.class) return cur.getInt(i) != 0;
        if (t == float.class || t == Float.class) return cur.getFloat(i);
        return cur.getDouble(i);
    }

    private static Field baseObjId() throws NoSuchFieldException {
        Field f = LitePalSupport.class.getDeclaredField("baseObjId");
        f.setAccessible(true);
        return f;
    }
}
