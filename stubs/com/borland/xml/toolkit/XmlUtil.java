// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;

import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

/** 用JDOM解析XML文本为元素树, 按Outputter的设置把元素树写成XML文本 */
public class XmlUtil {

	public static void writeDocument(Writer out, Element root, String publicId, String systemId, Outputter o)
			throws IOException {
		if (o == null)
			o = new Outputter();
		String nl = o.newlines ? "\n" : "";
		if (o.printDeclaration)
			out.write("<?xml version=\"1.0\"" + (o.printEncoding ? " encoding=\"" + o.encoding + "\"" : "") + "?>" + nl);
		if (systemId != null && systemId.length() > 0)
			out.write("<!DOCTYPE " + root.name + (publicId != null && publicId.length() > 0
					? " PUBLIC \"" + publicId + "\" \"" : " SYSTEM \"") + systemId + "\">" + nl);
		write(out, root, "", o.newlines && o.indent != null ? o.indent : "", nl);
		out.flush();
	}

	public static void writeDocument(OutputStream out, Element root, String publicId, String systemId, Outputter o)
			throws IOException {
		String encoding = o == null ? new Outputter().encoding : o.encoding;
		writeDocument(new OutputStreamWriter(out, encoding), root, publicId, systemId, o);
	}

	public static void writeDocument(File file, Element root, String publicId, String systemId, Outputter o)
			throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			writeDocument(out, root, publicId, systemId, o);
		}
	}

	public static void writeDocument(String fileName, Element root, String publicId, String systemId, Outputter o)
			throws IOException {
		writeDocument(new File(fileName), root, publicId, systemId, o);
	}

	private static void write(Writer out, Object node, String pad, String indent, String nl) throws IOException {
		if (node instanceof Comment) {
			out.write(pad + "<!--" + ((Comment) node).text + "-->" + nl);
			return;
		}
		Element e = (Element) node;
		out.write(pad + "<" + e.name);
		for (Map.Entry<String, String> a : e.attributes.entrySet())
			out.write(" " + a.getKey() + "=\"" + escape(a.getValue()) + "\"");
		if (e.children.isEmpty()) {
			out.write(e.text == null ? "/>" + nl : ">" + escape(e.text) + "</" + e.name + ">" + nl);
			return;
		}
		out.write(">" + nl);
		for (Object child : e.children)
			write(out, child, pad + indent, indent, nl);
		out.write(pad + "</" + e.name + ">" + nl);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** SAX解析; saxParserClass 为 null 时用JDK的解析器 */
	private static Element parse(InputSource in, String saxParserClass, boolean validation, EntityResolver entityResolver,
			DTDHandler dtdHandler, ErrorHandler errorHandler) {
		SAXBuilder builder = new SAXBuilder(saxParserClass, validation);
		builder.setEntityResolver(entityResolver);
		builder.setDTDHandler(dtdHandler);
		builder.setErrorHandler(errorHandler);
		try {
			return toElement(builder.build(in).getRootElement());
		} catch (Exception e) {
			throw new IllegalArgumentException("XML could not be parsed: " + e.getMessage(), e);
		}
	}

	private static Element toElement(org.jdom.Element j) {
		Element e = new Element(j.getName());
		for (Object a : j.getAttributes())
			e.attributes.put(((org.jdom.Attribute) a).getName(), ((org.jdom.Attribute) a).getValue());
		for (Object c : j.getContent()) {
			if (c instanceof org.jdom.Element)
				e.children.add(toElement((org.jdom.Element) c));
			else if (c instanceof org.jdom.Comment)
				e.children.add(new Comment(((org.jdom.Comment) c).getText()));
			else if (c instanceof org.jdom.Text)
				e.text = (e.text == null ? "" : e.text) + ((org.jdom.Text) c).getText();
		}
		return e;
	}

	public static Element getDocRootElement(InputStream in, String saxParserClass, boolean validation,
			EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
		return parse(new InputSource(in), saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
	}

	public static Element getDocRootElement(Reader reader, String saxParserClass, boolean validation,
			EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
		return parse(new InputSource(reader), saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
	}

	public static Element getDocRootElement(URL url, String saxParserClass, boolean validation,
			EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
		return parse(new InputSource(url.toString()), saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
	}

	public static Element getDocRootElement(File file, String saxParserClass, boolean validation,
			EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
		return parse(new InputSource(file.toURI().toString()), saxParserClass, validation, entityResolver, dtdHandler,
				errorHandler);
	}

	public static Element getDocRootElement(String fileName, String saxParserClass, boolean validation,
			EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
		return getDocRootElement(new File(fileName), saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
	}

	public static Element getDocRootElement(InputStream in) {
		return getDocRootElement(in, null, false, null, null, null);
	}

	public static Element getDocRootElement(Reader reader) {
		return getDocRootElement(reader, null, false, null, null, null);
	}

	public static Element getDocRootElement(URL url) {
		return getDocRootElement(url, null, false, null, null, null);
	}

	public static Element getDocRootElement(File file) {
		return getDocRootElement(file, null, false, null, null, null);
	}

	public static Element getDocRootElement(String fileName) {
		return getDocRootElement(fileName, null, false, null, null, null);
	}

	/** DOM解析; domParserClass 为 DocumentBuilderFactory 的类名, null 时用JDK的解析器 */
	public static Element getDocRootElement(InputStream in, String domParserClass, boolean validation)
			throws DOMAdapterNotFoundException {
		DocumentBuilderFactory factory;
		try {
			factory = domParserClass == null ? DocumentBuilderFactory.newInstance()
					: DocumentBuilderFactory.newInstance(domParserClass, null);
		} catch (FactoryConfigurationError e) {
			throw new DOMAdapterNotFoundException(domParserClass, e);
		}
		factory.setValidating(validation);
		try {
			return toElement(new DOMBuilder().build(factory.newDocumentBuilder().parse(in)).getRootElement());
		} catch (Exception e) {
			throw new IllegalArgumentException("XML could not be parsed: " + e.getMessage(), e);
		}
	}

	public static Element getDocRootElement(URL url, String domParserClass, boolean validation)
			throws DOMAdapterNotFoundException {
		try (InputStream in = url.openStream()) {
			return getDocRootElement(in, domParserClass, validation);
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static Element getDocRootElement(File file, String domParserClass, boolean validation)
			throws DOMAdapterNotFoundException {
		try {
			return getDocRootElement(file.toURI().toURL(), domParserClass, validation);
		} catch (java.net.MalformedURLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static Element getDocRootElement(String fileName, String domParserClass, boolean validation)
			throws DOMAdapterNotFoundException {
		return getDocRootElement(new File(fileName), domParserClass, validation);
	}
}
