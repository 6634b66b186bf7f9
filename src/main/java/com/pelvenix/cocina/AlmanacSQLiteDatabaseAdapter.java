/*
 * Keeps one SQLiteOpenHelper per database name in a static map, each tied to the application
 * context. The first open of a new database file runs onCreate, which executes the schema asset
 * one line at a time. checkDatabase only looks for the file on disk and does not open or create
 * it.
 */
package com.pelvenix.cocina;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Opens the local recipes database. A new database gets the tables of assets/schema.sql (one
 * statement per line); the web service fills them later. One instance per database name lives
 * for the whole process.
 */
public class AlmanacSQLiteDatabaseAdapter extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	private static final String SCHEMA = "schema.sql";

	/**
	 * Shared by all callers; getInstance is synchronized, so two threads asking for the same name
	 * at once get the same helper.
	 */
	private static HashMap<String, AlmanacSQLiteDatabaseAdapter> instances = new HashMap<String, AlmanacSQLiteDatabaseAdapter>();

	private Context context;

	private AlmanacSQLiteDatabaseAdapter(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized AlmanacSQLiteDatabaseAdapter getInstance(Context context, String dbName) {
		AlmanacSQLiteDatabaseAdapter instance = instances.get(dbName);
		// If the stored helper was built with a different application context, a new one replaces
		// it in the map.
		if (instance == null || instance.context != context.getApplicationContext()) {
			// The application context is stored rather than the caller's, so an activity passed in
			// is not held for the life of the process.
			instance = new AlmanacSQLiteDatabaseAdapter(context.getApplicationContext(), dbName);
			instances.put(dbName, instance);
		}
		return instance;
	}

	/**
	 * Tells whether a database file of that name exists.
	 */
	public static boolean checkDatabase(Context context, String dbName) {
		return context.getDatabasePath(dbName).exists();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The asset is read as UTF-8; each non-blank line must be one complete SQL statement,
			// because execSQL runs one statement per call.
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SCHEMA), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					db.execSQL(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			// A missing or unreadable schema asset becomes an unchecked exception that propagates
			// out of the call that opened the database.
			throw new RuntimeException("Cannot read " + SCHEMA, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
