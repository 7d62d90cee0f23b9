/*
 * Wraps one ColInfo column and derives form and display properties from it on every getter call,
 * storing only the column and its index. The column's cnname is read as a label followed by
 * optional "##"-separated flags: the first segment is the label, and later segments are lowercased
 * and scanned for substrings such as none, select, hidden, header and foot. Type names come from
 * TypeMapping and Java-style names from StringUtil, so each getter's result follows whatever
 * column is currently set.
 */
package net.symevan.common.dbutil;

import java.io.Serializable;

public class DAOColProxy implements Serializable {
    private ColInfo dbcol;
    /**
     * Position assigned by the creator; DAOTableProxy passes the column's place in the table's
     * column list, or the key's place in the primary-key name list for key columns.
     */
    private Integer index;


    public String getDataType(){
        return Integer.toString(dbcol.getDataType());
    }
    DAOColProxy(ColInfo col, Integer index) {
        this.index = index;
        this.dbcol = col;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Newlines are removed before splitting, so a label written across lines comes back as one
     * line; for example "Status##select_st" returns "Status".
     */
    public String getCnname() {
        String cnname = this.dbcol.getCnname().replaceAll("\n", "");
        String[] array = cnname.split("##");

        // Guards the case where split returns no segments, in which case the whole stripped cnname
        // is returned unchanged.
        if (array.length > 0) {
            cnname = array[0];
        }

        return cnname;
    }

    public String getFieldtype() {
        return TypeMapping.getMappedType(this.dbcol);
    }

    /**
     * Starts from the TypeMapping type, then lets each flag segment override it in order, so the
     * last matching segment wins.
     */
    public String getExttype() {
        String cnname = this.dbcol.getCnname().replaceAll("\n", "");
        String extType = TypeMapping.getExttype(this.dbcol);

        String[] array = cnname.split("##");
        if (array.length > 1) {
            for (int i = 1; i < array.length; i++) {
                String comboBoxConfig = array[i].toLowerCase();

                // Within one segment "none" is tested before "select" and "select" before
                // "hidden", so "select_none" yields None.
                if (comboBoxConfig.contains("none")) {
                    extType = "None";
                } else if (comboBoxConfig.contains("select")) {
                    extType = "ComboBox";
                } else if (comboBoxConfig.contains("hidden")) {
                    extType = "Hidden";
                }
            }
        }
        
        // Applied after the flags, so any column longer than 100 becomes TextArea even when
        // flagged hidden; a length of 200 with "##hidden" gives TextArea.
        if (dbcol.getLength()>100)
            extType="TextArea";

        return extType;
    }

    /**
     * True when any segment after the label contains "header" in any letter case; a cnname without
     * "##" is never a header.
     */
    public boolean isHeader() {
        String cnname = this.dbcol.getCnname().replaceAll("\n", "");
        TypeMapping.getExttype(this.dbcol);

        String[] array = cnname.split("##");
        boolean isHeader=false;
        if (array.length > 1) {
            for (int i = 1; i < array.length; i++) {
                String comboBoxConfig = array[i].toLowerCase();

                if (comboBoxConfig.contains("header")) {
                    isHeader = true;
                }
            }
            return isHeader;
        } else {
           return isHeader;
        }

    }

    /**
     * Works like isHeader but looks for "foot", which also matches a flag such as "footer".
     */
    public boolean isFoot() {
        String cnname = this.dbcol.getCnname().replaceAll("\n", "");
        TypeMapping.getExttype(this.dbcol);

        String[] array = cnname.split("##");
        boolean foot=false;
        if (array.length > 1) {
            for (int i = 1; i < array.length; i++) {
                String comboBoxConfig = array[i].toLowerCase();

                if (comboBoxConfig.contains("foot")) {
                    foot = true;
                }
            }
            return foot;
        } else {
           return foot;
        }

    }




    /**
     * Returns "remote" when any flag segment contains "select", otherwise "local", matching the
     * cases where getExttype chooses ComboBox unless a later flag overrides it.
     */
    public String getModel() {
        String cnname = this.dbcol.getCnname().replaceAll("\n", "");
        String model = "local";

        String[] array = cnname.split("##");
        if (array.length > 1) {
            for (int i = 1; i < array.length; i++) {
                String comboBoxConfig = array[i].toLowerCase();

                if (comboBoxConfig.contains("select")) {
                    model = "remote";
                }
            }
        }

        return model;
    }

    /**
     * Takes the text after the first "_" in a select flag, or after the first "=" when there is no
     * "_"; "Status##select_st" gives "st", and the value is lowercase because the segment was
     * lowercased. Returns "" when no select flag carries a code.
     */
    public String getCommoncode() {
        String commonCode = "";
        String cnname = this.dbcol.getCnname().replaceAll("\n", "");

        String[] array = cnname.split("##");
        if (array.length > 1) {
            for (int i = 1; i < array.length; i++) {
                String comboBoxConfig = array[i].toLowerCase();

                if (comboBoxConfig.contains("select")) {
                    if (comboBoxConfig.contains("_")) {
                        String[] comboBoxArray = comboBoxConfig.split("_");
                        commonCode = comboBoxArray[1];
                    } else if (comboBoxConfig.contains("=")) {
                        String[] comboBoxArray = comboBoxConfig.split("=");
                        commonCode = comboBoxArray[1];

                    }
                }
            }
        }

        return commonCode;
    }

    public String getSimpleType() {
        return TypeMapping.getSimpleType(this.dbcol);
    }

    public String getDbUpName() {
        return dbcol.getName().toUpperCase();
    }

    public String getLength() {
        return Integer.toString(dbcol.getLength());
    }

    /**
     * Differs from getClassName only in the boolean passed to StringUtil.formatJavaName on the
     * lowercased column name.
     */
    public String getFieldName() {
        return StringUtil.formatJavaName((this.dbcol.getName().toLowerCase()), false);
    }

    public String getClassName() {
        return StringUtil.formatJavaName((this.dbcol.getName().toLowerCase()), true);
    }

    public ColInfo getDbcol() {
        return dbcol;
    }

    public void setDbcol(ColInfo dbcol) {
        this.dbcol = dbcol;
    }
}
