/*
 * Signals a request whose Content-Type is not multipart/form-data. It extends ServletException and
 * is thrown when the request object is constructed, before the body is read.
 */
package net.symevan.j2ee.servlet.upload;

import javax.servlet.ServletException;

public class FormEnctypeException extends ServletException
{
	public FormEnctypeException()
	{
	}

	public FormEnctypeException(String message)
	{
		super(message);
	}

	public FormEnctypeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public FormEnctypeException(Throwable cause)
	{
		super(cause);
	}
}
