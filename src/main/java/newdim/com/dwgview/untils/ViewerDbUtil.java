/*
 * Stores ViewerInfo and CacheResource entities in two tables of viewer.db by reflection. Each
 * non-static declared field becomes a column of the same name: columns lists the fields, createSql
 * builds a table, values writes an entity, and query rebuilds entities from rows. Every public
 * method goes through db(), which lazily opens one shared helper and reopens it when the
 * application instance changes. Inserts write the row id back into the entity, and update and
 * delete find the row by that id, so an entity must have been inserted or read before it is
 * updated or deleted.
 */
package newdim.com.dwgview.untils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import newdim.com.dwgview.activity.APPAplication;
import newdim.com.dwgview.data.CacheResource;
import newdim.com.dwgview.data.ViewerInfo;

/**
 * 查看器和离线资源的数据库。每个实体字段对应一列，id 为主键；插入后实体带上 id。
 */
public class ViewerDbUtil {
    private static final String VIEWER = "viewer_info";
    private static final String RESOURCE = "cache_resource";

    /**
     * Shared by all callers; db() is synchronized, so only one thread at a time can replace it.
     */
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    private static synchronized SQLiteDatabase db() {
        // The helper is rebuilt when APPAplication.instance is no longer the context it was built
        // with, so it always uses the current application context.
        if (helper == null || helperContext != APPAplication.instance) {
            helperContext = APPAplication.instance;
            // Tables are created from the entity fields only when the file is first made;
            // onUpgrade does nothing, so a field added later has no column in an existing
            // database.
            helper = new SQLiteOpenHelper(helperContext, "viewer.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(createSql(VIEWER, ViewerInfo.class));
                    db.execSQL(createSql(RESOURCE, CacheResource.class));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The writable database serves reads as well.
        return helper.getWritableDatabase();
    }

    public static List<ViewerInfo> queryAllViewerInfos() {
        return query(VIEWER, ViewerInfo.class, null);
    }

    public static List<ViewerInfo> queryViewerInfosByType(String type) {
        return query(VIEWER, ViewerInfo.class, "type=?", type);
    }

    public static ViewerInfo queryUniqueViewerInfo(String type, String version) {
        // query orders by id, so when several rows share a type and version the oldest one is
        // returned.
        return first(query(VIEWER, ViewerInfo.class, "type=? AND version=?", type, version));
    }

    public static void insert(ViewerInfo viewerInfo) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value becomes the entity's id.
        viewerInfo.setId(db().insert(VIEWER, null, values(viewerInfo)));
    }

    public static void insertMult(List<ViewerInfo> viewerInfos) {
        // Each entity is inserted on its own with no transaction, so a failure partway leaves the
        // earlier rows stored.
        for (ViewerInfo viewerInfo : viewerInfos) {
            insert(viewerInfo);
        }
    }

    public static void update(ViewerInfo viewerInfo) {
        // String.valueOf turns a null id into "null", which matches no row, so updating an entity
        // that was never stored changes nothing.
        db().update(VIEWER, values(viewerInfo), "id=?", new String[]{String.valueOf(viewerInfo.getId())});
    }

    public static void delete(ViewerInfo viewerInfo) {
        db().delete(VIEWER, "id=?", new String[]{String.valueOf(viewerInfo.getId())});
    }

    public static List<CacheResource> queryAllCacheResources() {
        return query(RESOURCE, CacheResource.class, null);
    }

    public static CacheResource queryUniqueCacheResource(String modelMD5) {
        return first(query(RESOURCE, CacheResource.class, "modelMD5=?", modelMD5));
    }

    /**
     * The name itself and the names numbered from it, such as "A（2）".
     */
    public static List<CacheResource> queryCacheResourceByModelName(String modelName) {
        // The LIKE pattern uses full-width parentheses: for "A" it matches "A（2）" and "A（12）" as
        // well as "A" itself; a % or _ inside the name also acts as a wildcard.
        return query(RESOURCE, CacheResource.class, "modelName=? OR modelName LIKE ?", modelName, modelName + "（%）");
    }

    public static CacheResource queryResourceByUrl(String url) {
        return first(query(RESOURCE, CacheResource.class, "url=?", url));
    }

    public static void insert(CacheResource resource) {
        resource.setId(db().insert(RESOURCE, null, values(resource)));
    }

    public static void update(CacheResource resource) {
        db().update(RESOURCE, values(resource), "id=?", new String[]{String.valueOf(resource.getId())});
    }

    public static void saveOrUpdateResource(CacheResource resource) {
        // A null id means the entity was never stored; insert then gives it one, so a second call
        // updates the row instead of adding another.
        if (resource.getId() == null) {
            insert(resource);
        } else {
            update(resource);
        }
    }

    public static void delete(CacheResource resource) {
        db().delete(RESOURCE, "id=?", new String[]{String.valueOf(resource.getId())});
    }

    private static <T> T first(List<T> list) {
        // Returns null for no match instead of throwing.
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Only the class's own fields count, and static ones are skipped; the JVM does not promise
        // any order for getDeclaredFields.
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // Needed because the entity fields are private.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String createSql(String table, Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            if (!field.getName().equals("id")) {
                // String fields become TEXT and every other type INTEGER, so booleans, ints and
                // longs share that affinity; for ViewerInfo this yields "type" TEXT, ...,
                // "downloaded" INTEGER, and so on.
                sql.append(", \"").append(field.getName()).append("\"").append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        return sql.append(")").toString();
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                // Quoted, since "from" is an SQL keyword.
                String name = "\"" + field.getName() + "\"";
                Object value = field.get(entity);
                // id is never written, so AUTOINCREMENT assigns it on insert and update never
                // changes it.
                if (field.getName().equals("id")) {
                    continue;
                } else if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    // Booleans become 1 or 0, matching the != 0 check in query.
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else {
                    // Any other type, such as Long, is stored as its toString text.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection failures become unchecked exceptions, so callers are not forced to catch
            // them.
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * A null where with no args reads every row; rows always come back in id order.
     */
    private static <T> List<T> query(String table, Class<T> type, String where, String... args) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db().query(table, null, where, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor on the entity class.
                T entity = type.newInstance();
                for (Field field : columns(type)) {
                    // The name is looked up unquoted; a field with no column, or a NULL value,
                    // keeps its default (null, 0 or false).
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> fieldType = field.getType();
                    if (fieldType == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (fieldType == boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (fieldType == int.class) {
                        field.set(entity, cursor.getInt(index));
                    } else {
                        // Every remaining type, such as the Long id, is read as a long and
                        // autoboxed.
                        field.set(entity, cursor.getLong(index));
                    }
                }
                result.add(entity);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            // Rethrown unchecked; the try-with-resources still closes the cursor first.
            throw new IllegalStateException(e);
        }
        return result;
    }
}
