package com.milerel.kclientlibv40;

import java.io.EOFException;
import java.io.RandomAccessFile;

public class TextFileReader
{
    // Mode 1 = UTF-16 with BOM, 2 = bytes, 3 = UTF-8 with BOM.
    int mode;
    char[] charBuffer = null;
    int bufferSize;
    byte[] byteBuffer;
    int bufferPos, bufferLen;
    boolean isOpen;
    boolean hasBom;
    boolean decryptEnabled;
    String key;
    int keyPos;
    Object source = null;
    boolean eof;
    

    public TextFileReader( int bsize )
    {
    	bufferSize = bsize;
    	byteBuffer = new byte[ bufferSize ];
        charBuffer = new char[ bufferSize ];
        bufferPos = -1;
        bufferLen = -1;
        isOpen = false;
        decryptEnabled = false;
        key = "";
        keyPos = 0;
        eof = false;
    }

    
    boolean isEof()
    {
    	if( !isOpen )
    		return false;
    	return eof;
    }


    /**
     * @brief Open a file for reading.
     * Determine whether or not the file starts with a UTF-16 or UTF-8 byte order mark,
     * and set the hasBom flag accordingly.  This will be used by readChar
     * to determine whether or not to convert bytes to chars.
     * @param Filename  Name of the file.
     * @return True if the file open succeeded.
     */
    boolean open( String Filename )
    {
        if( isOpen )
        {
            close();
        }

        hasBom = false;
        mode = 2;
        eof = false;
        bufferPos = -1;
        bufferLen = -1;
        RandomAccessFile inp = null;

        try
        {
            inp = new RandomAccessFile( Filename, "r" );
        }
        catch( Exception e )
        {
        	isOpen = false;
        	return false;
        }

        try
        {
            // The file must be at least 2 bytes long
            // to have the 0xFEFF "marker".
            int b0 = Utils.charCode( inp.readChar() );
            if( b0 == 0xFEFF )
            {
                hasBom = true;
                mode = 1;
            }
        }
        catch( EOFException e )
        {
            // Too short for the marker: read it as a file without one.
        }
        catch( Exception e )
        {
            try
            {
                inp.close();
            }
            catch( Exception e1 )
            {
            }
            
        	isOpen = false;
        	return false;
        }

        // A UTF-16 file keeps being read a char at a time from here.
        if( hasBom )
        {
        	source = inp;
        }
        else
        {
            try
            {
                inp.close();
            }
            catch( Exception e1 )
            {
            }
            
            try
            {
	            inp = new RandomAccessFile( Filename, "r" );
	            
	            byte[] tempB = new byte[ 3 ];
	            int readBytes = inp.read( tempB );
	            if( readBytes == tempB.length && tempB[ 0 ] == (byte) 0xEF && tempB[ 1 ] == (byte) 0xBB && tempB[ 2 ] == (byte) 0xBF )
	            {
	            	hasBom = true;
	            	mode = 3;
	            }

	            if( mode != 3 )
	            {
	                try
	                {
	                    inp.close();
	                }
	                catch( Exception e1 )
	                {
	                }	                

	                inp = new RandomAccessFile( Filename, "r" );	            	
	            }
	            
	            source = inp;
            }
            catch( Exception e )
            {
            	isOpen = false;
            	return false;
            }
        }

        isOpen = true;
        return true;
    }


