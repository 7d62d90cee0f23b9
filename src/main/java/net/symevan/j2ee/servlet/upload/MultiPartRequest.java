package net.symevan.j2ee.servlet.upload;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import net.symevan.j2ee.util.Globals;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses a multipart/form-data request body. Each file part is saved under the destination
 * directory, and every other field is collected as a parameter. Each field name maps to a Vector
 * of its values in arrival order, so repeated names accumulate.
 */
public class MultiPartRequest
{
	private Log log = LogFactory.getLog(MultiPartRequest.class.getName());

	/**
	 * The Servlet Context.
	 */
	private ServletContext servletContext = null;
	/**
	 * The Http Request.
	 */
	private HttpServletRequest servletRequest = null;

	/**
	 * The boundary String contained in the form data.
	 */
	private String mimeBoundary = null;

	/**
	 * The destined path to save the files.
	 */
	private String destinePath;

	/**
	 * The original names of the files uploaded by each 'file' field. Empty
	 * uploads are not recorded.
	 */
	private Properties oldFileNames = new Properties();

	/**
	 * The parameters that are carried in the 'request' object.
	 */
	private Properties parampairs = new Properties();

	/**
	 * The names under which the files uploaded by each 'file' field have been
	 * saved. Empty uploads are not recorded.
	 */
	private Properties filepairs = new Properties();

	/**
	 * The totally allowed upload length that this object allows to handle.
	 */
	private int allowedTotalSize = 1024 * 1024 * 5;

	/**
	 * Lowercased extensions without the dot. When the list is empty, every file type is accepted.
	 */
	private Vector allowFileTypeList = new Vector(10, 1);

	private String allowFileTypes;

	/**
	 * Set the allowed total length of the upload forms.
	 * @param totalSize -
	 *            The allowed total length of the uploaded forms.
	 */
	public void setAllowedTotalSize(int totalSize)
	{
		// Only effective before parseAndSave, which compares this limit against the declared
		// Content-Length.
		this.allowedTotalSize = totalSize;
	}

	private String charactorEncoding;

	/**
	 * The name of the field under processing.
	 */
	private String currentFieldName;

	/**
	 * The name of the file under processing.
	 */
	private String currentFileName;

	/**
	 * The original names of all the files that have been uploaded and saved
	 * by a 'file' field.
	 * @param fieldName -
	 *            The name of the 'file' field that's refered.
	 * @return The original names of the saved files, or null if no file has
	 *         been saved for this field.
	 */
	public String[] getOldFileNames(String fieldName)
	{
		Vector vNames = (Vector) oldFileNames.get(fieldName);
		if (vNames == null)
			return null;
		String[] names = new String[vNames.size()];
		for (int i = 0; i < vNames.size(); i++)
		{
			names[i] = (String) vNames.elementAt(i);
		}
		return names;
	}

	/**
	 * The old name of the uploaded file referred by the field name. <p>
	 * Actually, the first old file name will be returned by this call
	 * </p>
	 * @param fieldName -
	 *            The name of the 'file' field that we want to know the
	 *            upload files' names.
	 * @return The old name of the file uploaded by the field.
	 */
	public String getOldFileName(String fieldName)
	{
		Vector oldNames = (Vector) oldFileNames.get(fieldName);
		if (oldNames == null)
			return null;
		// A Vector is only stored once a name has been added to it, so firstElement never sees an
		// empty Vector.
		return (String) oldNames.firstElement();
	}

	/**
	 * The totally allowed upload length that this object allows to handle.
	 * This method is usally used when user want to know the max upload size
	 * that this upload facility can allow.
	 * @return The totally allowed length of upload form.
	 */
	public int getAllowedTotalSize()
	{
		return allowedTotalSize;
	}

	/**
	 * Whether a generated file name keeps the original file extension.
	 */
	private boolean remainFileType = true;

	/**
	 * Whether the original file name is kept.
	 */
	private boolean remainFileName = true;

