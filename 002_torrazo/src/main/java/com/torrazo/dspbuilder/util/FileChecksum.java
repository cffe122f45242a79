/*
 * Computes an Adler-32 checksum of a file's whole content by reading it through a
 * CheckedInputStream, which updates the checksum with every byte read. The value is taken after
 * close and sits in the low 32 bits of the returned long.
 */
package com.torrazo.dspbuilder.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public final class FileChecksum
{
	private static final int READ_SIZE = 128;

	private FileChecksum()
	{
		// purely static
	}

	public static long getChecksum(final File file) throws IOException
	{
		final CheckedInputStream cis = new CheckedInputStream(
				new FileInputStream(file),
				new Adler32());
		
		// The buffer size only sets how many bytes each read takes; it does not change the result.
		final byte[] tempBuf = new byte[READ_SIZE];
		
		while (cis.read(tempBuf) >= 0)
		{
			//just reading the stream to update the checksum
		}

		cis.close();

		return cis.getChecksum().getValue();
	}
}
