/*
 * Request wrapper for multipart/form-data uploads. The whole body is parsed and the files saved
 * when the wrapper is built. After that, the parameter methods and file lookups answer from that
 * parsed MultiPartRequest rather than from the wrapped request.
 */
package net.symevan.j2ee.servlet.upload;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import net.symevan.j2ee.util.ConfigurationUtil;

/**
 * multipart/form-data 请求：上传的文件存入临时上传目录，参数取自表单的字段
 */
public class MultiPartRequestAdapter extends HttpServletRequestWrapper
{
	private MultiPartRequest multiPartRequest;

	public MultiPartRequestAdapter(ServletContext context,
			HttpServletRequest request) throws ServletException, IOException
	{
		super(request);
		// The temp path comes from ConfigurationUtil and is null when uploadTempPath is missing
		// from the configuration or empty.
		multiPartRequest = new MultiPartRequest(context, request,
				ConfigurationUtil.getInstance().getUploadTempPath());
		// Parsing happens here, so a constructor that returns means the body was read; a parse or
		// save failure surfaces as the constructor's IOException or ServletException.
		multiPartRequest.parseAndSave();
	}

	public String getParameter(String name)
	{
		return multiPartRequest.getParameter(name);
	}

	public Enumeration getParameterNames()
	{
		return multiPartRequest.getParameterNames();
	}

	public String[] getParameterValues(String name)
	{
		return multiPartRequest.getParameterValues(name);
	}

	/**
	 * The file lookups take the form field name; the single-value and array forms mirror
	 * getParameter and getParameterValues.
	 */
	public String getFileName(String field)
	{
		return multiPartRequest.getFileName(field);
	}

	public String[] getFileNames(String field)
	{
		return multiPartRequest.getFileNames(field);
	}

	public String getOldFileName(String field)
	{
		return multiPartRequest.getOldFileName(field);
	}

	public String[] getOldFileNames(String field)
	{
		return multiPartRequest.getOldFileNames(field);
	}
}
