/*
 * Each subclass passes in a table name and a column list. onCreate sets up an open helper for a
 * database file named after the table, and the table is created the first time that database is
 * opened. Every operation works on the whole table using only the given selection; the URI serves
 * only for change notification and the URI returned by insert, never for picking rows.
 */
package com.elrinor.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A provider over one SQLite table of its own database. Writes notify the URI they were made on,
 * and query cursors watch it.
 */
public abstract class TableContentProvider extends ContentProvider {

    private final String table;
    private final String columns;
    /**
     * Created in onCreate, which the platform runs before any query or write reaches the provider.
     */
    private SQLiteOpenHelper helper;

    /**
     * @param columns the table's columns after _id, as in CREATE TABLE
     */
    protected TableContentProvider(String table, String columns) {
        this.table = table;
        this.columns = columns;
    }

    @Override
    public boolean onCreate() {
        // The version is 1 and onUpgrade does nothing, so a changed column list only takes effect
        // in a newly created database file.
        helper = new SQLiteOpenHelper(getContext(), table + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The column list is spliced in verbatim after _id, giving for example "CREATE
                // TABLE routes (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id TEXT, name TEXT,
                // description TEXT)".
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No group-by or having clause is applied; a null selection returns every row.
        Cursor c = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers on the same URI that writes notify, so loaders holding this cursor reload
        // after a change.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 when the insert fails; the change is still notified and the returned
        // URI ends in -1.
        long id = helper.getWritableDatabase().insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
        // Notified even when no rows matched the selection.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