	private File destinePathFile = null;

	private boolean overWriteOldFile = false;

	public boolean isRemainFileType()
	{
		return remainFileType;
	}

	public void setRemainFileType(boolean remainFileType)
	{
		this.remainFileType = remainFileType;
	}

	public ServletContext getServletContext()
	{
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext)
	{
		this.servletContext = servletContext;
	}

	public HttpServletRequest getServletRequest()
	{
		return servletRequest;
	}

	public void setServletRequest(HttpServletRequest servletRequest)
	{
		this.servletRequest = servletRequest;
	}

	public String getCharactorEncoding()
	{
		return charactorEncoding;
	}

	public void setCharactorEncoding(String charactorEncoding)
	{
		this.charactorEncoding = charactorEncoding;
	}

	/**
	 * Check whether the destined directory exists (creating it if needed) and
	 * is writable.
	 */
	private boolean checkDestPath(String path)
	{
		// The path is used as given if it already exists. Otherwise it is resolved against the
		// servlet context. If that mapping fails, the exception is swallowed and the raw path is
		// created instead.
		if (path == null || path.equals(""))
			return false;
		File phypath = new File(path);
		File mappath = null;
		try
		{
			mappath = new File(servletContext.getRealPath(path));
		}
		catch (Throwable t)
		{}
		if (!phypath.exists() && mappath != null)
		{
			destinePathFile = mappath;
			mappath.mkdirs();
		}
		else
		{
			destinePathFile = phypath;
			destinePathFile.mkdirs();
		}
		// The result of mkdirs is ignored; only this final check decides success.
		if (!destinePathFile.isDirectory() || !destinePathFile.canWrite())
			return false;
		return true;
	}

	/**
	 * Wraps the request stream so reads never go past Content-Length. When trace logging is on, it
	 * also copies every byte read into rawData.
	 */
	class ServletInputStreamProcessor
	{
		private ServletInputStream servletIns = null;

		private int totalLength = 0;

		private int totalRead = 0;

		private byte[] buffer = new byte[1024 * 4];

		/**
		 * The Constructor Function.
		 * @param ins
		 *            ServletInputStream
		 */
		public ServletInputStreamProcessor(ServletInputStream ins, int totalLength)
		{
			this.servletIns = ins;
			this.totalLength = totalLength;
			if (log.isTraceEnabled())
				rawData = new byte[totalLength];
		}

		public String readLine() throws IOException
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int curRead = 0;
			// ServletInputStream.readLine stops at '\n' or when the buffer is full. Looping while
			// the buffer comes back full without a trailing '\n' joins lines longer than 4096
			// bytes.
			do
			{
				curRead = readLine(buffer, 0, buffer.length);
				if (curRead != -1)
					bos.write(buffer, 0, curRead);
			}
			while (curRead == buffer.length && buffer[curRead - 1] != '\n');
			bos.flush();
			byte[] bytes = bos.toByteArray();
			// Null signals that the body is exhausted.
			if (bytes.length == 0)
				return null;
			// Drops the two-byte CRLF terminator before decoding with charactorEncoding; e.g.
			// "abc\r\n" (5 bytes) becomes "abc".
			return new String(bytes, 0, bytes.length - 2, charactorEncoding);
		}

