package com.milerel.kclientlibv40;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A SQLite file (a project's KPR, its data KDB, or a sub-project's) opened through
 * android.database.sqlite; statements run on it through DbCursor.
 *
 * Encryption: the native SQLite build that could encrypt a data database is not part of this
 * code. A key given to open or changeKey is accepted and recorded in key, but the file is
 * read and written as plain SQLite.
 *
 * An exclusive hold (open with exclusive set, beginExclusiveTransaction) takes SQLite's exclusive
 * lock and keeps it through "PRAGMA locking_mode = EXCLUSIVE", so no other connection can change
 * the file while the project runs; commitTransaction gives the lock back (ATTACH and DETACH of
 * sub-projects are done while it is given back). A held lock rather than an open transaction is
 * used because android.database.sqlite binds a transaction to the thread that began it, and the
 * runtime reads the project from several threads.
 */
public class Database
{
	SQLiteDatabase db;
	String path = "";
	/** The encryption key last given (recorded only; see the class comment). */
	String key = "";
	public String lastError = "";
	/** Set from the project property SQL_INJECTION_OFF for the data database. */
	public boolean sqlInjectionOff = false;
	boolean exclusive = false;

	/**
	 * Opens the file at path. timeout is how long (ms) a statement waits for a lock held by
	 * another connection; exclusive takes the exclusive hold at once; mustExist fails on a missing
	 * file instead of creating it. Returns false with lastError set when it cannot be opened.
	 */
	public boolean open( String path, String key, int timeout, boolean exclusive, boolean mustExist )
	{
		close();
		lastError = "";
		this.path = Utils.normalizePath( path );
		this.key = key == null ? "" : key;
		if( mustExist && !new File( this.path ).exists() )
		{
			lastError = "File \"" + this.path + "\" not found!";
			return false;
		}
		try
		{
			int flags = SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
			if( !mustExist )
				flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
			db = SQLiteDatabase.openDatabase( this.path, null, flags );
			pragma( "PRAGMA busy_timeout = " + Math.max( timeout, 0 ) );
		}
		catch( RuntimeException e )
		{
			lastError = Utils.exceptionMessage( e );
			close();
			return false;
		}
		if( exclusive && !beginExclusiveTransaction() )
		{
			String error = lastError;
			close();
			lastError = error;
			return false;
		}
		return true;
	}

	/** Whether the file is open. */
	boolean isOpen()
	{
		return db != null && db.isOpen();
	}

	/** Closes the file (any exclusive hold ends with it). Can be called repeatedly. */
	public void close()
	{
		if( db != null )
		{
			try
			{
				db.close();
			}
			catch( RuntimeException e )
			{
				lastError = Utils.exceptionMessage( e );
			}
			db = null;
		}
		exclusive = false;
	}

	/**
	 * Records newKey as the database's key. The file itself stays plain SQLite (see the class
	 * comment). Returns false when the database is not open.
	 */
	public boolean changeKey( String newKey )
	{
		if( !isOpen() )
		{
			lastError = "Database not open!";
			return false;
		}
		key = newKey == null ? "" : newKey;
		return true;
	}

	/** Takes SQLite's exclusive lock on the file and keeps it until commitTransaction. */
	boolean beginExclusiveTransaction()
	{
		if( !isOpen() )
		{
			lastError = "Database not open!";
			return false;
		}
		try
		{
			pragma( "PRAGMA locking_mode = EXCLUSIVE" );
			// An exclusive transaction takes the lock; in exclusive locking mode it stays after COMMIT.
			db.beginTransaction();
			try
			{
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			exclusive = true;
			return true;
		}
		catch( RuntimeException e )
		{
			lastError = Utils.exceptionMessage( e );
			return false;
		}
	}

	/** Gives back the exclusive lock taken by beginExclusiveTransaction. */
	boolean commitTransaction()
	{
		if( !isOpen() )
		{
			lastError = "Database not open!";
			return false;
		}
		try
		{
			pragma( "PRAGMA locking_mode = NORMAL" );
			// The lock is released by the next access to the file.
			pragma( "Select Count(*) From sqlite_master" );
			exclusive = false;
			return true;
		}
		catch( RuntimeException e )
		{
			lastError = Utils.exceptionMessage( e );
			return false;
		}
	}

	/** Runs a statement that may return a row (PRAGMA, a read) and drops its result. */
	private void pragma( String sql )
	{
		Cursor c = db.rawQuery( sql, null );
		try
		{
			c.moveToFirst();
		}
		finally
		{
			c.close();
		}
	}
}
