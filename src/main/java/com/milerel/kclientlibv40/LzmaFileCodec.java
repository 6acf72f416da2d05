/*
 * Compresses and decompresses whole files in the .lzma layout of the LZMA SDK: five coder property
 * bytes, the uncompressed size as eight little-endian bytes, then the raw stream with no end
 * marker. Both methods stream file to file through buffered streams and close both files in
 * finally. @SneakyThrows lets checked exceptions, including the Exception thrown for bad settings
 * or input, escape without being declared.
 */
package com.milerel.kclientlibv40;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import lombok.SneakyThrows;

public class LzmaFileCodec 
{
	   @SneakyThrows
	   static void compress(String inFileStr,String outFileStr,int level) 
	   {
	        File inFile = new File(inFileStr);
	        File outFile = new File(outFileStr);

	        java.io.InputStream inStream = new BufferedInputStream(new FileInputStream(inFile));
	        java.io.OutputStream outStream = null;
	        try {
	        outStream = new BufferedOutputStream(new FileOutputStream(outFile));

	        SevenZip.Compression.LZMA.Encoder encoder = new SevenZip.Compression.LZMA.Encoder();

	        if (!encoder.SetAlgorithm(level<5 ? 0 : 1))
	          throw new Exception("Incorrect compression mode");
	        
            // Level 0 gives 1<<14 (16 KiB), level 5 gives 1<<24 (16 MiB), level 6 gives 32 MiB and
            // anything above gives 64 MiB.
            int dictionarySize;
            if (level <= 5)
              dictionarySize = (1 << (level * 2 + 14));
            else if (level == 6)
              dictionarySize = (1 << 25);
            else
              dictionarySize = (1 << 26);
	        if (!encoder.SetDictionarySize(dictionarySize))
	          throw new Exception("Incorrect dictionary size");
	        
	        // Levels 7 and up use 64 fast bytes, lower levels 32; lc=3, lp=0, pb=2 are the same
	        // for every level.
	        if (!encoder.SetNumFastBytes(level < 7 ? 32 : 64))
	          throw new Exception("Incorrect -fb value");
	        if (!encoder.SetLcLpPb(3, 0, 2))
	          throw new Exception("Incorrect -lc or -lp or -pb value");

	        // No end marker is written, so decompress relies on the size header to know where the
	        // data stops.
	        encoder.SetEndMarkerMode(false);
	        encoder.WriteCoderProperties(outStream);

	        // uncompressed size, 8 bytes little endian
			  long length = inFile.length();
			  // Example: a 300-byte file is written as 2C 01 00 00 00 00 00 00.
			  for (int i = 0; i < 8; i++)
			    outStream.write((int)(length >>> (8 * i)) & 0xFF);

	        
	        encoder.Code(inStream, outStream, -1, -1, null);

	        outStream.flush();
	        } finally {
	        inStream.close();
	        if (outStream != null)
	          outStream.close();
	        }
	   }

	   @SneakyThrows
	   static void decompress(String inFileStr,String outFileStr) 
	      {
	        File inFile = new File(inFileStr);
	        File outFile = new File(outFileStr);

	        java.io.InputStream inStream = new BufferedInputStream(new FileInputStream(inFile));
	        java.io.OutputStream outStream = null;
	        try {
	        outStream = new BufferedOutputStream(new FileOutputStream(outFile));

	        int propertiesSize = 5;
	        byte[] properties = new byte[propertiesSize];
	        if (inStream.read(properties, 0, propertiesSize) !=
	            propertiesSize)
	          throw  new Exception("input .lzma file is too short");
	        SevenZip.Compression.LZMA.Decoder decoder = new SevenZip.Compression.LZMA.Decoder();
	        if (!decoder.SetDecoderProperties(properties))
	          throw new Exception("Incorrect stream properties");
	        long outSize = 0;
	        
			  for (int i = 0; i < 8; i++)
			  {
			    int v = inStream.read();
			    if (v < 0)
			      throw new Exception("Can't read stream size");
			    // Rebuilds the size low byte first, the reverse of the loop in compress.
			    outSize |= ((long)v) << (8 * i);
			  }
	        
	        if (!decoder.Code(inStream, outStream, outSize))
	          throw new Exception("Error in data stream");

	        outStream.flush();
	        } finally {
	        inStream.close();
	        if (outStream != null)
	          outStream.close();
	        }
	      }

	
}
