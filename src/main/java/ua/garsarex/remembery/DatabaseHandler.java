/*
 * An SQLite helper that stores per-level score rows for five game modes, one table per mode, all
 * with the same columns. Most methods take the table name from the caller. makeScoreList keeps a
 * short list of best scores per level. It reads that level's rows sorted by value, highest first,
 * through getAllLevelScores, adds the new score unless its value ties an existing one, and trims
 * the list back to three. The other methods read the best value, list or count rows of the simple
 * table, or update a row there.
 */
package ua.garsarex.remembery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	public static final String DATABASE_NAME = "game_mode";


	public static final String TABLE_SIMPLE = "simple";
	public static final String TABLE_TIME = "time";
	public static final String TABLE_STEPS = "steps";
	public static final String TABLE_REMEMBER = "remember";
	public static final String TABLE_ADVENTURE = "adventure";

	/**
	 * The column order id, number, value, time, tries matches the positional reads at cursor
	 * indexes 0 to 4 in getAllLevelScores and getAllLevels.
	 */
	private static final String KEY_ID = "id";
	public static final String KEY_LVL_NUMBER = "number";
	private static final String KEY_VALUE = "value";
	private static final String KEY_TIME = "time";
	private static final String KEY_TRIES = "tries";

	/**
	 * Every CREATE uses IF NOT EXISTS, so running it on an existing database leaves tables and
	 * rows untouched.
	 */
	private static final String SQL_CREATE_SIMPLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SIMPLE
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_LVL_NUMBER + " INTEGER," + KEY_VALUE + " INTEGER," + KEY_TIME
			+ " TEXT," + KEY_TRIES + " INTEGER)";

	private static final String SQL_CREATE_TIME = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TIME
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_LVL_NUMBER + " INTEGER," + KEY_VALUE + " INTEGER," + KEY_TIME
			+ " TEXT," + KEY_TRIES + " INTEGER)";

	private static final String SQL_CREATE_STEPS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_STEPS
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_LVL_NUMBER + " INTEGER," + KEY_VALUE + " INTEGER," + KEY_TIME
			+ " TEXT," + KEY_TRIES + " INTEGER)";

	private static final String SQL_CREATE_REMEMBER = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_REMEMBER
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_LVL_NUMBER + " INTEGER," + KEY_VALUE + " INTEGER," + KEY_TIME
			+ " TEXT," + KEY_TRIES + " INTEGER)";
	
	private static final String SQL_CREATE_ADVENTURE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ADVENTURE
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_LVL_NUMBER + " INTEGER," + KEY_VALUE + " INTEGER," + KEY_TIME
			+ " TEXT," + KEY_TRIES + " INTEGER)";

	private static final String SQL_DELETE_SIMPLE = "DROP TABLE IF EXISTS "
			+ TABLE_SIMPLE;
	private static final String SQL_DELETE_TIME = "DROP TABLE IF EXISTS "
			+ TABLE_TIME;
	private static final String SQL_DELETE_STEPS = "DROP TABLE IF EXISTS "
			+ TABLE_STEPS;
	private static final String SQL_DELETE_REMEMBER = "DROP TABLE IF EXISTS "
			+ TABLE_REMEMBER;
	private static final String SQL_DELETE_ADVENTURE = "DROP TABLE IF EXISTS "
			+ TABLE_ADVENTURE;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(SQL_CREATE_SIMPLE);
		db.execSQL(SQL_CREATE_TIME);
		db.execSQL(SQL_CREATE_STEPS);
		db.execSQL(SQL_CREATE_REMEMBER);
		db.execSQL(SQL_CREATE_ADVENTURE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_CREATE_REMEMBER);
		db.execSQL(SQL_CREATE_ADVENTURE);
		onCreate(db);
	}

	/**
	 * id is not set, so SQLite assigns it as the INTEGER PRIMARY KEY. The table name is
	 * concatenated into SQL by the framework, so callers pass one of the TABLE_ constants.
	 */
	public void addLevelScore(ScoreDB score, String TABLE_CURRENT) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_LVL_NUMBER, score.getLevelNumber());
		values.put(KEY_VALUE, score.getScoreValue());
		values.put(KEY_TIME, score.getTime());
		values.put(KEY_TRIES, score.getTries());

		db.insert(TABLE_CURRENT, null, values);
		db.close();

	}

	/**
	 * The row is matched by id alone; its level number is not checked.
	 */
	public void deleteLevel(ScoreDB score, String TABLE_CURRENT) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CURRENT, KEY_ID + " = ?",
				new String[] { String.valueOf(score.getID()) });
		db.close();
	}

	/**
	 * The whole table is read in value-descending order and filtered by level in Java. The result
	 * is that level's rows, best first, or an empty list.
	 */
	public List<ScoreDB> getAllLevelScores(int levelNumber, String TABLE_CURRENT) {
		List<ScoreDB> levelList = new ArrayList<ScoreDB>();
		String selectQuery = "SELECT  * FROM " + TABLE_CURRENT
				+ " ORDER BY value DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				ScoreDB score = new ScoreDB();

				// Column 1 is the level number.
				if (Integer.parseInt(cursor.getString(1)) == levelNumber) {
					score.setID(Integer.parseInt(cursor.getString(0)));
					score.setLevelNumber(cursor.getInt(1));
					score.setScoreValue(cursor.getInt(2));
					score.setTime(cursor.getString(3));
					score.setTries(cursor.getInt(4));
					levelList.add(score);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		return levelList;
	}

	/**
	 * Only id, number and value are read; time and tries are not.
	 */
	public List<ScoreDB> getAllLevels() {
		List<ScoreDB> levelList = new ArrayList<ScoreDB>();

		String selectQuery = "SELECT  * FROM " + TABLE_SIMPLE;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				ScoreDB score = new ScoreDB();
				score.setID(Integer.parseInt(cursor.getString(0)));
				score.setLevelNumber(cursor.getInt(1));
				score.setScoreValue(cursor.getInt(2));
				levelList.add(score);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return levelList;

	}

	/**
	 * The query keeps this level's rows ordered by value descending, so the first row holds the
	 * best value. The method returns 0 when the level has no rows.
	 */
	public int getLevelBestScore(int levelNumber, String TABLE_CURRENT) {

		int value = 0;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_CURRENT, new String[] { KEY_ID,
				KEY_LVL_NUMBER, KEY_VALUE, KEY_TIME, KEY_TRIES, }, KEY_LVL_NUMBER + "=?",
				new String[] { String.valueOf(levelNumber) }, null, null, KEY_VALUE + " DESC", null);
		if (cursor != null) {
			cursor.moveToFirst();
			Log.d("DatabaseHandler", "cursor.getCount() = " + cursor.getCount());
			if (cursor.getCount() > 0) {
				value = cursor.getInt(2);
			}
			cursor.close();
		}

		return value;
	}

	/**
	 * Counts every row of the simple table, across all levels.
	 */
	public int getLevelsCount() {
		int count;

		String query = "SELECT  * FROM " + TABLE_SIMPLE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Example with stored values 90, 70, 50. A new 60 is inserted, giving 90, 70, 60, 50, and
	 * index 3 (50) is deleted. A new 40 is inserted and then deleted, since it is the lowest. A
	 * new 70 ties and is not added. When a level already has more than three rows, none of the
	 * branches run.
	 */
	public void makeScoreList(int levelNumber, int scoreValue, String time,
			int tries, String TABLE_CURRENT) {

		List<ScoreDB> scoreList;
		scoreList = getAllLevelScores(levelNumber, TABLE_CURRENT);

		// scoreList is not read again after this insert, so it stays empty and neither branch
		// below adds a second copy.
		if (scoreList.isEmpty()) {
			ScoreDB score = new ScoreDB(levelNumber, scoreValue, time, tries);
			addLevelScore(score, TABLE_CURRENT);
		}

		if (scoreList.size() == 3) {
			// control becomes 0 if any stored value equals the new one.
			int control = 1;

			for (ScoreDB score : scoreList) {
				if (score.getScoreValue() == scoreValue) {
					control *= 0;
				}
			}
			if (control == 1) {
				ScoreDB score = new ScoreDB(levelNumber, scoreValue, time,
						tries);
				addLevelScore(score, TABLE_CURRENT);

				// The list is read again because the new row's position depends on its value.
				// Index 3 of the four sorted rows is the lowest, and that row is removed.
				scoreList = getAllLevelScores(levelNumber, TABLE_CURRENT);
				deleteLevel(scoreList.get(3), TABLE_CURRENT);
			}
		}

		// With one or two rows, a non-tying score is added and nothing is removed.
		if (scoreList.size() < 3 && !scoreList.isEmpty()) {
			int control = 1;

			for (ScoreDB score : scoreList) {
				if (score.getScoreValue() == scoreValue) {
					control *= 0;
				}
			}
			if (control == 1) {
				ScoreDB score = new ScoreDB(levelNumber, scoreValue, time,
						tries);
				addLevelScore(score, TABLE_CURRENT);
			}
		}

		writeListScoresToLog(levelNumber, TABLE_CURRENT);

	}

	public void writeListScoresToLog(int levelNumber, String TABLE_CURRENT) {

		List<ScoreDB> scoreList;
		scoreList = getAllLevelScores(levelNumber, TABLE_CURRENT);

		for (ScoreDB score : scoreList) {
		}
	}

	/**
	 * Only the simple table is updated, matched by id. The return value is the number of rows
	 * changed, 0 when the id is absent.
	 */
	public int updateLevels(ScoreDB score) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_LVL_NUMBER, score.getLevelNumber());
		values.put(KEY_VALUE, score.getScoreValue());
		values.put(KEY_TIME, score.getTime());
		values.put(KEY_TRIES, score.getTries());

		return db.update(TABLE_SIMPLE, values, KEY_ID + " = ?",
				new String[] { String.valueOf(score.getID()) });
	}

	public void sortOrderByScore() {
		SQLiteDatabase db = getWritableDatabase();

		Cursor cursor = db.query(true, TABLE_SIMPLE, null, null, null, null,
				null, KEY_VALUE + " asc", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String columns[] = cursor.getColumnNames();
					String name = "";
					for (String column : columns) {
						int index = cursor.getColumnIndex(column);
						name = name.concat(column + " = " + cursor.getString(index) + "; ");
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} else {
			db.close();
		}
	}
}
