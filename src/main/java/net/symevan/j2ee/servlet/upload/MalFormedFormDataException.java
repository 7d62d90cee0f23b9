/*
 * Signals multipart body lines that break the expected order of boundary, header and blank line.
 */
package net.symevan.j2ee.servlet.upload;

import java.io.IOException;

public class MalFormedFormDataException extends IOException
{
	public MalFormedFormDataException()
	{}

	public MalFormedFormDataException(String s)
	{
		super(s);
	}
}
