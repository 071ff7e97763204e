/*
 * Serves the stories table through a content provider whose URI matcher separates the whole
 * collection, code 100, from a single row addressed by numeric id, code 110. Each operation picks
 * its SQL by the match code, limiting single-row calls to the id in the last path segment, and
 * query, insert, update and delete reject any other URI. Queries register their cursor for
 * notifications on the URI; update and delete notify after running, and a successful insert
 * notifies too. The DatabaseHelper is created in onCreate and opens the database only on the first
 * read or write.
 */
package com.garvafen.bedtimestory.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

/**
 * Content provider for the stories table.
 */
public class StoryProvider extends ContentProvider {
    /**
     * Public collection URI; its authority and stories path are the ones registered with the
     * matcher below.
     */
    public final static Uri contentUri = Uri.parse("content://com.garvafen.bedtimestory.data.storyprovider.authority/stories");

    private DatabaseHelper databaseHelper;

    /**
     * Maps content URIs to match codes.
     */
    private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
    	Log.d("StoryProvider", "static init");
        // URIs
        uriMatcher.addURI("com.garvafen.bedtimestory.data.storyprovider.authority", "stories", 100);
        // The # wildcard matches only a numeric segment, so stories/7 maps to 110 and stories/abc
        // matches nothing.
        uriMatcher.addURI("com.garvafen.bedtimestory.data.storyprovider.authority", "stories/#", 110);
    }

    @Override
    public boolean onCreate() {
    	Log.d("StoryProvider", "onCreate");
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("stories");

        switch (uriMatcher.match(uri)) {
            case 100:
                // no changes
                break;
            case 110:
                // only add where clause for single item queries
                queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Lets the cursor's observers hear notifyChange calls for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
        case 100:
            // A null selection here deletes every row in the table.
            rowsDeleted = sqlDB.delete("stories", selection,
                    selectionArgs);
            break;
        case 110:
            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = sqlDB.delete("stories",
                        BaseColumns._ID + "=" + id, null);
            } else {
                // With a selection, the id condition is appended after it with and, so stories/7
                // plus title=? deletes row 7 only when its title matches.
                rowsDeleted = sqlDB.delete("stories",
                        selection + " and "
                                + BaseColumns._ID + "=" + id,
                        selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
        }
        // Notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            // Collection and single-item MIME types; an unknown URI yields null rather than an
            // exception.
            case 100: type = "vnd.android.cursor.dir/bedtime"; break;
            case 110: type = "vnd.android.cursor.item/bedtime"; break;
            default: break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts only go to the collection URI; the returned URI appends the new id, e.g.
        // stories/41.
        if (uriMatcher.match(uri) != 100) {
            throw new IllegalArgumentException("Invalid URI for insert");
        }
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        try {
            long newID = sqlDB.insertOrThrow("stories", null, values);
            if (newID > 0) {
                Uri newUri = ContentUris.withAppendedId(uri, newID);
                getContext().getContentResolver().notifyChange(uri, null);
                return newUri;
            } else {
                // This SQLException is not the caught constraint exception, so a non-positive id
                // propagates to the caller.
                throw new SQLException("Failed to insert row into " + uri);
            }
        } catch (SQLiteConstraintException e) {
        	// A constraint violation is logged and insert returns null without notifying.
        	Log.i("StoryProvider", "Ignoring constraint failure.");
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriType) {
            case 100:
                rowsUpdated = sqlDB.update("stories", values, selection,
                        selectionArgs);
                break;
            case 110:
                String id = uri.getLastPathSegment();
                StringBuilder modSelection = new StringBuilder(BaseColumns._ID + "=" + id);

                if (!TextUtils.isEmpty(selection)) {
                    // The id condition comes first here, giving for example _id=7 AND title=?.
                    modSelection.append(" AND " + selection);
                }

                rowsUpdated = sqlDB.update("stories",
                        values, modSelection.toString(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown or Invalid URI");
        }

        // As with delete, observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
