package net.symevan.j2ee.jdbc.dbdata;

import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;

/**
 * The ordered list of Param children of a PreparedSql. validate requires at least one.
 */
public class Params extends XmlObject {

    public static String _tagName = "Params";

    /**
     * Entries may be null only through setParam(Param[]) or addParam(Collection). marshal and
     * validate skip null entries and cast every other entry to Param.
     */
    protected ArrayList _objParam = new ArrayList();


    /**
     * Accessor to the arraylist [Param]
     */
    public Param[] getParam() {
        return((Param[])_objParam.toArray(new Param[0]));
    }

    /**
     * convenience method for replacing the array list with an array of [Param] objects
     */
    public void setParam(Param[] objArray) {
        // A null or empty array clears the current list in place. Otherwise the list is replaced
        // by a copy, so later changes to the array do not reach it.
        if(objArray==null || objArray.length==0) {
            _objParam.clear();
            return;
        }
        _objParam=new ArrayList(java.util.Arrays.asList(objArray));
        for(int i=0; i<objArray.length; i++) {
            if(objArray[i]!=null) objArray[i]._setParent(this);
        }
    }
    /**
     * convenience method for accessing one [Param] object within the arraylist
     */
    public Param getParam(int index) {
        return((Param)_objParam.get(index));
    }

    /**
     * convenience method for setting one [Param] object within the arraylist
     */
    public void setParam(int index, Param obj) {
        // Passing null removes the entry at index, so later params shift down by one instead of a
        // null being stored.
        if(obj==null) removeParam(index);
        else {
            _objParam.set(index, obj);
            obj._setParent(this);
        }
    }

    /**
     * Accessor to the count of [Param]
     */
    public int getParamCount() {
        return(_objParam.size());
    }

    /**
     * @return true if the array of [Param] is empty
     */
    public boolean isNoParam() {
        if(_objParam.size()==0) return(true);
        return(false);
    }


    /**
     * returns an immutable list view of all of the Param objects in this collection.
     */
    public java.util.List getParamList() {
        // The view follows later adds and removes. setParam(Param[]) with a non-empty array swaps
        // in a new list, so earlier views keep showing the old one.
        return (java.util.Collections.unmodifiableList(_objParam));
    }

    /**
     * convenience method for adding a single [Param] object to the arraylist
     */
    public boolean addParam(Param obj) {
        // A null is refused: it returns false and leaves the list unchanged.
        if( obj == null ) return(false);
        obj._setParent(this);
        return(_objParam.add(obj));
    }

    /**
     * convenience method for adding a collection of [Param] objects to the arraylist
     */
    public boolean addParam(java.util.Collection coParam) {
        if(coParam == null) return(false);
        for(java.util.Iterator iter=coParam.iterator(); iter.hasNext(); ) {
            Object obj = iter.next();
            // Only XmlObject entries get their parent set. Every entry is still added, whatever
            // its type.
            if(obj != null && obj instanceof XmlObject) {
                ((XmlObject)obj)._setParent(this);
            }
        }
        return(_objParam.addAll(coParam));
    }

    /**
     * convenience method for removing a single [Param] object from the arraylist
     */
    public Param removeParam(int index) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException.
        return((Param)_objParam.remove(index));
    }

    /**
     * convenience method for removing a single [Param] object from the arraylist
     */
    public boolean removeParam(Param obj) {
        // Removes only the first entry equal to obj.
        return(_objParam.remove(obj));
    }

    public void clearParamList() {
        _objParam.clear();
    }

    public com.borland.xml.toolkit.Element marshal() {
        com.borland.xml.toolkit.Element e = new com.borland.xml.toolkit.Element(get_TagName());

        for(java.util.Iterator it=_objParam.iterator(); it.hasNext(); ) {
            Param obj = (Param)(it.next());
            if(obj != null) {
                e.addComment(obj._marshalCommentList());
                e.addContent(obj.marshal());
            }
        }

        e.addComment(_marshalBottomCommentList());

        return(e);
    }

    public static Params unmarshal(com.borland.xml.toolkit.Element er) {
        if(er==null) return(null);

        Params eo = new Params();
        java.util.ArrayList bufferComments=null;
        java.util.Iterator it=er.getChildObjects().iterator();

        while(it.hasNext()) {
            Object nodeOrComment=it.next();
            if(nodeOrComment instanceof com.borland.xml.toolkit.Comment) {
                if(bufferComments==null) bufferComments=new java.util.ArrayList(2);
                bufferComments.add(nodeOrComment);
            }
            else if(nodeOrComment instanceof com.borland.xml.toolkit.Element) {
                final com.borland.xml.toolkit.Element node = (com.borland.xml.toolkit.Element)nodeOrComment;
                String tagName=node.getName();

                if(tagName.equals(Param._tagName)) {
                    final Param obj = Param.unmarshal(node);
                     eo.addParam(obj);
                    obj._unmarshalCommentList(bufferComments);
                }

                bufferComments=null;
            }
        }

       eo._unmarshalBottomCommentList(bufferComments);
       return(eo);
    }

    /**
     * An empty list gives an ElementError for Param. Null entries are skipped.
     */
    public com.borland.xml.toolkit.ErrorList validate( boolean stopAtFirst ) {
        com.borland.xml.toolkit.ErrorList ver = new com.borland.xml.toolkit.ErrorList();


        {
            if(_objParam.size() != 0) {
                for(java.util.Iterator it=_objParam.iterator(); it.hasNext(); ) {
                    Object obj=it.next();
                    if(obj != null) {
                        ver.add(((Param)obj).validate(stopAtFirst));
                        if(stopAtFirst && ver.size() > 0) return(ver);
                    }
                }
            }
            else {
                ver.add(new com.borland.xml.toolkit.ElementError(this, Param.class));
                if (stopAtFirst) return(ver);
            }
        }

        return(ver.size()==0 ? null : ver);
    }

    public java.util.List _getChildren() {
        java.util.List orderedObjects = new java.util.ArrayList();
        // The whole list is added as a single child, not one child per Param.
        if(_objParam != null && _objParam.size() > 0) orderedObjects.add(_objParam);
        return(orderedObjects);
    }

    public String get_TagName() {
        return(_tagName);
    }
}
