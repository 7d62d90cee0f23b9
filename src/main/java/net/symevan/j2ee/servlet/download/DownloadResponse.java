/*
 * Sends content to the client as a file attachment through the wrapped HttpServletResponse. Each
 * download sets the content type, content length and a Content-Disposition header naming the file,
 * then writes to the servlet output stream. Byte arrays are written directly and files are copied
 * in fixed-size blocks. Input streams are first read fully into memory and then handed to
 * downloadBytes.
 */
package net.symevan.j2ee.servlet.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class DownloadResponse implements Serializable {
    private ServletContext m_context = null;
    private HttpServletResponse m_response = null;
    /**
     * Size of the file copy buffer; each read asks for up to 65535 bytes, so a 100000-byte file
     * needs at least two reads.
     */
    private int m_blockSize = 65535;
    private String m_fileName = null;
    /**
     * Content type sent with every download; the constructors that take a mime argument replace
     * this default.
     */
    private String mime = "application/x-msdownload";
    private boolean initialized = false;

    public DownloadResponse(ServletContext context, HttpServletResponse response) {
        m_context = context;
        m_response = response;
    }

    public DownloadResponse(HttpServletResponse response) {
        m_response = response;
    }

    public DownloadResponse(ServletContext context, HttpServletResponse response,
                            String mime) {
        this(context, response);
        this.mime = mime;
    }

    public DownloadResponse(HttpServletResponse response, String mime) {
        this(response);
        this.mime = mime;
    }

    /**
     * 根据字节数组和文件名输出文件
     * @param bytes byte[]
     * @param desfileName String
     * @throws IOException
     * @throws ServletException
     */
    public void downloadBytes(byte[] bytes, String desfileName) throws
            IOException,
            ServletException {
        // All arguments are checked before any header is set, so a rejected call leaves the
        // response untouched; an empty array counts as invalid.
        if (this.m_response == null) {
            throw new ServletException("没有传入ServletResponse对象！");
        }
        if (bytes == null || bytes.length == 0) {
            throw new ServletException("字节数组不能为空！");
        }
        if (desfileName == null || desfileName.equals("")) {
            throw new ServletException("文件名不能为空！");
        }
        m_response.setContentType(mime);

        m_response.setContentLength(bytes.length);

        // The name's bytes in the platform default charset are reinterpreted as ISO-8859-1
        // characters, so each byte becomes one header character and the client receives the raw
        // encoded bytes.
        m_response.setHeader("Content-Disposition",
                             String.valueOf(new StringBuffer("attachment;").append(
                                     " filename=").append(new String(desfileName.
                getBytes(), "8859_1"))));
        ServletOutputStream out = m_response.getOutputStream();
        out.write(bytes);

    }

    /**
     *
     * @param srcFile String
     * @throws ServletException
     * @throws IOException
     */
    public void downloadFile(String srcFile) throws ServletException,
            IOException {
        downloadFile(srcFile, null);
    }

    /**
     *   根据文件名来输出文件，文件名即可用绝对路径也可用相对路径
     * @param srcFile String
     * @param desFile String
     * @throws ServletException
     * @throws IOException
     */
    public void downloadFile(String srcFile, String desFile) throws
            ServletException, IOException {
        // The path is tried as given first; only when that file is missing and a context was
        // supplied is it mapped through getRealPath as a web-application path.
        File src = new File(srcFile);
        if (!src.exists()) {
            if (m_context == null) {
                src = new File(srcFile);
            } else {
                src = new File(m_context.getRealPath(srcFile));
            }
            if (!src.exists()) {
                throw new IOException("指定文件不存在！");

            }
        }
        if (!src.canRead()) {
            throw new IOException("无权读取指定文件！");
        }
        // With no target name, the client is offered the source file's own name.
        if (desFile == null || desFile.equals("")) {
            desFile = src.getName();
        }

        m_response.setContentType(mime);

        m_response.setContentLength( (int) src.length());

        m_response.setHeader("Content-Disposition",
                             String.valueOf(new StringBuffer("attachment;").append(
                                     " filename=").append(new String(desFile.
                getBytes(), "8859_1"))));

        ServletOutputStream out = m_response.getOutputStream();

        int readBytes = 0;
        int totalRead = 0;
        long fileLen = src.length();

        FileInputStream fin = new FileInputStream(src);
        byte[] buffer = new byte[m_blockSize];
        try {
            while (totalRead < fileLen) {
                readBytes = fin.read(buffer, 0, m_blockSize);
                totalRead += readBytes;
                out.write(buffer, 0, readBytes);

            }
        } finally {
            // The file stream is closed even when writing to the client fails; the servlet output
            // stream is left open.
            fin.close();
        }

    }

    /**
     * Copies the stream byte by byte into memory, so the whole content must fit in the heap; the
     * stream is read to its end but not closed here.
     */
    public void downloadInputStream(InputStream ins, String desfileName) throws
            IOException, ServletException {
        java.io.BufferedInputStream bis = new java.io.BufferedInputStream(
                ins);
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        java.io.BufferedOutputStream bos = new java.io.BufferedOutputStream(buf);

        int read = -1;
        while ( (read = bis.read()) != -1) {
            bos.write(read);
        }
        bos.flush();
        buf.flush();
        // An empty stream yields an empty array, which downloadBytes rejects with a
        // ServletException.
        downloadBytes(buf.toByteArray(), desfileName);
    }
}