    boolean openPlain( String Filename )
    {
        if( isOpen )
        {
            close();
        }

        hasBom = false;
        mode = 2;
        eof = false;

        try
        {
            source = new RandomAccessFile( Filename, "r" );
        }
        catch( Exception e )
        {
        	isOpen = false;
        	return false;
        }

        isOpen = true;
        return true;
    }

    
    // Returns the number of chars read, or 0 on file error.
    private int fillBuffer()
    {
        if( mode == 1 )
        {
            RandomAccessFile rFile = (RandomAccessFile) source;
            int t = 0;
            try
            {
            	for( ; t < bufferSize; t++ )
            	{
                    int ch = Utils.charCode( rFile.readChar() );
                    charBuffer[ t ] = (char) ch;                    
            	}
            	
            	return bufferSize;
            }
            catch( EOFException e )
            {
            	eof = true;
            	return t;
            }
            catch( Exception e )
            {
            	// File error.
            	return 0;
            }
        }
        else if( mode == 3 )
        {
        	IntHolder total = new IntHolder( 0 );
            if( !readUtf8Chars( charBuffer, bufferSize, total ) )
            	total.value = 0;
            return total.value;
        }
        else
        {
            RandomAccessFile rFile = (RandomAccessFile) source;
            try
            {
            	int total = rFile.read( byteBuffer, 0, bufferSize );
            	if( total < 0 )
            		eof = true;
            	else
            		return total;
            }
            catch( Exception e2 )
            {
            }  
            
        	return 0;
        }
    }

    
    /**
    * Reads UTF-8 string of characters from the file.
    * It will not read partial chars and will advance the file pointer by the number of actual bytes read.
    *
    * @param crs		IntHolder to receive count of actual chars read.
    * @return			true on success, false if file error;
    */
    boolean readUtf8Chars( char[] ch, int len, IntHolder crs )
    {
        String str;
        RandomAccessFile inp = null;
        boolean endsWithComplete = false;
        byte[] buf;
        int count;

        if( len <= 0 )
        {
            crs.value = 0;
            return true;
        }

        inp = (RandomAccessFile) source;

        buf = new byte[ len + 4 ];
        crs.value = 0;

        try
        {
            count = inp.read( buf, 0, len );
            
            if( count < len )
            {
                if( count > 0 )
                {
                    str = new String( buf, 0, count, "UTF-8" );
                    if( str.length() == 0 )
                        endsWithComplete = true;
                    else
                    {
                        str.getChars( 0, str.length(), ch, 0 );
                        crs.value = str.length();
                        endsWithComplete = true;
                    }
                }
                else
                    endsWithComplete = true;

                return endsWithComplete;
            }
        }
        catch( Exception e )
        {
            return endsWithComplete;
        }

        if( ( buf[ count - 1 ] & 0x80 ) != 0 )
        {
            // find the lead byte of the last UTF-8 sequence
            int leadByte = len - 1;
            while( ( buf[ leadByte ] & 0x40 ) == 0 )
                leadByte--;
	        
            // Now, is this full char sequence 4,3,or 2 bytes long?
            int seqLen;
            if( ( buf[ leadByte ] & 0x30 ) == 0x30 )
                seqLen = 4;
            else if( ( buf[ leadByte ] & 0x20 ) != 0 )
                seqLen = 3;
            else if( ( buf[ leadByte ] & 0x40 ) != 0 )
                seqLen = 2;
            else
            {
                return false;
            }

            // Do we need to read some more to complete seq ?
            int needed = seqLen - ( len - leadByte );
            if( needed > 0 )
            {
            	count = 0;
            	try
            	{
            		count = inp.read( buf, len, needed );
            	}
            	catch( Exception e )
            	{
            	}

            	if( count < needed )
            	{
            	    return false;
            	}
            	else
            	{
            	    len = len + count;
            	}
            }
        }

        try
        {
            str = new String( buf, 0, len, "UTF-8" );
            if( str.length() == 0 )
            {
                crs.value = 0;
                endsWithComplete = true;
            }
            else
            {
                str.getChars( 0, str.length(), ch, 0 );
                crs.value = str.length();
                endsWithComplete = true;
            }
        }
        catch( Exception e )
        {
        }
        return endsWithComplete;
    }
    

    /**
     * Reads a single char: from the decoded char buffer if the file has a byte order mark,
     * otherwise a byte (0 to 255) read from the file.
     * Returns false when nothing more can be read or on file error.
     */
    boolean readChar( CharHolder ch )
    {
        return hasBom ? readCharFromBuffer( ch ) : readCharFromBytes( ch );
    }

        // Reads a binary file.
    boolean readCharFromBytes( CharHolder ch )
    {
    	ByteHolder b = new ByteHolder( (byte) 0 );
    	boolean rslt = readByte( b );
        ch.value = Utils.toChar( b.value );
        return rslt;
    }


    // Reads a binary file.
    boolean readByte( ByteHolder ch )
    {
        if( !isOpen )
            return false;

        if( bufferLen == 0 )
            return false;

        if( bufferPos == -1 || bufferPos == bufferLen )
        {
        	bufferLen = fillBuffer();
            if( bufferLen == 0 )
                return false;
            bufferPos = 0;
        }

        byte b = byteBuffer[ bufferPos ];
        
        if( decryptEnabled )
        {
        	int ch2 = (int) b - key.charAt( keyPos );
        	b = (byte) ( ch2 < 0 ? ch2 + 256 : ch2 );
            keyPos++;
            if( keyPos == key.length() )
            	keyPos = 0;
        }
        
        ch.value = b;
        bufferPos++;
        return true;
    }

    
    // Reads a unicode file.
    boolean readCharFromBuffer( CharHolder ch )
    {
        if( !isOpen )
            return false;

        if( bufferLen == 0 )
            return false;

        if( bufferPos == -1 || bufferPos == bufferLen )
        {
            bufferLen = fillBuffer();
            if( bufferLen == 0 )
                return false;
            bufferPos = 0;
        }

        char c = charBuffer[ bufferPos ];
        
        if( decryptEnabled )
        {
        	int ch2 = (int) c - key.charAt( keyPos );
            c = (char) ( ch2 < 0 ? ch2 + 65536 : ch2 );
            keyPos++;
            if( keyPos == key.length() )
            	keyPos = 0;
        }

        ch.value = c;
        bufferPos++;
        return true;
    }

    
    boolean close()
    {
    	if( source == null )
    		return false;
    	else if( hasBom )
    	{
    		try
    		{
    			((RandomAccessFile) source).close();
    			source = null;
    			return true;
    		}
    		catch( Exception e )
    		{
    			return false;
    		}
    	}
    	else
        {
    		try
    		{
    			((RandomAccessFile) source).close();
    			source = null;
    			return true;
    		}
    		catch( Exception e )
    		{
    			return false;
    		}
        }
    }

    
    /**
     * @brief Read specified chars from the file.
     * @param N  	Number of chars to read.
     * @param str	Receives the concatenation of N or less characters.
     * @return Number of chars read.
     * If we are already at EOF or the specified number of chars to read is
     * zero(0), str receives a blank string.
     */
    int readChars( int N, StringHolder str )
    {
    	int result = 0;
    	CharHolder ch = new CharHolder( '\0' );
    	str.value = "";
        for( int t = 0; t < N && readChar( ch ); t++ )
        {
            str.value += String.valueOf( ch.value );
            result++;
        }
        
        return result;
    }
}
