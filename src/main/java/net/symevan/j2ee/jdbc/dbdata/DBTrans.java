/*
 * Maps a DBTrans XML root holding at most one ConnectionLocator child and an ordered list of
 * Operation children to and from toolkit Element trees. Callers build or edit the children through
 * the accessors, most of which make this object each child's parent, then write with a marshal
 * overload; every overload calls marshal() to build the Element and hands it, with publicId,
 * systemId and an Outputter, to writeDocument. Each static unmarshal overload parses its source to
 * a root Element and passes it to unmarshal(Element). validate requires both kinds of child and
 * asks each one to validate itself.
 */
package net.symevan.j2ee.jdbc.dbdata;

import com.borland.xml.toolkit.Comment;
import com.borland.xml.toolkit.DOMAdapterNotFoundException;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.Outputter;
import com.borland.xml.toolkit.XmlObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public class DBTrans extends XmlObject {
    /**
     * Element name used by marshal through get_TagName; being public, static and non-final,
     * changing it renames every DBTrans element written afterwards.
     */
    static public String _tagName = "DBTrans";
    /**
     * The single ConnectionLocator child, or null when absent, in which case marshal omits it and
     * validate records an error.
     */
    protected ConnectionLocator _objConnectionLocator;
    /**
     * Operation children in document order; it may hold null entries, which marshal and validate
     * skip.
     */
    protected ArrayList _objOperation = new ArrayList();

    /**
     * Passed as the document's public and system identifiers to writeDocument by every marshal
     * overload that writes to a stream, file, name or Writer.
     */
    protected String publicId = "";
	protected String systemId = "";
    /**
     * Formatting used by the marshal overloads without formatting arguments; null until
     * _setOutputter or one of the _set option methods assigns one.
     */
    protected Outputter _outputter = null;
    public DBTrans() {
        super();
    }
    /** getter for ConnectionLocator _objConnectionLocator */
    public String getConnectionLocatorText() {
        // Yields null when no locator is set instead of throwing.
        return(_objConnectionLocator == null ? null : _objConnectionLocator.getText());
    }
    
        
    /** setter for ConnectionLocator _objConnectionLocator */
    public void setConnectionLocatorText(String text) {
        // A null text removes the locator altogether rather than keeping an element with no text.
        if (text == null) {
            _objConnectionLocator = null;
            return;
        }
        // An existing locator is reused so only its text changes; a new one is created only when
        // none exists.
        if (_objConnectionLocator == null) 
            _objConnectionLocator = new ConnectionLocator();
        _objConnectionLocator.setText(text);        
    	// The parent is set on every call, including for a reused locator.
    	_objConnectionLocator._setParent(this);
    }

    
        
    /** getter for ConnectionLocator _objConnectionLocator */
    public ConnectionLocator getConnectionLocator() {
        return(_objConnectionLocator);
    }
    
        
    /** setter for ConnectionLocator _objConnectionLocator */
    public void setConnectionLocator( ConnectionLocator obj) {
        // The field is assigned before the null check, so passing null clears the locator; only a
        // non-null object gets this as its parent.
        _objConnectionLocator = obj;
        if (obj == null)
            return;
        obj._setParent(this);
    }

    
        
    /** getter for Operation _objOperation */
    public Operation[] getOperation() {
        // Builds a new array on each call, so changing its slots leaves the list untouched, though
        // the Operation objects themselves are shared.
        return((Operation[]) _objOperation.toArray(new Operation[0]));
    }
    
        
    /** setter for Operation _objOperation */
    public void setOperation( Operation[] objArray) {
        // A null or empty array clears the current list in place, so a view from getOperationList
        // sees it emptied.
        if (objArray == null || objArray.length == 0) {
            _objOperation.clear();
            return;
        }
        // Otherwise the list is replaced by a new ArrayList copy: later edits to the caller's
        // array do not reach it, and a view taken earlier from getOperationList keeps showing the
        // old list.
        _objOperation = new ArrayList(Arrays.asList(objArray));
        // Null slots are kept in the list but get no parent.
        for(int i = 0; i < objArray.length; i++) {
            if (objArray[i] != null)
                objArray[i]._setParent(this);        }
    }

    
        
    /** getter for Operation _objOperation */
    public Operation getOperation(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getOperationCount() - 1.
        return((Operation) _objOperation.get(index));
    }
    
        
    /** setter for Operation _objOperation */
    public void setOperation(int index,  Operation obj) {
        // A null value removes the slot instead of storing null, so later operations shift down;
        // with three operations, setOperation(1, null) leaves two and the old index 2 becomes
        // index 1.
        if (obj == null)
            removeOperation(index);
        else {
            // Replaces in place; the displaced Operation's parent is not changed here.
            _objOperation.set(index, obj);
            obj._setParent(this);;
        }
    }

    public int getOperationCount() {
        return(_objOperation.size());
    }

    /**
     * Null entries count as operations, so this is false for a list holding only nulls.
     */
    public boolean isNoOperation() {
        if (_objOperation.size() == 0)
            return(true);
        return(false);
    }

    /**
     * Read-only view backed by the current list: later adds and removes show through it, but not a
     * replacement made by setOperation with a non-empty array.
     */
    public List getOperationList() {
        return(Collections.unmodifiableList(_objOperation));
    }
    
    public boolean addOperation(Operation obj) {
        // A null operation is rejected with false and the list is unchanged.
        if (obj == null)
            return(false);
        obj._setParent(this);;
        return(_objOperation.add(obj));
    }
    
    public boolean addOperation(Collection coOperation) {
        // A null collection returns false; otherwise every element is appended, while only
        // non-null XmlObject entries get this as their parent.
        if (coOperation == null)
            return(false);
        Iterator it = coOperation.iterator();
        while(it.hasNext()) {
            Object obj = it.next();
            if (obj == null || ! (obj instanceof XmlObject))
                continue;
            ((XmlObject) obj)._setParent(this);
        }
        // Follows ArrayList.addAll, returning false only when the collection was empty.
        return(_objOperation.addAll(coOperation));
    }

    public Operation removeOperation(int indexOrObject) {
        // ArrayList.remove(int) is chosen, so the argument is an index; the removed Operation is
        // returned and later ones shift down by one.
        return((Operation) _objOperation.remove(indexOrObject));
    }

    public boolean removeOperation( Operation obj) {
        // Removes the first entry equal to obj by equals and reports whether one was found.
        return(_objOperation.remove(obj));
    }

    public void clearOperationList() {
        _objOperation.clear();
    }

    
        
    
        
	/** Marshal this object to the given java.io.OutputStream. */
	public void marshal(OutputStream out) throws IOException {
		// The Element tree is built afresh on each call, so edits made since an earlier marshal
		// are included; this overload formats with the _outputter field.
		Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(out, elem, getPublicId(), getSystemId(), _outputter);
		
	}
    /** Marshal this object to the given java.io.OutputStream, using the specified indentation. */
    public void marshal(OutputStream out, String indent) throws IOException {
        // A new Outputter with only the indentation is built here; _outputter is neither used nor
        // changed.
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(out, elem, getPublicId(), getSystemId(), new Outputter(indent));
    }
    /** Marshal this object to the given java.io.OutputStream, using the specified indentation and encoding. */
    public void marshal(OutputStream out, String indent, String encoding) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(out, elem, getPublicId(), getSystemId(), new Outputter(indent, encoding));
	}
	/** Marshal this object to the given java.io.OutputStream, using the specified output options */
   	public void marshal(OutputStream out, String indent, boolean newlines, String encoding, boolean printEncoding, boolean printDeclaration) throws IOException {
		// Every option is given explicitly to a new Outputter, leaving _outputter untouched.
		Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(out, elem, getPublicId(), getSystemId(), 
			new Outputter(indent, newlines, encoding, printEncoding, printDeclaration));
	}
    /** Marshal this object to the given java.io.OutputStream, using the specified outputter */
    public void marshal(OutputStream out, Outputter outputter) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(out, elem, getPublicId(), getSystemId(), outputter);
	}
    /** Marshal this object to the named file. */
    public void marshal(String fileName) throws IOException {
        // The file-name, File and Writer overloads below mirror the stream ones: those without a
        // formatting argument use _outputter, the rest build their own Outputter.
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(fileName, elem, getPublicId(), getSystemId(), _outputter);
	}
    /** Marshal this object to the named file, using the specified indentation. */
    public void marshal(String fileName, String indent) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(fileName, elem, getPublicId(), getSystemId(), new Outputter(indent));
	}
    /** Marshal this object to the named file, using the specified indentation and encoding. */
    public void marshal(String fileName, String indent, String encoding) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(fileName, elem, getPublicId(), getSystemId(), new Outputter(indent, encoding));
	}
	/** Marshal this object to the named file, using the specified output options */
   	public void marshal(String fileName, String indent, boolean newlines, String encoding, boolean printEncoding, boolean printDeclaration) throws IOException {
		Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(fileName, elem, getPublicId(), getSystemId(), 
			new Outputter(indent, newlines, encoding, printEncoding, printDeclaration));
	}
    /** Marshal this object to the named file, using the specified outputter */
    public void marshal(String fileName, Outputter outputter) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(fileName, elem, getPublicId(), getSystemId(), outputter);
	}
    /** Marshal this object to the specified File. */
    public void marshal(File file) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(file, elem, getPublicId(), getSystemId(), _outputter);	
	}
    /** Marshal this object to the specified File, using the specified indentation. */
    public void marshal(File file, String indent) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(file, elem, getPublicId(), getSystemId(), new Outputter(indent));
	}
    /** Marshal this object to the specified File, using the specified indentation and encoding. */
    public void marshal(File file, String indent, String encoding) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(file, elem, getPublicId(), getSystemId(), new Outputter(indent, encoding));
	}
	/** Marshal this object to the specified File, using the specified output options */
   	public void marshal(File file, String indent, boolean newlines, String encoding, boolean printEncoding, boolean printDeclaration) throws IOException {
		Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(file, elem, getPublicId(), getSystemId(), 
			new Outputter(indent, newlines, encoding, printEncoding, printDeclaration));
	}
    /** Marshal this object to the specified File, using the specified outputter */
    public void marshal(File file, Outputter outputter) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(file, elem, getPublicId(), getSystemId(), outputter);
	}
	/** Marshal this object to the given java.io.Writer. */
	public void marshal(Writer writer) throws IOException {
		Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(writer, elem, getPublicId(), getSystemId(), _outputter);
	}
    /** Marshal this object to the given java.io.Writer, using the specified indentation. */
    public void marshal(Writer writer, String indent) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(writer, elem, getPublicId(), getSystemId(), new Outputter(indent));
	}
    /** Marshal this object to the given java.io.Writer, using the specified indentation and encoding. */
    public void marshal(Writer writer, String indent, String encoding) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(writer, elem, getPublicId(), getSystemId(), new Outputter(indent, encoding));
	}
	/** Marshal this object to the given java.io.Writer, using the specified output options */
   	public void marshal(Writer writer, String indent, boolean newlines, String encoding, boolean printEncoding, boolean printDeclaration) throws IOException {
		Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(writer, elem, getPublicId(), getSystemId(), 
			new Outputter(indent, newlines, encoding, printEncoding, printDeclaration));
	}
    /** Marshal this object to the given java.io.Writer, using the specified outputter */
    public void marshal(Writer writer, Outputter outputter) throws IOException {
        Element elem = marshal();
		com.borland.xml.toolkit.XmlUtil.writeDocument(writer, elem, getPublicId(), getSystemId(), outputter);
	}

	/** Unmarshal this object from the given input stream, using the specified sax parser class. */
	static public DBTrans unmarshal(InputStream in, String saxParserClass, boolean validation, EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
		// The parser class, validation flag and SAX handlers go straight to getDocRootElement; the
		// root it returns is then mapped by unmarshal(Element).
		Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(in, saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
		return(unmarshal(elem));
	}
    /**
     * DOM variant; it declares DOMAdapterNotFoundException from getDocRootElement.
     */
    static public DBTrans unmarshal(InputStream in, String domParserClass, boolean validation) throws DOMAdapterNotFoundException {
        Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(in, domParserClass, validation);
        return(unmarshal(elem));
    }
    /** Unmarshal this object from the given input stream. */
    static public DBTrans unmarshal(InputStream in) {
        // Uses getDocRootElement's default parsing; if that yields null, unmarshal(Element)
        // returns null too.
        return(unmarshal(com.borland.xml.toolkit.XmlUtil.getDocRootElement(in)));
    }
    /** Unmarshal this object from the given File, using the specified sax parser class. */
    static public DBTrans unmarshal(File file, String saxParserClass, boolean validation, EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
        Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(file, saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
        return(unmarshal(elem));
    }
    static public DBTrans unmarshal(File file, String domParserClass, boolean validation) throws DOMAdapterNotFoundException {
        Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(file, domParserClass, validation);
        return(unmarshal(elem));
    }
    static public DBTrans unmarshal(File file) {
        return(unmarshal(com.borland.xml.toolkit.XmlUtil.getDocRootElement(file)));
    }
    /** Unmarshal this object from the named file, using the specified sax parser class. */
    static public DBTrans unmarshal(String fileName, String saxParserClass, boolean validation, EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
        Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(fileName, saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
        return(unmarshal(elem));
    }
    static public DBTrans unmarshal(String fileName, String domParserClass, boolean validation) throws DOMAdapterNotFoundException {
        Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(fileName, domParserClass, validation);
        return(unmarshal(elem));
    }
    static public DBTrans unmarshal(String fileName) {
        return(unmarshal(com.borland.xml.toolkit.XmlUtil.getDocRootElement(fileName)));
    }
    /** Unmarshal this object from the given URL, using the specified sax parser class. */
    static public DBTrans unmarshal(URL url, String saxParserClass, boolean validation, EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
        Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(url, saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
        return(unmarshal(elem));
    }
    static public DBTrans unmarshal(URL url, String domParserClass, boolean validation) throws DOMAdapterNotFoundException {
        Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(url, domParserClass, validation);
        return(unmarshal(elem));
    }
    static public DBTrans unmarshal(URL url) {
        return(unmarshal(com.borland.xml.toolkit.XmlUtil.getDocRootElement(url)));
    }
    /** Unmarshal this object from the given Reader, using the specified sax parser class. */
    static public DBTrans unmarshal(Reader reader, String saxParserClass, boolean validation, EntityResolver entityResolver, DTDHandler dtdHandler, ErrorHandler errorHandler) {
        Element elem = com.borland.xml.toolkit.XmlUtil.getDocRootElement(reader, saxParserClass, validation, entityResolver, dtdHandler, errorHandler);
        return(unmarshal(elem));
    }
	/** Unmarshal this object from the given Reader. */
	static public DBTrans unmarshal(Reader reader) {
        return(unmarshal(com.borland.xml.toolkit.XmlUtil.getDocRootElement(reader)));
	}


    /** Specify the outputter used to marshal this object and any required XMLObjects. */
    public void _setOutputter(Outputter outputter) {
        // Stored as given, so later option setters modify this same instance instead of creating
        // another.
        _outputter = outputter;
    }
    /** Return the outputter that will be used to serialize this object and any required XMLObjects. */
    public Outputter _getOutputter() {
        return(_outputter);
    }
    public void _setIndent(String indent) {
        // Creates the Outputter lazily so several option calls accumulate on one instance;
        // _setIndent then _setEncoding leaves both settings on _outputter for the next
        // marshal(OutputStream).
        if (_outputter == null) { _outputter = new Outputter();}
        _outputter.setIndent(indent);
    }
    public void _setIndentSize(int indentSize) {
        // Same lazy creation as _setIndent; an Outputter supplied through _setOutputter is
        // modified rather than replaced.
        if (_outputter == null) { _outputter = new Outputter();}
        _outputter.setIndentSize(indentSize);
    }
    public void _setNewlines(boolean newlines) {
        if (_outputter == null) { _outputter = new Outputter();}
        _outputter.setNewlines(newlines);
    }
    
    public void _setEncoding(String encoding) {
        if (_outputter == null) { _outputter = new Outputter();}
        _outputter.setEncoding(encoding);
    }
    
    public void _setPrintEncoding(boolean printEncoding) {
        if (_outputter == null) { _outputter = new Outputter();}
        _outputter.setPrintEncoding(printEncoding);
    }
    
    public void _setPrintXMLDeclaration(boolean printXMLDeclaration) {
        if (_outputter == null) { _outputter = new Outputter();}
        _outputter.setPrintXMLDeclaration(printXMLDeclaration);
    }
    
	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String string) {
		publicId = string;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String string) {
		systemId = string;
	}


    /**
     * Children are written in a fixed order, the ConnectionLocator first and then the Operations
     * in list order, whatever order they were read in; each is preceded by the comments stored on
     * it.
     */
    public Element marshal() {
        Element elem = new Element(get_TagName());
        if (_objConnectionLocator != null) {
            elem.addComment(_objConnectionLocator._marshalCommentList());
            elem.addContent(_objConnectionLocator.marshal());
        }
        Iterator it = _objOperation.iterator();
        for(int i=0; it.hasNext(); i++) {
            Operation obj = (Operation) it.next();
            // Null slots produce neither an element nor comments.
            if (obj != null) {
                elem.addComment(obj._marshalCommentList());
                elem.addContent(obj.marshal());
            }
        }
        // Comments kept as bottom comments go after all children.
        elem.addComment(_marshalBottomCommentList());
        return(elem);
    }

    /**
     * The root element's own name is not compared with _tagName; only its children are examined.
     */
    static public DBTrans unmarshal(Element elem) {
        if (elem == null)
            return(null);
        DBTrans __objDBTrans = new DBTrans();
        // Holds the comments seen since the last element so they can be attached to the next
        // recognised child; stays null until a comment appears.
        ArrayList __comments = null;
        for(Iterator it = elem.getChildObjects().iterator(); it.hasNext(); ) {
            Object __obj = it.next();
            if (__obj instanceof Comment) {
                // Created lazily with room for two, so a run without comments allocates nothing.
                if (__comments == null) { __comments = new ArrayList(2);}
                __comments.add(__obj);
                continue;
            }
            // Other child objects, such as text, neither attach nor reset the pending comments.
            if (__obj instanceof Element) {
                Element __e = (Element) __obj;
                String __name = __e.getName();
                //  try to unmarshal as ConnectionLocator
                if (__name.equals(ConnectionLocator._tagName)) {
                    // A later ConnectionLocator replaces an earlier one, since
                    // setConnectionLocator overwrites the field.
                    ConnectionLocator __objConnectionLocator = ConnectionLocator.unmarshal(__e);
                    __objDBTrans.setConnectionLocator(__objConnectionLocator);
                    // The pending comments become this child's leading comments; the list is
                    // handed over before the reset below.
                    __objConnectionLocator._unmarshalCommentList(__comments);
                }
                //  try to unmarshal as Operation
                if (__name.equals(Operation._tagName)) {
                    Operation __objOperation = Operation.unmarshal(__e);
                    // Operations are appended in document order and parented by addOperation.
                    __objDBTrans.addOperation(__objOperation);
                    __objOperation._unmarshalCommentList(__comments);
                }
                // Reset after every element, recognised or not, so comments before an unknown
                // element are dropped; children comment A, ConnectionLocator, comment B, comment
                // C, Operation, comment D give A to the locator and B and C to the operation.
                __comments = null;
            }
        }
        // Comments after the last element, like D in that example, become bottom comments;
        // __comments may be null here.
        __objDBTrans._unmarshalBottomCommentList(__comments);
        return(__objDBTrans);
    }

    /**
     * Collects all errors into one list, or with firstError set returns as soon as the list is
     * non-empty.
     */
    public ErrorList validate(boolean firstError) {
        ErrorList errors = new ErrorList();
        //  Check ConnectionLocator
        if (_objConnectionLocator != null)
            errors.add(_objConnectionLocator.validate(firstError));
        else {
            // A missing ConnectionLocator is itself an error, recorded against the
            // ConnectionLocator class.
            errors.add(new ElementError(this, ConnectionLocator.class));
        }
        // With firstError, no Operation checks run once a locator error is recorded.
        if (firstError && errors.size() > 0)
            return(errors);
        //  Check Operation
        if (_objOperation.size() != 0) {
            Iterator it = _objOperation.iterator();
            for(int i=0; it.hasNext(); i++) {
                Operation obj = (Operation) it.next();
                // Null entries are skipped, so a list holding only nulls passes the emptiness
                // check yet validates nothing.
                if (obj != null) {
                    errors.add(obj.validate(firstError));
                    if (firstError && errors.size() > 0)
                        return(errors);
                }
            }
        } else {
            // An empty operation list is recorded as an error against the Operation class.
            errors.add(new ElementError(this, Operation.class));
            if (firstError) { return(errors);}
        }
        // Null means no errors, so callers must test for null rather than for an empty list.
        return(errors.size() == 0 ? null : errors);
    }

    public List _getChildren() {
        List children = new ArrayList();
        if (_objConnectionLocator != null)
            children.add(_objConnectionLocator);
        // The operation list is added as one entry, not element by element, and only when
        // non-empty; a locator plus three operations gives a two-entry result.
        if ( _objOperation != null && _objOperation.size() > 0)
            children.add(_objOperation);
        return(children);
    }

    /**
     * Returns the static _tagName, so any change to that field shows here and in marshal.
     */
    public String get_TagName() {
        return(_tagName);
    }


}
