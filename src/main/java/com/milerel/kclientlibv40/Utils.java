package com.milerel.kclientlibv40;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The static helpers of the runtime: BASIC-style string functions (left, right, mid, field), lenient
 * number parsing and formatting, the "RRRGGGBBB" colour codes of the project, date and time masks,
 * paths, message boxes, running a Task on a handler, and reading the rows a table query holds.
 * Dates are kept as "yyyyMMdd", times as "HHmmss" and date-times as "yyyyMMddHHmmssSSS"; a mask
 * shows them with the letters y (year), M (month), d (day), H or h (hour), m (minute), s
 * (second), f (milliseconds) and a or t (AM/PM), any other character standing for itself.
 */
public class Utils
{
	private static final AtomicLong lastId = new AtomicLong( 0 );

	private static final int[] AUTO_COLORS = {
		0xFF0000FF, 0xFFFF0000, 0xFF00A000, 0xFFFFA500, 0xFF800080, 0xFF00CED1,
		0xFFFF1493, 0xFF8B4513, 0xFF808000, 0xFF000080, 0xFF808080, 0xFF000000 };

	// ---------------------------------------------------------------------------------------------
	// Strings

	/** The first n characters of s (all of s when shorter, "" for n <= 0). */
	public static String left( String s, int n )
	{
		if( s == null || n <= 0 )
			return "";
		return n >= s.length() ? s : s.substring( 0, n );
	}

	/** The last n characters of s (all of s when shorter, "" for n <= 0). */
	public static String right( String s, int n )
	{
		if( s == null || n <= 0 )
			return "";
		return n >= s.length() ? s : s.substring( s.length() - n );
	}

	/** count characters of s from the 0-based index start, e.g. mid("CTRL(12)", 5, 2) = "12". */
	public static String mid( String s, int start, int count )
	{
		if( s == null || count <= 0 )
			return "";
		if( start < 0 )
			start = 0;
		if( start >= s.length() )
			return "";
		int end = start + count;
		return end >= s.length() ? s.substring( start ) : s.substring( start, end );
	}

	/** s from the 0-based index start to its end. */
	public static String substringFrom( String s, int start )
	{
		if( s == null )
			return "";
		if( start <= 0 )
			return s;
		return start >= s.length() ? "" : s.substring( start );
	}

	/** The text before the first occurrence of separator, or all of s when it does not occur. */
	public static String substringBefore( String s, String separator )
	{
		int i = s.indexOf( separator );
		return i < 0 ? s : s.substring( 0, i );
	}

	/** The text after the first occurrence of separator, or "" when it does not occur. */
	public static String substringAfter( String s, String separator )
	{
		int i = s.indexOf( separator );
		return i < 0 ? "" : s.substring( i + separator.length() );
	}

	/**
	 * The 0-based n-th field of s split on separator, empty fields counted, "" past the last one.
	 * For example field("a.b.c", 1, '.') is "b".
	 */
	public static String field( String s, int n, char separator )
	{
		if( s == null || n < 0 )
			return "";
		int start = 0;
		for( int i = 0; i < n; i++ )
		{
			int next = s.indexOf( separator, start );
			if( next < 0 )
				return "";
			start = next + 1;
		}
		int end = s.indexOf( separator, start );
		return end < 0 ? s.substring( start ) : s.substring( start, end );
	}

	/**
	 * s without a leading prefix and a trailing suffix, each compared without regard to case and
	 * removed only when present: extractBetween("CTRL(", "CTRL(12)", ")") is "12".
	 */
	public static String extractBetween( String prefix, String s, String suffix )
	{
		if( s == null )
			return "";
		String result = s;
		if( prefix.length() > 0 && result.regionMatches( true, 0, prefix, 0, prefix.length() ) )
			result = result.substring( prefix.length() );
		if( suffix.length() > 0 && result.length() >= suffix.length()
			&& result.regionMatches( true, result.length() - suffix.length(), suffix, 0, suffix.length() ) )
			result = result.substring( 0, result.length() - suffix.length() );
		return result;
	}

	/** Whether s starts with prefix, without regard to case. */
	public static boolean startsWith( String s, String prefix )
	{
		return s != null && s.regionMatches( true, 0, prefix, 0, prefix.length() );
	}

	/** s without leading and trailing blanks and control characters. */
	public static String trim( String s )
	{
		return s == null ? "" : s.trim();
	}

	/** s without the double quotes around it, when it has both. */
	public static String unquote( String s )
	{
		if( s != null && s.length() >= 2 && s.charAt( 0 ) == '"' && s.charAt( s.length() - 1 ) == '"' )
			return s.substring( 1, s.length() - 1 );
		return s;
	}

	/** How many times c occurs in s. */
	public static int countChar( String s, char c )
	{
		int n = 0;
		for( int i = 0; i < s.length(); i++ )
			if( s.charAt( i ) == c )
				n++;
		return n;
	}

	/** How many tokens a Tokenizer over text and separator gives ("" gives 0). */
	public static int countRows( String text, String separator )
	{
		Tokenizer t = new Tokenizer( text, separator );
		int n = 0;
		while( t.hasMoreTokens() )
		{
			t.nextToken();
			n++;
		}
		return n;
	}

