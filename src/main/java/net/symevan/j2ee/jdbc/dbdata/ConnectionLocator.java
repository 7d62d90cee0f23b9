/*
 * Holds the text of one ConnectionLocator XML element for DBTrans; _tagName is the name
 * get_TagName reports and the name DBTrans.unmarshal matches children against.
 */
package net.symevan.j2ee.jdbc.dbdata;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class ConnectionLocator extends TextElement {
    static public String _tagName = "ConnectionLocator";

    public ConnectionLocator() {
        super();
    }

    public ConnectionLocator(String text) {
        super(text);
    }

    /**
     * Passes a new instance to TextElement.unmarshal and casts the result back.
     */
    static public ConnectionLocator unmarshal(Element elem) {
        return (ConnectionLocator) TextElement.unmarshal(elem,
                         new ConnectionLocator());
    }

    public String get_TagName() {
        return(_tagName);
    }


}
