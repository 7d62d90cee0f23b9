/*
 * Models a PreparedSql element that pairs SQL text, held in a ParamedSql child, with an optional
 * Params list of Param values. The setters attach each child to this object as its parent and
 * accept null to remove it. marshal writes ParamedSql before Params with their leading comments,
 * and unmarshal rebuilds both from child elements through the setters. validate requires the SQL
 * text and checks Params only when it is present.
 */
package net.symevan.j2ee.jdbc.dbdata;

import com.borland.xml.toolkit.XmlObject;

/**
 * An sql statement with parameters
 */
public class PreparedSql extends XmlObject {

    public static String _tagName = "PreparedSql";

    /**
     * Statement text, which validate requires.
     */
    protected ParamedSql _objParamedSql;

    /**
     * Optional list of parameters. When it is set, Params.validate reports an empty list as an
     * error.
     */
    protected Params _objParams;


    /**
     * @return the text of the ParamedSql
     */
    public String getParamedSqlText() {
        return _objParamedSql == null ? null : _objParamedSql.getText();
    }

    /**
     * @param txt the new text of the ParamedSql
     */
    public void setParamedSqlText( String txt ) {
        // Null removes the ParamedSql child, which makes validate report it as missing.
        if( txt == null ) {
            _objParamedSql = null;
            return;
        }
        // Reuses an existing ParamedSql object and changes only its text.
        if( _objParamedSql == null ) {
            _objParamedSql = new ParamedSql();
        }
        _objParamedSql.setText( txt );
        _objParamedSql._setParent( this );
    }

    /**
     * @return the _objParamedSql
     */
    public ParamedSql getParamedSql() {
        return _objParamedSql;
    }

    /**
     * @param obj the _objParamedSql to set
     */
    public void setParamedSql( ParamedSql obj ) {
        _objParamedSql = obj;
        if( obj == null ) return;
        obj._setParent( this );
    }

    /**
     * @return the _objParams
     */
    public Params getParams() {
        return _objParams;
    }

    /**
     * @param obj the _objParams to set
     */
    public void setParams( Params obj ) {
        _objParams = obj;
        if( obj == null ) return;
        obj._setParent( this );
    }

    public com.borland.xml.toolkit.Element marshal() {
        com.borland.xml.toolkit.Element es = new com.borland.xml.toolkit.Element(get_TagName());

        // ParamedSql is written before Params, and each is preceded by the comments read in front
        // of it.
        if( _objParamedSql != null ) {
            es.addComment( _objParamedSql._marshalCommentList() );
            es.addContent( _objParamedSql.marshal() );
        }
        if( _objParams != null ) {
            es.addComment( _objParams._marshalCommentList() );
            es.addContent( _objParams.marshal() );
        }

        es.addComment(_marshalBottomCommentList());

        return es;
    }

    public static PreparedSql unmarshal(com.borland.xml.toolkit.Element er) {
        if( er == null ) {
            return null;
        }
        PreparedSql eo = new PreparedSql();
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

                // Comments seen before this element go to the child built from it. If ParamedSql
                // appears twice, the later one replaces the first through the setter.
                if (tagName.equals(ParamedSql._tagName)) {
                    final ParamedSql obj = ParamedSql.unmarshal(node);
                    eo.setParamedSql(obj);
                    obj._unmarshalCommentList(bufferComments);
                }

                if (tagName.equals(Params._tagName)) {
                    final Params obj = Params.unmarshal(node);
                    eo.setParams(obj);
                    obj._unmarshalCommentList(bufferComments);
                }

                // The buffer is reset after every element, so comments in front of an unrecognised
                // tag are dropped.
                bufferComments = null;
            }
        }
       // Comments after the last element become the bottom comments of this object.
       eo._unmarshalBottomCommentList(bufferComments);
       return eo;
    }

    public com.borland.xml.toolkit.ErrorList validate( boolean stopAtFirst ) {
        com.borland.xml.toolkit.ErrorList ver = new com.borland.xml.toolkit.ErrorList();
        // ParamedSql is mandatory, and its absence adds an ElementError naming ParamedSql.class.
        if( _objParamedSql != null ) {
            ver.add(_objParamedSql.validate(stopAtFirst));
        } else {
            ver.add(new com.borland.xml.toolkit.ElementError(this, ParamedSql.class));
        }
        // With stopAtFirst, an error found here returns before Params is examined.
        if( stopAtFirst && ver.size() > 0 ) return ver;
        // Params is validated only when present, so an absent list passes while a present but
        // empty one fails.
        if( _objParams != null ) {
            ver.add(_objParams.validate(stopAtFirst));
            if( stopAtFirst && ver.size() > 0 ) return ver;
        }
        // Returns null, not an empty list, when there are no errors.
        return ver.size() == 0 ? null : ver;
    }

    public java.util.List _getChildren() {
        java.util.List orderedObjects = new java.util.ArrayList();
        if( _objParamedSql != null ) {
            orderedObjects.add(_objParamedSql);
        }
        if( _objParams != null ) {
            orderedObjects.add(_objParams);
        }
        return orderedObjects;
    }

    public String get_TagName() {
        return _tagName;
    }
}
