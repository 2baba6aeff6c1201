/* Stand-in for the afinal library (net.tsz.afinal), which no package registry serves: only what this app calls. */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Stores plain objects in SQLite: one table a class (its @Table name, else the class name), one
 * column a String, int or long field (named as the field), and the @Id field (else "id") as the
 * key that SQLite assigns. Tables are made on first use. Where clauses are SQL text.
 */
public class FinalDb {
	private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb finalDb = instances.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			instances.put(path, finalDb);
		}
		return finalDb;
	}

	/** Inserts a new row, leaving the key to SQLite: saving one object twice adds two rows. */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = new ContentValues();
		Field id = idField(clazz);
		try {
			for (Field field : columns(clazz)) {
				if (field.equals(id)) {
					continue;
				}
				Object value = field.get(entity);
				values.put(field.getName(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.insert(table(clazz), null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		String sql = "SELECT * FROM " + table(clazz) + (strWhere == null ? "" : " WHERE " + strWhere);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : columns(clazz)) {
					int index = cursor.getColumnIndex(columnName(field));
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					if (field.getType() == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (field.getType() == long.class || field.getType() == Long.class) {
						// Any field type but String and long/Long is read with getInt, whereas
						// afinal also maps other field types.
						field.set(entity, cursor.getLong(index));
					} else {
						field.set(entity, cursor.getInt(index));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.execSQL("DELETE FROM " + table(clazz) + (strWhere == null ? "" : " WHERE " + strWhere));
	}

	/** Runs any statement; returns the first row's columns as text, or null when there is none. */
	public Map<String, String> findDbModelBySQL(String strSQL) {
		// afinal returns a DbModel from this call, but this stub returns a map of column names to
		// text.
		Cursor cursor = db.rawQuery(strSQL, null);
		try {
			if (!cursor.moveToNext()) {
				return null;
			}
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
			}
			return row;
		} finally {
			cursor.close();
		}
	}

	private String table(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		String name = table != null ? table.name() : clazz.getName().replace('.', '_');
		if (tables.add(name)) {
			Field id = idField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			sql.append(columnName(id)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(clazz)) {
				if (!field.equals(id)) {
					sql.append(", ").append(field.getName())
							.append(field.getType() == String.class ? " TEXT" : " INTEGER");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
		return name;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> clazz) {
		Field byName = null;
		for (Field field : columns(clazz)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
			// Without @Id, only a field named id is taken as the key; afinal also accepts one
			// named _id.
			if (field.getName().equals("id")) {
				byName = field;
			}
		}
		return byName;
	}

	private static String columnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : field.getName();
	}
}
