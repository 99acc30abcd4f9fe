/*
 * Stores queued events and stat records as Java-serialized blobs in a shared SQLite database, one
 * table per name, and returns them in the order they were saved. open creates a table the first
 * time it is used. saveEvents writes a whole list in one transaction, and load reads all rows and
 * deletes them in the same transaction. Both are synchronized on the class, so a save and a load
 * never overlap.
 */
package core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import core.app.AppContextHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.alex.analytics.biz.core.domain.LogData;

/**
 * One SQLite database with a table per channel, each row one serialized event. Loading removes
 * the rows it returns, since they move into the batch being sent.
 */
public final class EventStore {
    private static SQLiteDatabase open(String table) {
        SQLiteDatabase db = AppContextHolder.getContext()
                .openOrCreateDatabase("sylatec_events.db", Context.MODE_PRIVATE, null);
        // Runs on every open, so any table name works on first use without a separate setup step.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
        return db;
    }

    /**
     * Returns whether every row was saved.
     */
    public static synchronized boolean saveEvents(List<? extends Serializable> rows, String table) {
        // try-with-resources closes the database at the end of each call, so no handle is kept
        // between calls.
        try (SQLiteDatabase db = open(table)) {
            db.beginTransaction();
            try {
                // Locks the list itself, so a holder that guards it with the same lock cannot
                // change it during the loop.
                synchronized (rows) {
                    for (Serializable row : rows) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                            out.writeObject(row);
                        }
                        ContentValues values = new ContentValues();
                        values.put("data", bytes.toByteArray());
                        // insertOrThrow turns a failed insert into an exception, which skips
                        // setTransactionSuccessful. The whole list is rolled back and the method
                        // returns false.
                        db.insertOrThrow(table, null, values);
                    }
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static boolean saveLogData(List<LogData> rows, String table) {
        return saveEvents(rows, table);
    }

    public static List<AppEvent> loadEvents(String table) {
        return load(table);
    }

    public static List<LogData> loadLogData(String table) {
        return load(table);
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> List<T> load(String table) {
        List<T> rows = new ArrayList<>();
        try (SQLiteDatabase db = open(table)) {
            db.beginTransaction();
            // Ordered by id, so rows come back in the order they were inserted.
            try (Cursor cursor = db.query(table, new String[]{"data"}, null, null, null, null, "id")) {
                while (cursor.moveToNext()) {
                    try (ObjectInputStream in = new ObjectInputStream(
                            new ByteArrayInputStream(cursor.getBlob(0)))) {
                        // The cast is unchecked, so loadEvents and loadLogData depend on each
                        // table holding only its own type.
                        rows.add((T) in.readObject());
                    } catch (IOException | ClassNotFoundException e) {
                        // A row that can't be read is dropped with the others.
                    }
                }
                // The delete commits with the reads. If the query throws first, the transaction
                // rolls back and the rows stay.
                db.delete(table, null, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return rows;
    }
}
