/*
 * Stores records of locked files, a trash copy with the same columns, folder names and login data
 * in an SQLite database named "filelock" at schema version 2. The nested helper builds the schema
 * on a fresh install and adds the trash table when upgrading from version 1. Each public method
 * opens its own database handle, runs one insert, update or delete against the table name it is
 * given, and closes the handle. Callers choose the table by its literal name, so the same methods
 * serve both the locked-file table and the trash table.
 */
package valtavio.commonutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LockedFileDatabase
{
	/**
	 * Shared by all methods below; every call gets a fresh handle from it and closes that handle
	 * before returning.
	 */
	public FileDbHelper helper;

	public class FileDbHelper extends SQLiteOpenHelper
	{
		public FileDbHelper(Context context)
		{
			// Raising this version number makes the framework call onUpgrade on existing installs.
			super(context, "filelock", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase)
		{
			// Every column is text and no table has a key, so duplicate fileid or foldername rows
			// are possible; the deletes and updates below act on every matching row.
			sqLiteDatabase.execSQL("create table if not exists lockedfiles(" + "fileid text, filepath text, lockedfilepath text,"
					+ " foldername text, filename text, datestring text, filesize text, thumbnailpath text," +
					" duration text);");

			sqLiteDatabase.execSQL("create table if not exists folderlist(" + "foldername text)");

			sqLiteDatabase.execSQL("create table if not exists logininfo(" + "password text, datetxt text);");

			// version 2

			sqLiteDatabase.execSQL("create table if not exists trashtable(" + "fileid text, filepath text, " +
					"lockedfilepath text, foldername text, filename text, datestring text, filesize text, " +
					"thumbnailpath text, duration text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only a version 1 database lacks the trash table; "if not exists" keeps the statement
			// harmless if it runs again.
			if(oldVersion == 1)
			{
				db.execSQL("create table if not exists trashtable(" + "fileid text, filepath text, " +
						"lockedfilepath text, foldername text, filename text, datestring text, filesize text, " +
						"thumbnailpath text, duration text);");
			}
		}
	}

	public LockedFileDatabase(Context context)
	{
		helper = new FileDbHelper(context);
	}

	public void insertRow(ContentValues values, String tableName)
	{
		// Insert errors, such as an unknown table name, are printed and logged but never reach the
		// caller.
		try
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			db.insert(tableName, null, values);
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}

	// Adds a folderlist row for a folder that has none; "default_no_folder" files stay at top level.
	public void addFolderIfMissing(String folder)
	{
		// Null and the top-level marker never get a folder row.
		if(folder == null || folder.equals("default_no_folder")) return;
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean known;
		try (Cursor cursor = db.rawQuery("select foldername from folderlist where foldername=?", new String[]{folder}))
		{
			known = cursor.getCount() > 0;
		}
		// The read handle is closed before insertRow opens a writable one of its own. Unlike the
		// other methods, a query error here reaches the caller.
		db.close();
		if(known) return;
		ContentValues values = new ContentValues();
		values.put("foldername", folder);
		insertRow(values, "folderlist");
	}

	public void updateFolderName(String newFolder, String fileId, String tableName)
	{
		try
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("foldername", newFolder);
			// Moves every row with this fileid, in whichever table is named, to the new folder.
			db.update(tableName, values, "fileid=?", new String[]{fileId});
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}

	public void deleteByFileId(String tableName, String fileid)
	{
		try
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(tableName, "fileid=?", new String[]{fileid});
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}

	public void deleteByFolderName(String tableName, String foldername)
	{
		try
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(tableName, "foldername=?", new String[]{foldername});
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}

	public void deleteAllRows(String tableName)
	{
		try
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			// A null where clause removes every row but keeps the table.
			db.delete(tableName, null, null);
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}
}
