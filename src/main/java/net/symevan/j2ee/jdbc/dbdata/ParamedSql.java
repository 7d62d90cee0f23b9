/*
 * Text-only XML element that holds the SQL of a PreparedSql, while the parameter values are
 * supplied separately by the sibling Params element.
 */
package net.symevan.j2ee.jdbc.dbdata;

/**
 * Paramed Sql for the Database Operations xml
 */
public class ParamedSql extends com.borland.xml.toolkit.TextElement {
     public static String _tagName = "ParamedSql";

    public ParamedSql() {
    }

    public ParamedSql(String text) {
        super(text);
    }

    public static ParamedSql unmarshal(com.borland.xml.toolkit.Element obj) {
        return (ParamedSql) com.borland.xml.toolkit.TextElement.unmarshal(obj, new ParamedSql());
    }

    public String get_TagName() {
        return _tagName;
    }
}
