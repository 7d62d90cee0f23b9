/*
 * Signals a request whose declared content length exceeds the configured allowed total size.
 */
package net.symevan.j2ee.servlet.upload;

import java.io.IOException;

public class RequestSizeOverFlowException extends IOException
{
	public RequestSizeOverFlowException()
	{}

	public RequestSizeOverFlowException(String s)
	{
		super(s);
	}
}
