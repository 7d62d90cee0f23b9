/*
 * Text-only XML element holding a complete SQL statement with no parameters, which Operation uses
 * as the alternative to PreparedSql.
 */
package net.symevan.j2ee.jdbc.dbdata;

/**
 * Complete Sql statement
 *
 */
public class Sql extends com.borland.xml.toolkit.TextElement {
     public static String _tagName = "Sql";

    public Sql() {
    }

    public Sql(String text) {
        super(text);
    }

    public static Sql unmarshal(com.borland.xml.toolkit.Element obj) {
        return (Sql) com.borland.xml.toolkit.TextElement.unmarshal(obj, new Sql());
    }

    public String get_TagName() {
        return _tagName;
    }
}
