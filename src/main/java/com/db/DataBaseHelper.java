package com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens the word list database; on first use it is created from the bundled script
 * assets/wordlist.sql (statements ending with ";").
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "wordlist.db";
	private static final String SCRIPT = "wordlist.sql";

	private final Context context;

	public DataBaseHelper(Context context) {
		// onCreate runs only when the file does not exist yet, so edits to the script never reach
		// an existing database.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/** Creates the database from the script when it does not exist yet. */
	public void openDataBase() {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = context.getAssets().open(SCRIPT);
			// Every ";" ends a statement, so the script must not contain one inside a string
			// literal.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*");
			while (scanner.hasNext()) {
				String statement = scanner.next().trim();
				// Skips the empty piece after the last ";" and any blank text.
				if (statement.length() > 0)
					db.execSQL(statement);
			}
			scanner.close();
		} catch (IOException e) {
			// Rethrown unchecked because onCreate cannot declare IOException; database creation
			// aborts.
			throw new RuntimeException("Cannot read " + SCRIPT, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