	/**
	 * Expands the escapes a separator or terminator is written with: \r, \n, \t, \\, \0, \xHH
	 * (hex) and \dNNN (decimal). Anything else stays as written.
	 */
	public static String expandEscapes( String s )
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while( i < s.length() )
		{
			char c = s.charAt( i );
			if( c != '\\' || i + 1 >= s.length() )
			{
				sb.append( c );
				i++;
				continue;
			}
			char e = s.charAt( i + 1 );
			if( e == 'r' )
				sb.append( '\r' );
			else if( e == 'n' )
				sb.append( '\n' );
			else if( e == 't' )
				sb.append( '\t' );
			else if( e == '0' )
				sb.append( '\0' );
			else if( e == '\\' )
				sb.append( '\\' );
			else if( ( e == 'x' || e == 'X' ) && i + 3 < s.length() && isHex( s.charAt( i + 2 ) ) && isHex( s.charAt( i + 3 ) ) )
			{
				sb.append( (char) Integer.parseInt( s.substring( i + 2, i + 4 ), 16 ) );
				i += 4;
				continue;
			}
			else if( ( e == 'd' || e == 'D' ) && i + 4 < s.length() && Character.isDigit( s.charAt( i + 2 ) )
				&& Character.isDigit( s.charAt( i + 3 ) ) && Character.isDigit( s.charAt( i + 4 ) ) )
			{
				sb.append( (char) Integer.parseInt( s.substring( i + 2, i + 5 ) ) );
				i += 5;
				continue;
			}
			else
			{
				sb.append( c ).append( e );
			}
			i += 2;
		}
		return sb.toString();
	}

	private static boolean isHex( char c )
	{
		return Character.digit( c, 16 ) >= 0;
	}

	/**
	 * A command line passed to the launcher with its surrounding blanks and double quotes removed
	 * and every run of blanks inside it reduced to one space, so its fields split on ' '.
	 */
	public static String normalizeCommandLine( String commandLine )
	{
		String s = commandLine.trim();
		if( s.length() >= 2 && s.startsWith( "\"" ) && s.endsWith( "\"" ) )
			s = s.substring( 1, s.length() - 1 ).trim();
		return s.replaceAll( "\\s+", " " );
	}

	// ---------------------------------------------------------------------------------------------
	// Numbers

	/** Like BASIC's Val: the integer at the start of s (blanks skipped), 0 when there is none. */
	public static int toInt( String s )
	{
		return (int) toLong( s );
	}

	/** The integer at the start of s (blanks skipped, a fraction ignored), 0 when there is none. */
	public static long toLong( String s )
	{
		if( s == null )
			return 0;
		String t = s.trim();
		int i = 0;
		boolean negative = false;
		if( i < t.length() && ( t.charAt( i ) == '-' || t.charAt( i ) == '+' ) )
		{
			negative = t.charAt( i ) == '-';
			i++;
		}
		long value = 0;
		while( i < t.length() && Character.isDigit( t.charAt( i ) ) )
		{
			value = value * 10 + ( t.charAt( i ) - '0' );
			i++;
		}
		return negative ? -value : value;
	}

	/** The decimal number at the start of s (blanks skipped), 0 when there is none. */
	public static double toDouble( String s )
	{
		if( s == null )
			return 0;
		String t = s.trim();
		int i = 0;
		if( i < t.length() && ( t.charAt( i ) == '-' || t.charAt( i ) == '+' ) )
			i++;
		int digits = 0;
		while( i < t.length() && Character.isDigit( t.charAt( i ) ) )
		{
			i++;
			digits++;
		}
		if( i < t.length() && t.charAt( i ) == '.' )
		{
			i++;
			while( i < t.length() && Character.isDigit( t.charAt( i ) ) )
			{
				i++;
				digits++;
			}
		}
		if( digits == 0 )
			return 0;
		int mantissaEnd = i;
		if( i < t.length() && ( t.charAt( i ) == 'e' || t.charAt( i ) == 'E' ) )
		{
			int j = i + 1;
			if( j < t.length() && ( t.charAt( j ) == '-' || t.charAt( j ) == '+' ) )
				j++;
			int expStart = j;
			while( j < t.length() && Character.isDigit( t.charAt( j ) ) )
				j++;
			if( j > expStart )
				mantissaEnd = j;
		}
		return Double.parseDouble( t.substring( 0, mantissaEnd ) );
	}

	/** Whether the first length characters of s, blanks around them ignored, are one number. */
	public static boolean isNumeric( String s, int length )
	{
		String t = left( s, length ).trim();
		if( t.length() == 0 )
			return false;
		try
		{
			Double.parseDouble( t );
			return true;
		}
		catch( NumberFormatException e )
		{
			return false;
		}
	}

	/** An integer as decimal text. */
	public static String formatNumber( long value )
	{
		return Long.toString( value );
	}

	/** A number with exactly decimals places, as formatNumber(value, width, decimals, true). */
	public static String formatNumber( double value, int width, int decimals )
	{
		return formatNumber( value, width, decimals, true );
	}

	/**
	 * A number as plain decimal text rounded half up to decimals places: with fixed set all the
	 * places are written ("3.500" for 3.5 with 3 places), otherwise trailing zeros of the fraction
	 * are dropped ("3.5"). When the text is longer than width, places are dropped until it fits
	 * or none are left.
	 */
	public static String formatNumber( double value, int width, int decimals, boolean fixed )
	{
		if( Double.isNaN( value ) || Double.isInfinite( value ) )
			return "0";
		// The number as it is written (1.005, not the binary 1.00499...), so half up rounds it as shown.
		BigDecimal number = BigDecimal.valueOf( value );
		int places = Math.max( decimals, 0 );
		String text;
		do
		{
			BigDecimal scaled = number.setScale( places, RoundingMode.HALF_UP );
			if( !fixed )
				scaled = scaled.signum() == 0 ? BigDecimal.ZERO : scaled.stripTrailingZeros();
			text = scaled.toPlainString();
			places--;
		}
		while( text.length() > width && places >= 0 );
		return text;
	}

	/**
	 * A number shown with a java.text.DecimalFormat pattern such as "#,##0.00" ('.' decimal
	 * point, ',' grouping). Text that is not a number, or a pattern that is not valid, leaves the
	 * value as it is.
	 */
	public static String formatNumber( String value, String mask )
	{
		if( mask.length() == 0 || !isNumeric( value, value.length() ) )
			return value;
		try
		{
			DecimalFormat format = new DecimalFormat( mask, DecimalFormatSymbols.getInstance( Locale.US ) );
			return format.format( toDouble( value ) );
		}
		catch( IllegalArgumentException e )
		{
			return value;
		}
	}

	/** value with zeros in front up to width digits, e.g. padNumber(7, 2) = "07". */
	public static String padNumber( int value, int width )
	{
		StringBuilder sb = new StringBuilder( Integer.toString( Math.abs( value ) ) );
		while( sb.length() < width )
			sb.insert( 0, '0' );
		if( value < 0 )
			sb.insert( 0, '-' );
		return sb.toString();
	}

	/** A point size at the given dots per inch as pixels, e.g. 12 points at 96 dpi is 16. */
	public static int pointsToPixels( int points, int dpi )
	{
		return Math.round( points * dpi / 72.0f );
	}

	/** A new number on every call: the current time in milliseconds, raised past the last one. */
	public static long generateId()
	{
		long now = System.currentTimeMillis();
		while( true )
		{
			long last = lastId.get();
			long next = now > last ? now : last + 1;
			if( lastId.compareAndSet( last, next ) )
				return next;
		}
	}

	/** Milliseconds since the device started, not changed by clock settings. */
	public static long elapsedTime()
	{
		return SystemClock.elapsedRealtime();
	}

	/** The wall clock in milliseconds. */
	public static long currentTimeStamp()
	{
		return System.currentTimeMillis();
	}

	/** Waits ms milliseconds; an interrupt ends the wait early and stays set. */
	public static void sleep( int ms )
	{
		try
		{
			Thread.sleep( ms );
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Characters and bytes

	public static int charCode( char c )
	{
		return c;
	}

	/** A byte read from a file as the character 0..255. */
	public static char toChar( byte b )
	{
		return (char) ( b & 0xFF );
	}

	/** The low 8 bits of c. */
	public static byte toByte( char c )
	{
		return (byte) c;
	}

	/** Text as UTF-8 bytes. */
	public static byte[] stringToBytes( String s )
	{
		return s.getBytes( StandardCharsets.UTF_8 );
	}

	/** UTF-8 bytes as text. */
	public static String bytesToString( byte[] bytes )
	{
		return bytes == null ? "" : new String( bytes, StandardCharsets.UTF_8 );
	}

	/** The first length UTF-8 bytes as text. */
	public static String bytesToString( byte[] bytes, int length )
	{
		return new String( bytes, 0, length, StandardCharsets.UTF_8 );
	}

	/** Each character of s as one byte (its low 8 bits), for bodies that carry raw bytes. */
	public static byte[] customToBytes( String s )
	{
		byte[] b = new byte[s.length()];
		for( int i = 0; i < s.length(); i++ )
			b[i] = (byte) s.charAt( i );
		return b;
	}

	/** Hexadecimal text ("4B4C", blanks allowed between pairs) as bytes. */
	public static byte[] decodeToBytes( String hex )
	{
		String h = hex.replaceAll( "\\s", "" );
		byte[] b = new byte[h.length() / 2];
		for( int i = 0; i < b.length; i++ )
			b[i] = (byte) Integer.parseInt( h.substring( 2 * i, 2 * i + 2 ), 16 );
		return b;
	}

	/** Base64 text as bytes. */
	public static byte[] decodeAltToBytes( String base64 )
	{
		return Base64.decode( base64, Base64.DEFAULT );
	}

	/**
	 * Each character of data (one byte each) as two upper-case hex digits, separated by a blank
	 * when spaced is set: "KL" gives "4B4C".
	 */
	public static String encodeData( String data, boolean spaced )
	{
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < data.length(); i++ )
		{
			if( spaced && i > 0 )
				sb.append( ' ' );
			sb.append( String.format( Locale.US, "%02X", data.charAt( i ) & 0xFF ) );
		}
		return sb.toString();
	}

	/** The reverse of encodeData: hex digit pairs back to one character per byte. */
	public static String decodeData( String hex )
	{
		byte[] b = decodeToBytes( hex );
		StringBuilder sb = new StringBuilder( b.length );
		for( byte x : b )
			sb.append( (char) ( x & 0xFF ) );
		return sb.toString();
	}

	/**
	 * Text protected with one of the program's hidden seeds (NativeSqlite3). With an empty seed the
	 * text was stored as it is and is returned unchanged. The cipher that belongs to non-empty
	 * seeds (and its mode flag) is not part of this code: such a call fails instead of returning
	 * a wrong value.
	 */
	public static String decrypt( String text, String seed, boolean mode )
	{
		if( seed == null || seed.length() == 0 )
			return text;
		throw new IllegalStateException( "Decryption with a hidden seed is not part of this build" );
	}

	/** The reverse of decrypt, as the sync server settings are stored (CSincronizarServerDlg). */
	public static String encrypt( String text, String seed, boolean mode )
	{
		if( seed == null || seed.length() == 0 )
			return text;
		throw new IllegalStateException( "Encryption with a hidden seed is not part of this build" );
	}

	// ---------------------------------------------------------------------------------------------
	// Exceptions

	/** The message of e, or its class name when it has none. */
	public static String exceptionMessage( Throwable e )
	{
		String m = e.getMessage();
		return ( m == null || m.length() == 0 ) ? e.getClass().getName() : m;
	}

	// ---------------------------------------------------------------------------------------------
	// Colours: "RRRGGGBBB" (three decimal 0..255 parts, leading zeros may be lost when the code is
	// stored as a number), or a negative code (-1 transparent, -2 no colour set).

	/**
	 * The colour code of s: 0xRRGGBB for "RRRGGGBBB", the value for a negative code, and -1 for
	 * anything else (empty, not a number, a part above 255).
	 */
	public static int colorCode( String s )
	{
		if( s == null )
			return -1;
		String t = s.trim();
		if( t.length() == 0 || t.length() > 10 )
			return -1;
		int start = t.charAt( 0 ) == '-' ? 1 : 0;
		if( start == t.length() )
			return -1;
		for( int i = start; i < t.length(); i++ )
			if( !Character.isDigit( t.charAt( i ) ) )
				return -1;
		long v = Long.parseLong( t );
		if( v < 0 )
			return v < Integer.MIN_VALUE ? -1 : (int) v;
		if( v > 255255255L )
			return -1;
		int r = (int) ( v / 1000000 ), g = (int) ( v / 1000 % 1000 ), b = (int) ( v % 1000 );
		if( r > 255 || g > 255 || b > 255 )
			return -1;
		return ( r << 16 ) | ( g << 8 ) | b;
	}

	/** The Android colour of a colour code; negative and invalid codes are transparent. */
	public static int parseColor( String s )
	{
		int code = colorCode( s );
		return code < 0 ? Color.TRANSPARENT : 0xFF000000 | code;
	}

	/** An Android colour as "RRRGGGBBB"; a fully transparent one as "-1". */
	public static String colorToString( int color )
	{
		if( Color.alpha( color ) == 0 )
			return "-1";
		return String.format( Locale.US, "%03d%03d%03d", Color.red( color ), Color.green( color ), Color.blue( color ) );
	}

	/**
	 * The index-th colour of a fixed palette for series without a colour of their own, passing
	 * over the palette colour that equals the background.
	 */
	public static int autoColor( int index, int background )
	{
		int n = AUTO_COLORS.length;
		int k = ( ( index % n ) + n ) % n;
		if( ( AUTO_COLORS[k] & 0xFFFFFF ) == ( background & 0xFFFFFF ) )
			k = ( k + 1 ) % n;
		return AUTO_COLORS[k];
	}

	// ---------------------------------------------------------------------------------------------
	// Fonts. A style code sets bold for 1, 4, 5, 6, italic for 3, 4, 6, 7 and underline for 2, 5,
	// 6, 7; 0 is plain.

	/** The typeface for a font name and style code (Courier-like names monospace, Times-like serif). */
	public static Typeface getTypeface( String fontName, int style )
	{
		int s = Typeface.NORMAL;
		if( style == 1 || style == 4 || style == 5 || style == 6 )
			s |= Typeface.BOLD;
		if( style == 3 || style == 4 || style == 6 || style == 7 )
			s |= Typeface.ITALIC;
		String name = fontName == null ? "" : fontName.toLowerCase( Locale.US );
		Typeface family;
		if( name.contains( "courier" ) || name.contains( "mono" ) || name.contains( "consol" ) || name.contains( "lucida console" ) )
			family = Typeface.MONOSPACE;
		else if( name.contains( "times" ) || name.contains( "georgia" ) || ( name.contains( "serif" ) && !name.contains( "sans" ) ) )
			family = Typeface.SERIF;
		else if( name.length() == 0 )
			family = Typeface.DEFAULT;
		else
			family = Typeface.SANS_SERIF;
		return Typeface.create( family, s );
	}

	/**
	 * Sets the font of a control's text view: typeface from the font name and style code, size in
	 * design units through the form's font scaling, underline for the underlined styles.
	 */
	public static void applyText( CMyFormDlg dialog, TextView view, String fontName, int size, int style )
	{
		view.setTypeface( getTypeface( fontName, style ) );
		view.setTextSize( TypedValue.COMPLEX_UNIT_PX, dialog.scaleFontSize( size ) );
		int flags = view.getPaintFlags();
		if( style == 2 || style == 5 || style == 6 || style == 7 )
			flags |= Paint.UNDERLINE_TEXT_FLAG;
		else
			flags &= ~Paint.UNDERLINE_TEXT_FLAG;
		view.setPaintFlags( flags );
	}

	// ---------------------------------------------------------------------------------------------
	// Dates and times

	/** The current date "yyyyMMdd" into date and time "HHmmss" into time. */
	public static void currentDateAndTime( StringHolder date, StringHolder time )
	{
		String now = nowText();
		date.value = now.substring( 0, 8 );
		time.value = now.substring( 8, 14 );
	}

	/** The current date "yyyyMMdd" into date and time with milliseconds "HHmmssSSS" into time. */
	public static void currentDateTimeParts( StringHolder date, StringHolder time )
	{
		String now = nowText();
		date.value = now.substring( 0, 8 );
		time.value = now.substring( 8 );
	}

	private static String nowText()
	{
		Calendar c = Calendar.getInstance();
		return String.format( Locale.US, "%04d%02d%02d%02d%02d%02d%03d", c.get( Calendar.YEAR ),
			c.get( Calendar.MONTH ) + 1, c.get( Calendar.DAY_OF_MONTH ), c.get( Calendar.HOUR_OF_DAY ),
			c.get( Calendar.MINUTE ), c.get( Calendar.SECOND ), c.get( Calendar.MILLISECOND ) );
	}

	/** A date "yyyyMMdd" shown with mask; a value that is not such a date, or no mask, leaves it as it is. */
	public static String formatDate( String value, String mask )
	{
		int[] f = digitsOf( value, 8 );
		if( f == null || mask.length() == 0 )
			return value;
		return applyMask( mask, new int[] { f[0], f[1], f[2], 0, 0, 0, 0 }, 'd' );
	}

	/** A time "HHmmss" (or "HHmm") shown with mask; anything else stays as it is. */
	public static String formatTime( String value, String mask )
	{
		int[] f = digitsOf( value, 4 );
		if( f == null || mask.length() == 0 )
			return value;
		return applyMask( mask, new int[] { 0, 0, 0, f[0], f[1], f[2], 0 }, 't' );
	}

	/** A date-time "yyyyMMddHHmmss[SSS]" shown with mask; anything else stays as it is. */
	public static String formatDateTime( String value, String mask )
	{
		int[] f = digitsOf( value, 14 );
		if( f == null || mask.length() == 0 )
			return value;
		return applyMask( mask, f, 'b' );
	}

	/** Text shown with mask read back as a date "yyyyMMdd"; text that does not fit stays as it is. */
	public static String unformatDate( String text, String mask )
	{
		int[] f = readMask( text, mask, 'd', false );
		return f == null ? text : String.format( Locale.US, "%04d%02d%02d", f[0], f[1], f[2] );
	}

	/** Text shown with mask read back as a time "HHmmss"; text that does not fit stays as it is. */
	public static String unformatTime( String text, String mask )
	{
		int[] f = readMask( text, mask, 't', false );
		return f == null ? text : String.format( Locale.US, "%02d%02d%02d", f[3], f[4], f[5] );
	}

	/**
	 * Text shown with mask read back as "yyyyMMddHHmmssSSS"; text that does not fit stays as it
	 * is.
	 */
	public static String unformatDateTime( String text, String mask )
	{
		int[] f = readMask( text, mask, 'b', false );
		return f == null ? text : String.format( Locale.US, "%04d%02d%02d%02d%02d%02d%03d", f[0], f[1], f[2], f[3], f[4], f[5], f[6] );
	}

	/** Whether text is written exactly as mask asks and is a real date. */
	public static boolean isValidDate( String text, String mask )
	{
		int[] f = readMask( text, mask, 'd', true );
		return f != null && validDate( f );
	}

	/** Whether text is written exactly as mask asks and is a real time of day. */
	public static boolean isValidTime( String text, String mask )
	{
		int[] f = readMask( text, mask, 't', true );
		return f != null && validTime( f );
	}

	/** Whether text is written exactly as mask asks and is a real date and time. */
	public static boolean isValidDateTime( String text, String mask )
	{
		int[] f = readMask( text, mask, 'b', true );
		return f != null && validDate( f ) && validTime( f );
	}

	private static boolean validDate( int[] f )
	{
		if( f[1] < 1 || f[1] > 12 || f[2] < 1 )
			return false;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set( f[0], f[1] - 1, 1 );
		return f[2] <= c.getActualMaximum( Calendar.DAY_OF_MONTH );
	}

	private static boolean validTime( int[] f )
	{
		return f[3] < 24 && f[4] < 60 && f[5] < 60;
	}

	/**
	 * The fields of a value in stored form: for minDigits 8 a date (y, M, d), 4 a time (H, m, s),
	 * 14 a date-time (y, M, d, H, m, s, ms). null when value is not all digits of a fitting length.
	 */
	private static int[] digitsOf( String value, int minDigits )
	{
		if( value == null )
			return null;
		String v = value.trim();
		for( int i = 0; i < v.length(); i++ )
			if( !Character.isDigit( v.charAt( i ) ) )
				return null;
		if( minDigits == 8 )
		{
			if( v.length() < 8 )
				return null;
			return new int[] { toInt( v.substring( 0, 4 ) ), toInt( v.substring( 4, 6 ) ), toInt( v.substring( 6, 8 ) ) };
		}
		if( minDigits == 4 )
		{
			if( v.length() < 4 )
				return null;
			return new int[] { toInt( v.substring( 0, 2 ) ), toInt( v.substring( 2, 4 ) ), toInt( mid( v, 4, 2 ) ) };
		}
		if( v.length() < 12 )
			return null;
		return new int[] { toInt( v.substring( 0, 4 ) ), toInt( v.substring( 4, 6 ) ), toInt( v.substring( 6, 8 ) ),
			toInt( v.substring( 8, 10 ) ), toInt( v.substring( 10, 12 ) ), toInt( mid( v, 12, 2 ) ), toInt( mid( v, 14, 3 ) ) };
	}

	/**
	 * The field a run of mask letters stands for: 0 year, 1 month, 2 day, 3 hour, 4 minute,
	 * 5 second, 6 milliseconds, 7 AM/PM, -1 a literal. kind 'd' (date) reads m as month, 't'
	 * (time) as minute, 'b' (both) as month only when the mask has no M and no hour before it.
	 */
	private static int fieldOf( char c, char kind, boolean hourSeen, boolean maskHasUpperM )
	{
		switch( c )
		{
			case 'y': case 'Y':
				return 0;
			case 'M':
				return kind == 't' ? 4 : 1;
			case 'm':
				if( kind == 'd' )
					return 1;
				if( kind == 't' )
					return 4;
				return ( !maskHasUpperM && !hourSeen ) ? 1 : 4;
			case 'd': case 'D':
				return 2;
			case 'H': case 'h':
				return 3;
			case 's': case 'S':
				return 5;
			case 'f': case 'F': case 'z': case 'Z':
				return 6;
			case 'a': case 'A': case 't': case 'T':
				return 7;
			default:
				return -1;
		}
	}

	private static String applyMask( String mask, int[] f, char kind )
	{
		boolean twelveHour = mask.indexOf( 'h' ) >= 0 && ( mask.indexOf( 'a' ) >= 0 || mask.indexOf( 'A' ) >= 0
			|| mask.indexOf( 't' ) >= 0 || mask.indexOf( 'T' ) >= 0 );
		boolean hasUpperM = mask.indexOf( 'M' ) >= 0;
		StringBuilder sb = new StringBuilder();
		boolean hourSeen = false;
		int i = 0;
		while( i < mask.length() )
		{
			char c = mask.charAt( i );
			int n = 1;
			while( i + n < mask.length() && mask.charAt( i + n ) == c )
				n++;
			int field = fieldOf( c, kind, hourSeen, hasUpperM );
			switch( field )
			{
				case 0:
					sb.append( n <= 2 ? padNumber( f[0] % 100, 2 ) : padNumber( f[0], 4 ) );
					break;
				case 1:
					if( n >= 3 )
					{
						String[] names = n == 3 ? new java.text.DateFormatSymbols().getShortMonths() : new java.text.DateFormatSymbols().getMonths();
						sb.append( f[1] >= 1 && f[1] <= 12 ? names[f[1] - 1] : padNumber( f[1], 2 ) );
					}
					else
						sb.append( n == 1 ? Integer.toString( f[1] ) : padNumber( f[1], 2 ) );
					break;
				case 2:
					sb.append( n == 1 ? Integer.toString( f[2] ) : padNumber( f[2], 2 ) );
					break;
				case 3:
					hourSeen = true;
					int h = f[3];
					if( twelveHour && c == 'h' )
						h = ( h % 12 == 0 ) ? 12 : h % 12;
					sb.append( n == 1 ? Integer.toString( h ) : padNumber( h, 2 ) );
					break;
				case 4:
					sb.append( n == 1 ? Integer.toString( f[4] ) : padNumber( f[4], 2 ) );
					break;
				case 5:
					sb.append( n == 1 ? Integer.toString( f[5] ) : padNumber( f[5], 2 ) );
					break;
				case 6:
					sb.append( left( padNumber( f[6], 3 ), n ) );
					break;
				case 7:
					String ampm = f[3] < 12 ? "AM" : "PM";
					sb.append( n == 1 ? ampm.substring( 0, 1 ) : ampm );
					break;
				default:
					for( int k = 0; k < n; k++ )
						sb.append( c );
			}
			i += n;
		}
		return sb.toString();
	}

	/**
	 * Reads text written with mask into the fields y, M, d, H, m, s, ms. A run of two or more
	 * letters takes that many digits (a four-letter year four, a two-letter one means 20yy), a
	 * single letter one or two digits; literals must match. strict also requires every digit
	 * the run asks for and nothing left over. null when the text does not fit the mask.
	 */
	private static int[] readMask( String text, String mask, char kind, boolean strict )
	{
		if( text == null || mask == null || mask.length() == 0 )
			return null;
		int[] f = { 1900, 1, 1, 0, 0, 0, 0 };
		boolean hasUpperM = mask.indexOf( 'M' ) >= 0;
		boolean hourSeen = false, pm = false, ampmSeen = false, anyField = false;
		int i = 0, p = 0;
		while( i < mask.length() )
		{
			char c = mask.charAt( i );
			int n = 1;
			while( i + n < mask.length() && mask.charAt( i + n ) == c )
				n++;
			int field = fieldOf( c, kind, hourSeen, hasUpperM );
			if( field == 3 )
				hourSeen = true;
			if( field == -1 )
			{
				for( int k = 0; k < n; k++ )
				{
					if( p >= text.length() || text.charAt( p ) != c )
					{
						if( strict || p >= text.length() || Character.isDigit( text.charAt( p ) ) )
							return null;
					}
					p++;
				}
			}
			else if( field == 7 )
			{
				int len = n == 1 ? 1 : 2;
				String t = mid( text, p, len ).toUpperCase( Locale.US );
				if( !t.startsWith( "A" ) && !t.startsWith( "P" ) )
					return null;
				pm = t.startsWith( "P" );
				ampmSeen = true;
				p += t.length();
			}
			else if( field == 1 && n >= 3 )
			{
				String[] names = n == 3 ? new java.text.DateFormatSymbols().getShortMonths() : new java.text.DateFormatSymbols().getMonths();
				int found = -1;
				for( int k = 0; k < 12 && found < 0; k++ )
					if( names[k].length() > 0 && text.regionMatches( true, p, names[k], 0, names[k].length() ) )
						found = k;
				if( found < 0 )
					return null;
				f[1] = found + 1;
				p += names[found].length();
				anyField = true;
			}
			else
			{
				int max = n >= 2 ? ( field == 0 && n >= 3 ? 4 : n ) : ( field == 6 ? 3 : 2 );
				int start = p;
				while( p < text.length() && p - start < max && Character.isDigit( text.charAt( p ) ) )
					p++;
				int got = p - start;
				if( got == 0 || ( strict && n >= 2 && got < max ) )
					return null;
				int v = Integer.parseInt( text.substring( start, p ) );
				if( field == 0 && got <= 2 )
					v += 2000;
				if( field == 6 )
					for( int k = got; k < 3; k++ )
						v *= 10;
				f[field] = v;
				anyField = true;
			}
			i += n;
		}
		if( !anyField || ( strict && p != text.length() ) )
			return null;
		if( ampmSeen )
		{
			f[3] = f[3] % 12 + ( pm ? 12 : 0 );
		}
		return f;
	}

	// ---------------------------------------------------------------------------------------------
	// Paths and files

	/** A path written with '\' separators (as the project stores them) with '/' instead. */
	public static String normalizePath( String path )
	{
		return path == null ? "" : path.replace( '\\', '/' );
	}

	/**
	 * path with a separator at its end unless it has one already ('/' or, with backslash set,
	 * '\'); "" stays "".
	 */
	public static String addTrailingSeparator( String path, boolean backslash )
	{
		if( path.length() == 0 || path.endsWith( "/" ) || path.endsWith( "\\" ) )
			return path;
		return path + ( backslash ? "\\" : "/" );
	}

	/** resolvePath(path, "") */
	public static String resolvePath( String path )
	{
		return resolvePath( path, "" );
	}

	/**
	 * A file named in the project made a full path: a path starting with '/' is used as it is,
	 * any other is taken inside the folder of the project, or of the sub-project whose table
	 * prefix ("SUB.") is given.
	 */
	public static String resolvePath( String path, String subProjectPrefix )
	{
		String p = normalizePath( path );
		if( p.length() == 0 || p.startsWith( "/" ) )
			return p;
		String folder;
		if( subProjectPrefix == null || subProjectPrefix.length() == 0 )
			folder = normalizePath( CDadosCarregados.projectDir );
		else
			folder = addTrailingSeparator( normalizePath( CDadosCarregados.filesDirPath ), false )
				+ ( subProjectPrefix.endsWith( "." ) ? subProjectPrefix.substring( 0, subProjectPrefix.length() - 1 ) : subProjectPrefix );
		return addTrailingSeparator( folder, false ) + p;
	}

	/** Whether path names an existing file or folder. */
	public static boolean fileExists( String path )
	{
		return new File( normalizePath( path ) ).exists();
	}

	/** Closes c (when there is one), ignoring a failure to close. */
	public static void closeQuietly( java.io.Closeable c )
	{
		if( c != null )
		{
			try
			{
				c.close();
			}
			catch( Exception e )
			{
			}
		}
	}

	/**
	 * Copies everything from in to out and closes both. On failure the reason is put in error and
	 * false is returned.
	 */
	public static boolean copyStream( InputStream in, OutputStream out, StringHolder error )
	{
		try
		{
			byte[] buffer = new byte[8192];
			int n;
			while( ( n = in.read( buffer ) ) > 0 )
				out.write( buffer, 0, n );
			out.flush();
			return true;
		}
		catch( IOException e )
		{
			error.value = exceptionMessage( e );
			return false;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch( IOException e )
			{
			}
			try
			{
				out.close();
			}
			catch( IOException e )
			{
				error.value = exceptionMessage( e );
			}
		}
	}

	/**
	 * Copies the file source to target, replacing it unless failIfExists is set. On failure the
	 * reason is put in error and false is returned.
	 */
	public static boolean copyFile( String source, String target, boolean failIfExists, StringHolder error )
	{
		File to = new File( target );
		if( failIfExists && to.exists() )
		{
			error.value = "File \"" + target + "\" already exists!";
			return false;
		}
		try
		{
			FileInputStream in = new FileInputStream( source );
			FileOutputStream out;
			try
			{
				out = new FileOutputStream( to );
			}
			catch( IOException e )
			{
				closeQuietly( in );
				throw e;
			}
			return copyStream( in, out, error );
		}
		catch( IOException e )
		{
			error.value = exceptionMessage( e );
			return false;
		}
	}

	/**
	 * Writes bitmap as a Windows BMP file: 1 bit per pixel (dark pixels black) when monochrome is
	 * set, 8-bit grey levels when grayscale is set, otherwise 24-bit colour.
	 */
	public static void exportBitmap( Bitmap bitmap, String path, boolean monochrome, boolean grayscale ) throws IOException
	{
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int bits = monochrome ? 1 : ( grayscale ? 8 : 24 );
		int paletteSize = monochrome ? 2 : ( grayscale ? 256 : 0 );
		int rowSize = ( ( w * bits + 31 ) / 32 ) * 4;
		int dataOffset = 14 + 40 + paletteSize * 4;
		int fileSize = dataOffset + rowSize * h;
		ByteArrayOutputStream out = new ByteArrayOutputStream( fileSize );
		out.write( 'B' );
		out.write( 'M' );
		writeInt( out, fileSize );
		writeInt( out, 0 );
		writeInt( out, dataOffset );
		writeInt( out, 40 );
		writeInt( out, w );
		writeInt( out, h );
		writeShort( out, 1 );
		writeShort( out, bits );
		writeInt( out, 0 );
		writeInt( out, rowSize * h );
		writeInt( out, 3780 );
		writeInt( out, 3780 );
		writeInt( out, paletteSize );
		writeInt( out, 0 );
		for( int k = 0; k < paletteSize; k++ )
		{
			int level = monochrome ? k * 255 : k;
			out.write( level );
			out.write( level );
			out.write( level );
			out.write( 0 );
		}
		int[] pixels = new int[w];
		byte[] row = new byte[rowSize];
		for( int y = h - 1; y >= 0; y-- )
		{
			bitmap.getPixels( pixels, 0, w, 0, y, w, 1 );
			java.util.Arrays.fill( row, (byte) 0 );
			for( int x = 0; x < w; x++ )
			{
				int c = flatten( pixels[x] );
				if( monochrome )
				{
					if( grey( c ) >= 128 )
						row[x >> 3] |= (byte) ( 0x80 >> ( x & 7 ) );
				}
				else if( grayscale )
					row[x] = (byte) grey( c );
				else
				{
					row[3 * x] = (byte) Color.blue( c );
					row[3 * x + 1] = (byte) Color.green( c );
					row[3 * x + 2] = (byte) Color.red( c );
				}
			}
			out.write( row, 0, rowSize );
		}
		writeFile( path, out.toByteArray() );
	}

	/** Writes bitmap as a 24-bit PCX file (three run-length encoded planes per line). */
	public static void saveBitmap( Bitmap bitmap, String path ) throws IOException
	{
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int bytesPerLine = ( w + 1 ) & ~1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write( 10 );
		out.write( 5 );
		out.write( 1 );
		out.write( 8 );
		writeShort( out, 0 );
		writeShort( out, 0 );
		writeShort( out, w - 1 );
		writeShort( out, h - 1 );
		writeShort( out, 96 );
		writeShort( out, 96 );
		out.write( new byte[48], 0, 48 );
		out.write( 0 );
		out.write( 3 );
		writeShort( out, bytesPerLine );
		writeShort( out, 1 );
		out.write( new byte[58], 0, 58 );
		int[] pixels = new int[w];
		byte[] plane = new byte[bytesPerLine];
		for( int y = 0; y < h; y++ )
		{
			bitmap.getPixels( pixels, 0, w, 0, y, w, 1 );
			for( int channel = 0; channel < 3; channel++ )
			{
				java.util.Arrays.fill( plane, (byte) 0 );
				for( int x = 0; x < w; x++ )
				{
					int c = flatten( pixels[x] );
					plane[x] = (byte) ( channel == 0 ? Color.red( c ) : channel == 1 ? Color.green( c ) : Color.blue( c ) );
				}
				int x = 0;
				while( x < bytesPerLine )
				{
					byte v = plane[x];
					int run = 1;
					while( x + run < bytesPerLine && run < 63 && plane[x + run] == v )
						run++;
					if( run > 1 || ( v & 0xC0 ) == 0xC0 )
						out.write( 0xC0 | run );
					out.write( v );
					x += run;
				}
			}
		}
		writeFile( path, out.toByteArray() );
	}

	/** A pixel laid over white, so transparent parts come out white. */
	private static int flatten( int c )
	{
		int a = Color.alpha( c );
		if( a == 255 )
			return c;
		int r = ( Color.red( c ) * a + 255 * ( 255 - a ) ) / 255;
		int g = ( Color.green( c ) * a + 255 * ( 255 - a ) ) / 255;
		int b = ( Color.blue( c ) * a + 255 * ( 255 - a ) ) / 255;
		return Color.rgb( r, g, b );
	}

	private static int grey( int c )
	{
		return ( Color.red( c ) * 299 + Color.green( c ) * 587 + Color.blue( c ) * 114 ) / 1000;
	}

	private static void writeInt( ByteArrayOutputStream out, int v )
	{
		out.write( v );
		out.write( v >> 8 );
		out.write( v >> 16 );
		out.write( v >> 24 );
	}

	private static void writeShort( ByteArrayOutputStream out, int v )
	{
		out.write( v );
		out.write( v >> 8 );
	}

	private static void writeFile( String path, byte[] data ) throws IOException
	{
		FileOutputStream f = new FileOutputStream( normalizePath( path ) );
		try
		{
			f.write( data );
		}
		finally
		{
			f.close();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Devices

	/** Whether some activity on the device answers intents with this action. */
	public static boolean hasActivity( Context context, String action )
	{
		return !context.getPackageManager().queryIntentActivities( new Intent( action ), 0 ).isEmpty();
	}

	/** The device file of a numbered serial port: port 1 is /dev/ttyS0. */
	public static String serialPortName( int port )
	{
		return "/dev/ttyS" + ( port > 0 ? port - 1 : 0 );
	}

	// ---------------------------------------------------------------------------------------------
	// Threads

	/**
	 * Runs task on the thread of handler: in place when called on that thread already, otherwise
	 * posted, and when wait is set the caller blocks until it has run.
	 */
	public static void runOnHandler( boolean wait, Handler handler, final Task task )
	{
		if( handler.getLooper() == Looper.myLooper() )
		{
			task.execute();
			return;
		}
		if( !wait )
		{
			handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					task.execute();
				}
			} );
			return;
		}
		final CountDownLatch done = new CountDownLatch( 1 );
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.execute();
				}
				finally
				{
					done.countDown();
				}
			}
		} );
		awaitQuietly( done );
	}

	/**
	 * Runs task later on the thread of handler: always posted, so a caller on that thread ends its
	 * current step first; when wait is set a caller on another thread blocks until it has run.
	 */
	public static void runLater( boolean wait, Handler handler, final Task task )
	{
		if( wait && handler.getLooper() != Looper.myLooper() )
		{
			runOnHandler( true, handler, task );
			return;
		}
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				task.execute();
			}
		} );
	}

	private static void awaitQuietly( CountDownLatch latch )
	{
		boolean interrupted = false;
		while( true )
		{
			try
			{
				latch.await();
				break;
			}
			catch( InterruptedException e )
			{
				interrupted = true;
			}
		}
		if( interrupted )
			Thread.currentThread().interrupt();
	}

	// ---------------------------------------------------------------------------------------------
	// Message boxes

	/** Shows message in a box with an OK button. */
	public static void showMessage( String message, Activity activity )
	{
		showMessage( "", message, activity );
	}

	/** Shows message under title in a box with an OK button, without waiting for it. */
	public static void showMessage( final String title, final String message, final Activity activity )
	{
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				buildBox( title, message, activity, null ).show();
			}
		} );
	}

	/**
	 * Shows message under title on the thread of handler; called from another thread it waits
	 * until the box is closed, as a modal message box does.
	 */
	public static void showMessage( String title, String message, Activity activity, Handler handler )
	{
		showBox( title, message, activity, handler );
	}

	/**
	 * Asks a Yes/No question (ConfirmDialogRunnable) on the thread of handler and waits for the
	 * answer (1 Yes, 0 No) in answer, which the caller sets to -1. Called on the handler's own
	 * thread it cannot wait: the question is shown and answer stays as it was.
	 */
	public static void showMessage( String title, String message, Activity activity, Handler handler, IntHolder answer )
	{
		ConfirmDialogRunnable question = new ConfirmDialogRunnable( activity, message, title, answer );
		if( handler.getLooper() == Looper.myLooper() )
		{
			question.run();
			return;
		}
		handler.post( question );
		while( answer.value == -1 )
			sleep( 20 );
	}

	private static void showBox( final String title, final String message, final Activity activity, Handler handler )
	{
		if( handler.getLooper() == Looper.myLooper() )
		{
			buildBox( title, message, activity, null ).show();
			return;
		}
		final CountDownLatch closed = new CountDownLatch( 1 );
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AlertDialog box = buildBox( title, message, activity, closed );
					box.show();
				}
				catch( RuntimeException e )
				{
					closed.countDown();
					throw e;
				}
			}
		} );
		awaitQuietly( closed );
	}

	private static AlertDialog buildBox( String title, String message, Activity activity, final CountDownLatch closed )
	{
		AlertDialog.Builder b = new AlertDialog.Builder( activity );
		if( title != null && title.length() > 0 )
			b.setTitle( title );
		// The open project's icon (CDadosCarregados.loadDlgIcon), when it has one.
		if( CDadosCarregados.dialogIcon != null )
			b.setIcon( CDadosCarregados.dialogIcon );
		b.setMessage( message );
		b.setCancelable( false );
		b.setPositiveButton( "OK", null );
		AlertDialog box = b.create();
		if( closed != null )
			box.setOnDismissListener( new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss( DialogInterface dialog )
				{
					closed.countDown();
				}
			} );
		return box;
	}

	// ---------------------------------------------------------------------------------------------
	// Project settings and table queries

	/**
	 * The value of a project property (MFTER row TERPAR = name) read with the cursor c, "" when
	 * there is none. A failed read gives "" and, when error is given, the reason in it.
	 */
	public static String getProperty( DbCursor c, String name, StringHolder error )
	{
		if( !c.execute( "Select TERVAL From MFTER Where TERPAR = ?", new String[] { name } ) )
		{
			if( error != null )
				error.value = c.lastError;
			return "";
		}
		c.moveFirst();
		return c.isEof() ? "" : c.getString( 0 );
	}

	/** The text of column n in the current row of the rows the query read ("" before the first). */
	public static String formatIndexed( DbQuery q, int n )
	{
		return getFieldValue( q, n, q.currentRow );
	}

	/** How many rows the query read. */
	public static int getRecordCount( DbQuery q )
	{
		return q.recordCount;
	}

	/**
	 * The text of column col in row of the rows the query read (a local DbCursor, or the
	 * String[row][column] of a remote database); "" outside them or for NULL.
	 */
	public static String getFieldValue( DbQuery q, int col, int row )
	{
		if( q.data == null || row < 0 || row >= q.recordCount || col < 0 )
			return "";
		if( q.data instanceof DbCursor )
			return ( (DbCursor) q.data ).getString( row, col );
		String[][] rows = (String[][]) q.data;
		if( row >= rows.length || rows[row] == null || col >= rows[row].length || rows[row][col] == null )
			return "";
		return rows[row][col];
	}

	/** Makes row the current row of the query; false (and no move) outside its rows. */
	public static boolean moveToPosition( DbQuery q, int row )
	{
		if( row < 0 || row >= q.recordCount )
			return false;
		q.currentRow = row;
		if( q.data instanceof DbCursor )
			( (DbCursor) q.data ).moveTo( row );
		return true;
	}

	/** Moves one row on; past the last row it stays one after it and returns false. */
	public static boolean moveNext( DbQuery q )
	{
		if( q.currentRow < q.recordCount )
			q.currentRow++;
		if( q.data instanceof DbCursor )
			( (DbCursor) q.data ).moveTo( q.currentRow );
		return q.currentRow < q.recordCount;
	}

	/** Moves one row back; before the first row it stays one before it and returns false. */
	public static boolean movePrevious( DbQuery q )
	{
		if( q.currentRow >= 0 )
			q.currentRow--;
		if( q.data instanceof DbCursor )
			( (DbCursor) q.data ).moveTo( q.currentRow );
		return q.currentRow >= 0;
	}

	/**
	 * Removes the current row from the rows the query read (the table itself is not changed);
	 * the row after it becomes current. false when there is no current row.
	 */
	public static boolean deleteCurrentRecord( DbQuery q )
	{
		if( q.data == null || q.currentRow < 0 || q.currentRow >= q.recordCount )
			return false;
		if( q.data instanceof DbCursor )
			( (DbCursor) q.data ).deleteRow( q.currentRow );
		else
		{
			String[][] rows = (String[][]) q.data;
			String[][] left = new String[rows.length - 1][];
			System.arraycopy( rows, 0, left, 0, q.currentRow );
			System.arraycopy( rows, q.currentRow + 1, left, q.currentRow, rows.length - q.currentRow - 1 );
			q.data = left;
		}
		q.recordCount--;
		if( q.data instanceof DbCursor )
			( (DbCursor) q.data ).moveTo( q.currentRow );
		return true;
	}

	/** Closes the query's rows: none are held and no row is current. */
	public static void closeQuery( DbQuery q )
	{
		if( q.data instanceof DbCursor )
			( (DbCursor) q.data ).close();
		q.data = null;
		q.recordCount = 0;
		q.currentRow = -1;
	}
}
