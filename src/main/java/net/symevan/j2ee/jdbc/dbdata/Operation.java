/*
 * Models an Operation XML element that carries one SQL statement, either as a plain Sql text child
 * or as a PreparedSql child with parameters. The setters keep the two exclusive: giving either one
 * a non-null value drops the other, and each child gets this object as its parent. marshal writes
 * whichever child is present with its leading comments, and unmarshal rebuilds children through
 * the same setters. validate reports a structural error only when neither child is set.
 */
package net.symevan.j2ee.jdbc.dbdata;

import com.borland.xml.toolkit.XmlObject;

/**
 * Holds either a plain Sql or a PreparedSql; setting one clears the other.
 */
public class Operation extends XmlObject {

    /**
     * Element name that marshal writes through get_TagName. It is a non-final static, so changing
     * it affects every instance.
     */
    public static String _tagName = "Operation";

    protected Sql _objSql;

    protected PreparedSql _objPreparedSql;

    /**
     * @return the text of the Sql
     */
    public String getSqlText() {
        return _objSql == null ? null : _objSql.getText();
    }

    /**
     * @param txt the new text of the Sql
     */
    public void setSqlText( String txt ) {
        // A null text removes only the Sql child and leaves any PreparedSql in place, while a
        // non-null text replaces the PreparedSql.
        if( txt == null ) {
            _objSql = null;
            return;
        }
        // Keeps the existing Sql object and changes only its text, so later calls reuse the same
        // node.
        if( _objSql == null ) {
            _objSql = new Sql();
        }
        _objSql.setText( txt );
        _objSql._setParent( this );
        // Clearing the prepared form keeps the one-of rule, so after this call getPreparedSql
        // returns null.
        _objPreparedSql = null;
    }

    /**
     * The plain sql statement
     * @return the _objSql
     */
    public Sql getSql() {
        return _objSql;
    }

    /**
     * @param obj the _objSql to set
     */
    public void setSql( Sql obj ) {
        _objSql = obj;
        // Passing null clears only the Sql and leaves any PreparedSql as it was.
        if( obj == null ) return;
        obj._setParent( this );
        _objPreparedSql = null;
    }

    /**
     * @return the _objPreparedSql
     */
    public PreparedSql getPreparedSql() {
        return _objPreparedSql;
    }

    /**
     * @param obj the _objPreparedSql to set
     */
    public void setPreparedSql( PreparedSql obj ) {
        _objPreparedSql = obj;
        if( obj == null ) return;
        obj._setParent( this );
        _objSql = null;
    }

    public com.borland.xml.toolkit.Element marshal() {
        com.borland.xml.toolkit.Element es = new com.borland.xml.toolkit.Element(get_TagName());

        // When the object was filled through the setters, at most one of these branches has
        // anything to write, because each setter clears the other field. Comments recorded in
        // front of a child are written ahead of it.
        if( _objSql != null ) {
            es.addComment( _objSql._marshalCommentList() );
            es.addContent( _objSql.marshal() );
        }
        if( _objPreparedSql != null ) {
            es.addComment( _objPreparedSql._marshalCommentList() );
            es.addContent( _objPreparedSql.marshal() );
        }

        // Comments that followed the last child element are appended after all content.
        es.addComment(_marshalBottomCommentList());

        return es;
    }

    public static Operation unmarshal(com.borland.xml.toolkit.Element er) {
        if( er == null ) {
            return null;
        }
        Operation eo = new Operation();
        // Comments are buffered until the next element so they can be attached to the child they
        // precede. The buffer is reset after every element, so comments in front of an
        // unrecognised tag are dropped.
        java.util.ArrayList bufferComments = null;
        java.util.Iterator it = er.getChildObjects().iterator();

        while( it.hasNext() ) {
            Object nodeOrComment = it.next();
            if( nodeOrComment instanceof com.borland.xml.toolkit.Comment ) {
                if( bufferComments == null ) {
                    bufferComments = new java.util.ArrayList(2);
                }
                bufferComments.add(nodeOrComment);
            }
            else if( nodeOrComment instanceof com.borland.xml.toolkit.Element ) {
                final com.borland.xml.toolkit.Element node = (com.borland.xml.toolkit.Element) nodeOrComment;
                String tagName = node.getName();

                if (tagName.equals(Sql._tagName)) {
                    final Sql obj = Sql.unmarshal(node);
                    // Going through the setter means a later sibling of the other kind replaces
                    // this one. For children Sql then PreparedSql, only the PreparedSql remains,
                    // and the reverse order keeps only the Sql.
                    eo.setSql(obj);
                    obj._unmarshalCommentList(bufferComments);
                }

                if (tagName.equals(PreparedSql._tagName)) {
                    final PreparedSql obj = PreparedSql.unmarshal(node);
                    eo.setPreparedSql(obj);
                    obj._unmarshalCommentList(bufferComments);
                }

                bufferComments = null;
            }
        }
       // Comments left over after the last element become this object's bottom comments, or null
       // when there were none.
       eo._unmarshalBottomCommentList(bufferComments);
       return eo;
    }

    public com.borland.xml.toolkit.ErrorList validate( boolean stopAtFirst ) {
        com.borland.xml.toolkit.ErrorList ver = new com.borland.xml.toolkit.ErrorList();
        if( _objSql != null ) {
            if( _objSql != null ) {
                ver.add(_objSql.validate(stopAtFirst));
            } else {
                ver.add(new com.borland.xml.toolkit.ElementError(this, Sql.class));
            }
            if( stopAtFirst && ver.size() > 0 ) return ver;
        }
        if( _objPreparedSql != null ) {
            if( _objPreparedSql != null ) {
                ver.add(_objPreparedSql.validate(stopAtFirst));
            } else {
                ver.add(new com.borland.xml.toolkit.ElementError(this, PreparedSql.class));
            }
            if( stopAtFirst && ver.size() > 0 ) return ver;
        }
        // An OrErrorList groups the two alternatives, so the report says that either an Sql or a
        // PreparedSql is required.
        if( _objSql == null && _objPreparedSql == null ) {
            // There should be at least one of Sql or PreparedSql
            com.borland.xml.toolkit.OrErrorList orList = new com.borland.xml.toolkit.OrErrorList();
            orList.add(new com.borland.xml.toolkit.ElementError(this, Sql.class));
            orList.add(new com.borland.xml.toolkit.ElementError(this, PreparedSql.class));
            ver.add(orList);
            if( stopAtFirst && ver.size() > 0 ) return ver;
        }
        // Returns null rather than an empty list when nothing was collected, so callers test for
        // null.
        return ver.size() == 0 ? null : ver;
    }

    /**
     * Lists the children in the same order that marshal writes them.
     */
    public java.util.List _getChildren() {
        java.util.List orderedObjects = new java.util.ArrayList();
        if( _objSql != null ) {
            orderedObjects.add(_objSql);
        }
        if( _objPreparedSql != null ) {
            orderedObjects.add(_objPreparedSql);
        }
        return orderedObjects;
    }

    public String get_TagName() {
        return _tagName;
    }
}
