package core.model;

import sqlite.SqliteEntity;

/**
 * An object that SqliteManager maps to a table row.
 */
public interface SqliteMappable {
    /**
     * Return the same mapping on each call, as CBaseEntity does, so state set on it stays.
     */
    SqliteEntity getSqliteMapping();
}
