package com.milerel.kclientlibv40;

/**
 * Splits a text on a delimiter string. Unlike java.util.StringTokenizer, empty tokens between two
 * delimiters are kept, so positional arguments keep their order. After the last token nextToken
 * returns an empty string.
 */
public class Tokenizer
{
	String text;
	String delimiter;
	int position;

	public Tokenizer( String text, String delimiter )
	{
		this.text = text == null ? "" : text;
		this.delimiter = delimiter;
		position = 0;
	}

	public boolean hasMoreTokens()
	{
		return position < text.length();
	}

	public String nextToken()
	{
		if( position >= text.length() )
			return "";
		int end = delimiter == null || delimiter.length() == 0 ? -1 : text.indexOf( delimiter, position );
		String token;
		if( end < 0 )
		{
			token = text.substring( position );
			position = text.length();
		}
		else
		{
			token = text.substring( position, end );
			position = end + delimiter.length();
		}
		return token;
	}
}