		public int readLine(byte[] buffer, int off, int length) throws IOException
		{
			if (this.totalRead >= this.totalLength)
				return -1;
			// Clamps the request to the bytes left in the body; e.g. totalLength 100 and totalRead
			// 96 limit a 4096-byte request to 4.
			if (length > totalLength - totalRead)
				length = totalLength - totalRead;
			int readLen = servletIns.readLine(buffer, off, length);
			if (log.isTraceEnabled())
				System.arraycopy(buffer, off, rawData, totalRead, readLen);
			totalRead += readLen;
			return readLen;
		}
	}

	/**
	 * Extract the field's information, including:
	 * <ul>
	 * <li>the form field's name</li>
	 * <li>the upload file's name if it is a file field.</li>
	 * </ul>
	 * @param str -
	 *            The Content-Disposition line.
	 * @throws IOException -
	 *             If the str is not started with the proper pattern.
	 */
	private void extractFieldInfo(String str) throws IOException
	{
		final String ds = "content-disposition: form-data;";

		final String h_field = "name=\"";
		final String h_file = "filename=\"";

		// Only the prefix is compared case-insensitively. The name= and filename= attributes below
		// are searched with exact case.
		if (!str.toLowerCase().startsWith(ds))
			throwMalformException();

		// The first match is taken, so name= must precede filename= in the header line.
		int idx1 = str.indexOf(h_field);
		if (idx1 == -1)
			throwMalformException();
		idx1 += h_field.length();
		int idx2 = str.indexOf("\"", idx1);
		this.currentFieldName = str.substring(idx1, idx2);

		// Without a filename attribute, currentFileName stays null, which parseAndSave treats as a
		// plain field. filename="" yields an empty string, which is the empty-upload case.
		idx1 = str.indexOf(h_file);
		if (idx1 == -1)
			return;
		idx1 += h_file.length();
		if (idx1 == -1)
			return;
		idx2 = str.indexOf("\"", idx1);
		this.currentFileName = str.substring(idx1, idx2);
	}

	private void checkFileType(String filename) throws IOException
	{
		if ((allowFileTypeList == null || allowFileTypeList.size() == 0))
			return;

		String extention = extractFileExtention(filename);
		// A file without an extension gives "". StringTokenizer never produces an empty token, so
		// such files are rejected whenever the list is non-empty.
		if (!allowFileTypeList.contains(extention))
			throw new FileTypeException(extention + " File Not Allowed!");
	}

	/**
	 * Extract the boundary key which is specified in the Content-Type.
	 */
	private String extractBoundary(String contentType)
	{
		// Body delimiter lines carry two leading dashes; e.g. "multipart/form-data; boundary=XyZ"
		// gives "--XyZ".
		int idx = contentType.indexOf("boundary=") + "boundary=".length();
		return "--" + contentType.substring(idx);
	}

	/**
	 * Obtain the file extention name.
	 */
	private String extractFileExtention(String filename)
	{
		// Uses the last dot only; e.g. "a.tar.gz" gives "gz" and "README" gives "".
		int idx = filename.lastIndexOf(".") + 1;
		if (idx == 0)
			return "";
		return filename.substring(idx).toLowerCase();
	}

	/**
	 * Generate a new name for the uploaded file.
	 * @param filename
	 *            String
	 * @return The generated name.
	 */
	private String genFileName(String filename)
	{
		// Case 1: do not remain the file name available
		if (!remainFileName)
		{
			// Used when remainFileType is off, giving names such as "123456.upload" instead of
			// "123456.jpg".
			String extention = "upload";
			if (remainFileType)
				extention = extractFileExtention(filename);
			Random rand = new Random();
			StringBuffer name_buf;
			File file;
			do
			{
				int num = rand.nextInt();
				num = Math.abs(num);
				name_buf = new StringBuffer();
				name_buf.append(num).append(extention.length() <= 0 ? "" : "." + extention);
				file = new File(destinePathFile, name_buf.toString());
			}
			while (file.exists());
			return name_buf.toString();
		}

		// Case 2: remain the file name available
		// Extract the file's name
		String tmp = filename.replace('\\', '/');
		// Strips the client-side directory under either separator; e.g. "C:\docs\a.txt" becomes
		// "a.txt".
		String fileName = tmp.substring(tmp.lastIndexOf("/") + 1);
		// The FileOutputStream opened later replaces any existing file of this name.
		if (overWriteOldFile)
			return fileName;
		String fileExt = extractFileExtention(fileName);
		String fileMain = null;
		if (fileExt.length() <= 0)
			fileMain = fileName;
		else
			fileMain = fileName.substring(0, fileName.length() - fileExt.length() - 1);
		File tester = new File(destinePathFile, fileName);
		int seed = 1;
		StringBuffer retName = new StringBuffer(fileName);
		// Numbers the name until it is free; e.g. with "a.txt" taken, the result is "a(1).txt",
		// then "a(2).txt".
		while (tester.exists())
		{
			retName.setLength(0);
			retName.append(fileMain).append('(').append(seed++).append(')').append(fileExt.length() <= 0 ? "" : "." + fileExt);
			tester = new File(destinePathFile, retName.toString());
		}
		return retName.toString();
	}

	/**
	 * Obtain all the names of the 'file' fields.
	 *
	 * @return An Enumeration object which contains all file fields' names.
	 */
	public Enumeration getFileFieldNames()
	{
		if (filepairs == null)
			return null;
		return filepairs.keys();
	}

	/**
	 * Get the saved fileName of the specified field. The returned fileName
	 * may differ from the name of the file on the client. <P>
	 *
	 * If there are more than one FileName associated in a 'file field', then
	 * return the first one only, meanwhile omit the others.
	 *
	 * @param field -
	 *            The name of the 'file' field whose file's name is queried.
	 * @return The name of the uploaded file.
	 */
	public String getFileName(String field)
	{
		if ((filepairs == null) || !filepairs.containsKey(field))
			return null;
		Vector files = (Vector) filepairs.get(field);
		if (files == null || files.size() == 0)
			return null;
		return (String) files.elementAt(0);
	}

	/**
	 * Obtain the fileNames of a multiply file field.
	 * @param fieldname
	 * @return A <code>String</code> array if it has some file names relate,
	 *         otherwise, return null.
	 */
	public String[] getFileNames(String fieldname)
	{
		if ((filepairs == null) || !filepairs.containsKey(fieldname))
			return null;
		Vector files = (Vector) filepairs.get(fieldname);
		if (files == null || files.size() == 0)
			return null;
		String[] fileNames = new String[files.size()];
		for (int i = 0; i < fileNames.length; i++)
		{
			fileNames[i] = (String) files.elementAt(i);
		}
		return fileNames;
	}

	/**
	 * Get the content of the notation's parameter conveyed throught the page
	 * form. <p> This method works much like the method of the same name in the
	 * interface <code>javax.servlet.HttpRequest</code>. </p>
	 *
	 * @param name -
	 *            The field's name of the parameter whose value is queried to
	 *            return.
	 * @return The value of the field.
	 */
	public String getParameter(String name)
	{
		if (parampairs == null || !parampairs.containsKey(name))
			return null;
		Vector values = (Vector) parampairs.get(name);
		if (values == null || values.size() == 0)
			return null;
		return (String) values.elementAt(0);
	}

	/**
	 * Obtain all the names of the parameters occured in the form.
	 * @return An <code>Enumeration</code> that contains all the names of
	 *         the parameters.
	 */
	public Enumeration getParameterNames()
	{
		if (parampairs == null)
		{
			return null;
		}
		return parampairs.keys();
	}

	/**
	 * Obtain all the values of a <code>Multiply</code> Selected field.
	 * <p>
	 *  It is some kind like the method of the same name in
	 * <code>javax.servlet.HttpRequest</code>
	 * </p>
	 *
	 * @param name -
	 *            The name of the parameter.
	 * @return A <code>String</code> Array that contains multiply values of
	 *         the parameter specified by <code>name</code> if it has.
	 */
	public String[] getParameterValues(String name)
	{
		if (parampairs == null)
		{
			return null;
		}
		Vector values = (Vector) parampairs.get(name);
		if (values == null || values.size() == 0)
			return null;

		String[] paraValues = new String[values.size()];
		for (int i = 0; i < paraValues.length; i++)
		{
			paraValues[i] = (String) values.elementAt(i);
		}
		return paraValues;
	}

	/**
	 * Parse the stream from the network and save the files that are uploaded
	 * by the 'file' fields, plus, put the parameters which are obtained from
	 * the form into a mapping. <p> The real saving and parsing work is done
	 * here. </p>
	 * @throws IOException -
	 *             If some unpredicted situation happens.
	 */
	public void parseAndSave() throws IOException
	{
		try
		{
			if (!checkDestPath(this.destinePath))
			{
				if (this.log.isErrorEnabled())
				{
					this.log.error("The Destined Path is not writable or I cannot create the path for you!");
				}
				throw new IOException("The Destined Path is not writable or I cannot create the path for you!");
			}

			// An unknown length (-1) passes this check, and the processor then reads nothing.
			if (servletRequest.getContentLength() > allowedTotalSize)
			{
				if (this.log.isErrorEnabled())
				{
					this.log.error("Request Object Too Huge To Tolerate!");
				}
				throw new RequestSizeOverFlowException("Request Object Too Huge To Tolerate!");
			}

			ServletInputStreamProcessor insp = new ServletInputStreamProcessor(servletRequest.getInputStream(),
					servletRequest.getContentLength());

			String aLine = null;
			aLine = insp.readLine();
			// An empty body returns without error, leaving every map empty.
			if (aLine == null || aLine.length() <= 0)
				return;

			if (!aLine.startsWith(mimeBoundary))
			{
				if (this.log.isErrorEnabled())
				{
					this.log.error("Boundary String expected here");
				}
				throwMalformException();
			}

			byte[] buf = new byte[1024 * 10];
			// The loop ends when the closing boundary has been consumed by the previous part and
			// the body is exhausted.
			while ((aLine = insp.readLine()) != null && aLine.length() > 0)
			{
				// Reset per part so a plain field never inherits the previous part's file name.
				currentFieldName = null;
				currentFileName = null;

				this.extractFieldInfo(aLine);
				// Case 1: normal parameter/field
				if (this.currentFileName == null)
				{
					aLine = insp.readLine();

					// A plain field may carry only its Content-Disposition header; any further
					// header line is rejected here.
					if (aLine == null || aLine.length() != 0)
					{
						if (this.log.isErrorEnabled())
						{
							this.log.error("Blank line expected here");
						}
						throwMalformException();
					}

					StringBuffer value_buf = new StringBuffer();
					boolean valueGot = false;
					// Value lines are gathered up to the next boundary, with CRLF re-added between
					// them. A single empty line yields the value "" once the trailing CRLF is
					// removed.
					while (true)
					{
						String ss = insp.readLine();
						if (ss == null)
							throwMalformException();
						if (!ss.startsWith(mimeBoundary))
						{
							valueGot = true;
							value_buf.append(ss).append("\r\n");
						}
						else
							break;
					}
					if (!valueGot)
					{
						if (this.log.isErrorEnabled())
						{
							this.log.error("Parameter Value is expected!");
						}
						throwMalformException();
					}

					// delete the tail CRLF
					value_buf.setLength(value_buf.length() - 2);

					String value = value_buf.toString();
					if (!parampairs.containsKey(currentFieldName))
					{
						Vector values = new Vector(0, 1);
						values.add(value);
						parampairs.put(currentFieldName, values);
					}
					else
					{
						Vector values = (Vector) parampairs.get(currentFieldName);
						values.add(value);
					}
				}
				// Case 2: file field
				else
				{
					// A file field
					if (currentFileName.length() != 0)
					{
						// A file part needs exactly one Content-Type header followed by a blank
						// line.
						aLine = insp.readLine();

						// deal with the Content-Type declaration
						if (aLine == null || !aLine.toLowerCase().startsWith("content-type:"))
						{
							if (this.log.isErrorEnabled())
							{
								this.log.error("Content-Type declaration expected here");
							}
							throwMalformException();
						}

						aLine = insp.readLine();
						if (aLine == null || aLine.length() != 0)
						{
							if (this.log.isErrorEnabled())
							{
								this.log.error("Blank Line Expected after Content-Type declaration");
							}
							throwMalformException();
						}

						// deal with the content of the file field
						checkFileType(currentFileName);
						String filename = genFileName(currentFileName);
						File savedFile = new File(destinePathFile, filename);
						BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(savedFile));
						int readLen = 0;
						boolean hasData = false;
						boolean crcn = false;
						while (true)
						{
							// Raw bytes are copied as read, so binary content is never decoded.
							// Each read ends at '\n' or after 10 KB.
							readLen = insp.readLine(buf, 0, buf.length);
							if (readLen <= 0)
							{
								if (this.log.isErrorEnabled())
								{
									this.log.error("Stream cannot end here.");
								}
								throwMalformException();
							}
							// Decoded with the platform charset only to test for the boundary
							// prefix.
							String ss = new String(buf, 0, readLen);

							if (!ss.startsWith(mimeBoundary))
							{
								hasData = true;
								// should we write the 0x0d back?
								if (crcn)
								{
									fos.write(0x0d);
									fos.write(0x0a);
									crcn = false;
								}
								// if the current buffer ends with CRLF,
								// then we should not write the CRLF now,
								// instead, we should carefully deal with the situation.
								if (readLen < 2 || buf[readLen - 2] != 0x0d || buf[readLen - 1] != 0x0a)
									fos.write(buf, 0, readLen);
								else
								{
									crcn = true;
									fos.write(buf, 0, readLen - 2);
								}
							}
							else
							{
								break;
							}
						}

						// finish one file upload
						fos.flush();
						fos.close();
						// delete the blank uploads
						if (savedFile.length() == 0)
						{
							savedFile.delete();
						}
						else
						{
							// save the old name
							Vector oldNames = (Vector) oldFileNames.get(currentFieldName);
							if (oldNames == null)
							{
								oldNames = new Vector();
								oldFileNames.put(currentFieldName, oldNames);
							}
							// Keeps the client-supplied name, path included. filepairs keeps the
							// saved name at the same index for the field.
							oldNames.add(currentFileName);
							// save the new file name
							if (!filepairs.containsKey(currentFieldName))
							{
								Vector filenames = new Vector(0, 1);
								filenames.add(filename);
								filepairs.put(currentFieldName, filenames);
							}
							else
							{
								Vector filenames = (Vector) filepairs.get(currentFieldName);
								filenames.add(filename);
							}
						}
					}
					// A file field, but the file name is empty
					else
					{
						// An empty upload must be Content-Type, a blank line, the empty content
						// line, then a boundary. Nothing is written to disk.
						aLine = insp.readLine();

						// deal with the Content-Type declaration
						if (aLine == null || !aLine.toLowerCase().startsWith("content-type:"))
						{
							if (this.log.isErrorEnabled())
							{
								this.log.error("Content-Type declaration expected here");
							}
							throwMalformException();
						}

						aLine = insp.readLine();

						if (aLine == null || aLine.length() != 0)
						{
							if (this.log.isErrorEnabled())
							{
								this.log.error("Blank Line Expected after Content-Type declaration");
							}
							throwMalformException();
						}

						// All RIGHT, let's deal with the EMPTY file field
						aLine = insp.readLine();

						if (aLine == null || aLine.length() != 0)
						{
							if (this.log.isErrorEnabled())
							{
								this.log.error("Blank Line Expected as it is an empty file field.");
							}
							throwMalformException();
						}

						// Deal with the boundary
						aLine = insp.readLine();
						if (aLine == null || !aLine.startsWith(this.mimeBoundary))
						{
							if (this.log.isErrorEnabled())
							{
								this.log.error("The empty file field should have been processed, so boundary is expected here.");
							}
							throwMalformException();
						}
					}
				}
				if (this.log.isTraceEnabled())
				{
					this.log.trace("Field '" + this.currentFieldName + "' Successfully parsed.");
				}
			}
			if (this.log.isDebugEnabled())
			{
				this.log.debug("It is ok: reaching the end of the stream");
			}
		}
		catch (IOException ex)
		{
			throw ex;
		}
		finally
		{
			// Runs even when parsing fails, so the trace covers malformed requests too.
			if (this.log.isTraceEnabled())
			{
				traceRawData();
			}
		}
	}

	private byte[] rawData;

	/**
	 * Dump the raw request bytes into a trace file under the upload temp
	 * directory.
	 */
	private void traceRawData()
	{
		try
		{
			// The directory must already exist. Failures are printed, not thrown, so tracing never
			// affects parsing.
			String path = Globals.usmHome + File.separator + "upload/temp/";
			DateFormat format = DateFormat.getTimeInstance();
			format.format(new Date(System.currentTimeMillis()));
			Random rand = new Random();
			int randInt = rand.nextInt();
			if (randInt < 0)
				randInt = -randInt;
			File traceFile = new File(path, "upload_trace_" + randInt + ".log");
			FileOutputStream fos = new FileOutputStream(traceFile.getCanonicalPath());
			fos.write(rawData);
			fos.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Comma-separated and lowercased, then appended to any earlier list. Tokens are not trimmed,
	 * so the string must have no spaces after the commas. Null or "" leaves the current list
	 * unchanged.
	 */
	public void setAllowFileTypes(String filetypes)
	{
		if (filetypes == null || filetypes.equals(""))
			return;
		this.allowFileTypes = filetypes;
		StringTokenizer tokens = new StringTokenizer(filetypes, ",");
		while (tokens.hasMoreElements())
		{
			allowFileTypeList.addElement(tokens.nextToken().toLowerCase());
		}

	}

	/**
	 * Never returns normally.
	 */
	private void throwMalformException() throws MalFormedFormDataException
	{
		throw new MalFormedFormDataException("Malformed form data!");
	}

	public MultiPartRequest(ServletContext context, HttpServletRequest request, String destPath) throws ServletException, IOException
	{
		// Falls back to the JVM's file.encoding property for decoding text fields.
		this(context, request, destPath, System.getProperty("file.encoding"));
	}

	public MultiPartRequest(ServletContext context, HttpServletRequest request, String destPath, String encoding) throws ServletException, IOException
	{
		servletContext = context;
		servletRequest = request;
		charactorEncoding = encoding;

		String contentTypeStr = servletRequest.getContentType();
		// Anything after the first comma is discarded before the type check.
		if (contentTypeStr != null && contentTypeStr.indexOf(",") != -1)
			contentTypeStr = contentTypeStr.substring(0, contentTypeStr.indexOf(","));
		// The prefix comparison is case-sensitive.
		if (contentTypeStr == null || !contentTypeStr.startsWith("multipart/form-data"))
			throw new FormEnctypeException("The Form's encoding is not multipart/form-data!");
		mimeBoundary = new String(extractBoundary(contentTypeStr));
		// The destination path is only validated when parseAndSave runs.
		destinePath = destPath;
	}

	public String getAllowFileTypes()
	{
		return allowFileTypes;
	}

	public void setRemainFileName(boolean remainFileName)
	{
		this.remainFileName = remainFileName;
	}

	public boolean isRemainFileName()
	{
		return remainFileName;
	}

	public void setDestinePath(String destinePath)
	{
		this.destinePath = destinePath;
	}

	public String getDestinePath()
	{
		return destinePath;
	}

	public void setOverWriteOldFile(boolean overWriteOldFile)
	{
		this.overWriteOldFile = overWriteOldFile;
	}

	public boolean isOverWriteOldFile()
	{
		return overWriteOldFile;
	}
}
