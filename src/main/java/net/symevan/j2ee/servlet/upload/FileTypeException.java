/*
 * Signals an uploaded file whose lowercased extension is not in the configured allowed list.
 */
package net.symevan.j2ee.servlet.upload;

import java.io.IOException;

public class FileTypeException extends IOException
{
	public FileTypeException()
	{}

	public FileTypeException(String s)
	{
		super(s);
	}
}
