/*
 * Models a Param element describing one value bound into a prepared statement: an isNull flag and
 * a required type as XML attributes, plus optional Index and ObjectData text children. The setters
 * attach each child to this object as its parent, and the text setters create the child on demand
 * and remove it on null. marshal writes both attributes and then Index before ObjectData, and
 * unmarshal reads them back from an element. validate treats Index as required and ObjectData as
 * optional.
 */
package net.symevan.j2ee.jdbc.dbdata;

import com.borland.xml.toolkit.XmlObject;

/**
 * A parameter of a prepared sql statement
 */
public class Param extends XmlObject {

    public static String _tagName = "Param";

    /**
     * Declared as IMPLIED with the values TRUE or FALSE, so the attribute may be left out of the
     * element.
     */
    public com.borland.xml.toolkit.Attribute isNull =
            new com.borland.xml.toolkit.Attribute("isNull", "(TRUE | FALSE)", "IMPLIED", "");

    /**
     * Data type of the object
     */
    public com.borland.xml.toolkit.Attribute type =
            new com.borland.xml.toolkit.Attribute("type", "(INTEGER | FLOAT | VARCHAR | DATE | TIMESTAMP | BLOB | CLOB | TIME)", "REQUIRED", "");

    /**
     * Position of the parameter within the statement, held as text. validate reports an error when
     * it is missing.
     */
    protected Index _objIndex;

    /**
     * Value of the parameter, held as text. validate does not require it.
     */
    protected ObjectData _objObjectData;


    /**
     * getter for [isNull]
     */
    public String getIsNull() {
        return this.isNull.getValue();
    }

    /**
     * setter for [isNull]
     */
    public void setIsNull( String value_ ) {
        this.isNull.setValue( value_ );
    }

    /**
     * Data type of the object (see ParamTypes)
     */
    public String getType() {
        // Meant to be one of the ParamTypes names. For example, VARCHAR is turned into
        // java.sql.Types.VARCHAR by ParamTypes.getSqlType.
        return this.type.getValue();
    }

    /**
     * setter for [type]
     */
    public void setType( String value_ ) {
        this.type.setValue( value_ );
    }

    /**
     * @return the text of the Index
     */
    public String getIndexText() {
        return _objIndex == null ? null : _objIndex.getText();
    }

    /**
     * @param txt the new text of the Index
     */
    public void setIndexText( String txt ) {
        // A null text removes the Index child entirely, which then makes validate report a missing
        // Index.
        if( txt == null ) {
            _objIndex = null;
            return;
        }
        // Creates the Index on first use and reuses the same object for later text changes.
        if( _objIndex == null ) {
            _objIndex = new Index();
        }
        _objIndex.setText( txt );
        _objIndex._setParent( this );
    }

    /**
     * The index of the parameter in the preparedsql
     * @return the _objIndex
     */
    public Index getIndex() {
        return _objIndex;
    }

    /**
     * @param obj the _objIndex to set
     */
    public void setIndex( Index obj ) {
        _objIndex = obj;
        if( obj == null ) return;
        obj._setParent( this );
    }

    /**
     * @return the text of the ObjectData
     */
    public String getObjectDataText() {
        return _objObjectData == null ? null : _objObjectData.getText();
    }

    /**
     * @param txt the new text of the ObjectData
     */
    public void setObjectDataText( String txt ) {
        // A null text drops the ObjectData child. Because it is optional, validate does not
        // complain.
        if( txt == null ) {
            _objObjectData = null;
            return;
        }
        if( _objObjectData == null ) {
            _objObjectData = new ObjectData();
        }
        _objObjectData.setText( txt );
        _objObjectData._setParent( this );
    }

    /**
     * @return the _objObjectData
     */
    public ObjectData getObjectData() {
        return _objObjectData;
    }

    /**
     * @param obj the _objObjectData to set
     */
    public void setObjectData( ObjectData obj ) {
        _objObjectData = obj;
        if( obj == null ) return;
        obj._setParent( this );
    }

    public com.borland.xml.toolkit.Element marshal() {
        com.borland.xml.toolkit.Element es = new com.borland.xml.toolkit.Element(get_TagName());
        // Attributes are added before any child content, isNull first and then type.
        es.addAttribute(isNull.marshal());
        es.addAttribute(type.marshal());

        // Index is written before ObjectData, and each is preceded by the comments that were read
        // in front of it.
        if( _objIndex != null ) {
            es.addComment( _objIndex._marshalCommentList() );
            es.addContent( _objIndex.marshal() );
        }
        if( _objObjectData != null ) {
            es.addComment( _objObjectData._marshalCommentList() );
            es.addContent( _objObjectData.marshal() );
        }

        es.addComment(_marshalBottomCommentList());

        return es;
    }

    public static Param unmarshal(com.borland.xml.toolkit.Element er) {
        if( er == null ) {
            return null;
        }
        Param eo = new Param();
        if( eo != null ) {
            // Both attributes are read from the element before its children are scanned.
            eo.isNull.setValue(er.getAttribute("isNull"));
            eo.type.setValue(er.getAttribute("type"));
        }
        java.util.ArrayList bufferComments = null;
        java.util.Iterator it = er.getChildObjects().iterator();

        // Each comment is buffered until the next element and then handed to the Index or
        // ObjectData built from that element.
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

                if (tagName.equals(Index._tagName)) {
                    final Index obj = Index.unmarshal(node);
                    // A repeated Index element replaces the earlier one through the setter, so the
                    // last occurrence wins.
                    eo.setIndex(obj);
                    obj._unmarshalCommentList(bufferComments);
                }

                if (tagName.equals(ObjectData._tagName)) {
                    final ObjectData obj = ObjectData.unmarshal(node);
                    eo.setObjectData(obj);
                    obj._unmarshalCommentList(bufferComments);
                }

                // The reset happens for every element, so comments in front of an unknown tag are
                // discarded.
                bufferComments = null;
            }
        }
       // Comments after the last element become the bottom comments of this Param.
       eo._unmarshalBottomCommentList(bufferComments);
       return eo;
    }

    public com.borland.xml.toolkit.ErrorList validate( boolean stopAtFirst ) {
        com.borland.xml.toolkit.ErrorList ver = new com.borland.xml.toolkit.ErrorList();
        // Index is mandatory, and a missing one adds an ElementError naming Index.class.
        if( _objIndex != null ) {
            ver.add(_objIndex.validate(stopAtFirst));
        } else {
            ver.add(new com.borland.xml.toolkit.ElementError(this, Index.class));
        }
        // With stopAtFirst, a missing or invalid Index ends validation before ObjectData is
        // checked.
        if( stopAtFirst && ver.size() > 0 ) return ver;
        if( _objObjectData != null ) {
            ver.add(_objObjectData.validate(stopAtFirst));
            if( stopAtFirst && ver.size() > 0 ) return ver;
        }
        // Returns null, not an empty list, when no errors were collected.
        return ver.size() == 0 ? null : ver;
    }

    /**
     * Lists the children in the same order that marshal writes them.
     */
    public java.util.List _getChildren() {
        java.util.List orderedObjects = new java.util.ArrayList();
        if( _objIndex != null ) {
            orderedObjects.add(_objIndex);
        }
        if( _objObjectData != null ) {
            orderedObjects.add(_objObjectData);
        }
        return orderedObjects;
    }

    public String get_TagName() {
        return _tagName;
    }
}
