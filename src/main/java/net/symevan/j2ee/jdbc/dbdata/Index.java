/*
 * Holds the text of one Index XML element; unmarshal passes a new instance to
 * TextElement.unmarshal and casts the result, and get_TagName returns _tagName.
 */
package net.symevan.j2ee.jdbc.dbdata;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class Index extends TextElement {
    static public String _tagName = "Index";

    public Index() {
        super();
    }

    public Index(String text) {
        super(text);
    }

    static public Index unmarshal(Element elem) {
        return (Index) TextElement.unmarshal(elem, new Index());
    }

    public String get_TagName() {
        return(_tagName);
    }


}
