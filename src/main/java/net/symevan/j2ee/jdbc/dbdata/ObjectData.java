/*
 * Holds the text of one ObjectData XML element; unmarshal passes a new instance to
 * TextElement.unmarshal and casts the result back, and get_TagName returns _tagName.
 */
package net.symevan.j2ee.jdbc.dbdata;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class ObjectData extends TextElement {
    static public String _tagName = "ObjectData";

    public ObjectData() {
        super();
    }

    public ObjectData(String text) {
        super(text);
    }

    static public ObjectData unmarshal(Element elem) {
        return (ObjectData) TextElement.unmarshal(elem, new ObjectData());
    }

    public String get_TagName() {
        return(_tagName);
    }


}
