package obj;

import core.model.SqliteMappable;

import java.lang.reflect.Field;

import org.json.JSONObject;

import sqlite.SqliteEntity;

/**
 * Base of the entities: maps its public fields to SQLite and fills them from JSON.
 */
public class CBaseEntity implements SqliteMappable {
    // Not public, so the field mappers, which read public fields, leave it out.
    private SqliteEntity sqliteMapping;

    /**
     * The SQLite mapping of this object, made once, so the row id set on it stays.
     */
    @Override
    public SqliteEntity getSqliteMapping() {
        if (sqliteMapping == null) {
            sqliteMapping = new SqliteEntity(this);
        }
        return sqliteMapping;
    }

    /**
     * Sets each public field from the JSON value of the same name. A value whose type the field
     * does not take is left out, as are names with no field.
     */
    public void fill(JSONObject json) {
        // getFields also returns public fields inherited from superclasses.
        for (Field field : getClass().getFields()) {
            // A missing name leaves the field's current value.
            if (!json.has(field.getName())) continue;
            try {
                // A JSON null arrives as JSONObject.NULL, which a String field rejects; the
                // exception is swallowed and the field keeps its value.
                field.set(this, json.get(field.getName()));
            } catch (Exception ignored) {
            }
        }
    }
}
