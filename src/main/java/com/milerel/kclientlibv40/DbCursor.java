package com.milerel.kclientlibv40;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A statement over a Database. execute runs SQL as written: a statement that returns rows (Select,
 * Pragma, With) keeps all its rows here, any other statement (Insert, Attach, Detach, Begin,
 * ...) just runs. After execute no row is current: moveFirst or moveNext makes the first row
 * current, isEof tells when there is none, getString reads a column of the current row as text
 * ("" for NULL). Failures return false with lastError set.
 */
public class DbCursor
{
	final Database database;
	final ArrayList<String[]> rows = new ArrayList<String[]>();
	int columnCount = 0;
	/** The current row; -1 before the first. */
	int position = -1;
	public String lastError = "";

	public DbCursor( Database database )
	{
		this.database = database;
	}

	/** Runs sql; rows it returns are kept, with no row current yet. */
	public boolean execute( String sql )
	{
		return execute( sql, null );
	}

	/** Runs sql with its ? placeholders bound to args. */
	boolean execute( String sql, String[] args )
	{
		close();
		lastError = "";
		if( database == null || !database.isOpen() )
		{
			lastError = "Database not open!";
			return false;
		}
		try
		{
			int type = DatabaseUtils.getSqlStatementType( sql );
			if( type == DatabaseUtils.STATEMENT_SELECT || type == DatabaseUtils.STATEMENT_PRAGMA
				|| sql.trim().regionMatches( true, 0, "WITH", 0, 4 ) )
			{
				Cursor c = database.db.rawQuery( sql, args );
				try
				{
					columnCount = c.getColumnCount();
					while( c.moveToNext() )
					{
						String[] row = new String[columnCount];
						for( int i = 0; i < columnCount; i++ )
						{
							int t = c.getType( i );
							if( t == Cursor.FIELD_TYPE_NULL )
								row[i] = "";
							else if( t == Cursor.FIELD_TYPE_BLOB )
								row[i] = new String( c.getBlob( i ), StandardCharsets.ISO_8859_1 );
							else
								row[i] = c.getString( i );
						}
						rows.add( row );
					}
				}
				finally
				{
					c.close();
				}
			}
			else if( args == null )
				database.db.execSQL( sql );
			else
				database.db.execSQL( sql, args );
			return true;
		}
		catch( RuntimeException e )
		{
			lastError = Utils.exceptionMessage( e );
			close();
			return false;
		}
	}

	/** Makes the first row current; false when there are no rows. */
	public boolean moveFirst()
	{
		position = 0;
		return !rows.isEmpty();
	}

	/** Makes the next row current; false past the last row. */
	public boolean moveNext()
	{
		if( position < rows.size() )
			position++;
		return position < rows.size();
	}

	/** Makes row current (-1 before the first, rows count past the last). */
	void moveTo( int row )
	{
		position = Math.max( -1, Math.min( row, rows.size() ) );
	}

	/** Whether no row is current: none moved to yet, none returned, or past the last. */
	public boolean isEof()
	{
		return position < 0 || position >= rows.size();
	}

	/** Whether the last statement returned no rows. */
	public boolean isEmpty()
	{
		return rows.isEmpty();
	}

	/** Column col (0-based) of the current row as text; "" with no current row or for NULL. */
	public String getString( int col )
	{
		return getString( position, col );
	}

	/** Column col of row; "" outside the rows. */
	String getString( int row, int col )
	{
		if( row < 0 || row >= rows.size() || col < 0 || col >= columnCount )
			return "";
		return rows.get( row )[col];
	}

	/** How many rows the last statement returned. */
	public int getRowCount()
	{
		return rows.size();
	}

	/** How many columns the last statement returned. */
	public int getColumnCount()
	{
		return columnCount;
	}

	/** Drops row from the rows held here (the table is not changed). */
	void deleteRow( int row )
	{
		if( row >= 0 && row < rows.size() )
			rows.remove( row );
	}

	/** Drops the rows held; the cursor can run another statement. */
	public void close()
	{
		rows.clear();
		columnCount = 0;
		position = -1;
	}

	/** Takes the exclusive hold on the database (see Database). */
	public boolean beginExclusiveTransaction()
	{
		if( !database.beginExclusiveTransaction() )
		{
			lastError = database.lastError;
			return false;
		}
		return true;
	}

	/** Gives the database's exclusive hold back (see Database). */
	public boolean commitTransaction()
	{
		if( !database.commitTransaction() )
		{
			lastError = database.lastError;
			return false;
		}
		return true;
	}
}
