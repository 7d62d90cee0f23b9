/*
 * Wraps a TableInfo and exposes its columns as DAOColProxy objects, built once in the constructor
 * in table order with each column's position as its index. Primary-key columns are built lazily on
 * the first getPkCols call and cached. Header and footer column lists are not derived here; they
 * stay null until their setters are called. The other getters pass through or reformat TableInfo
 * names.
 */
package net.symevan.common.dbutil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DAOTableProxy implements Serializable {
    private TableInfo table;
    private List<DAOColProxy> colList;

    public void setHeadcolList(List<DAOColProxy> headcolList) {
        this.headcolList = headcolList;
    }

    public List<DAOColProxy> getHeadcolList() {
        return headcolList;
    }

    private List<DAOColProxy> headcolList;

    public void setFootcolList(List<DAOColProxy> footcolList) {
        this.footcolList = footcolList;
    }

    public List<DAOColProxy> getFootcolList() {
        return footcolList;
    }

    private List<DAOColProxy> footcolList;
    private List pkFields;
    DAOTableProxy(TableInfo table) {
        
        this.colList = new ArrayList<DAOColProxy>();
        this.table = table;

        // Each proxy's index is k, its position in table.getColList().
        for (int k = 0; k < table.getColList().size(); k++) {
            ColInfo col = table.getColList().get(k);
            colList.add(new DAOColProxy(col, Integer.valueOf(k)));
        }
    }

    /**
     * Built on the first call only; later calls return the same list even if the table's keys
     * change. Columns are found by name in table.getCols(), and the index is the key's position in
     * getPkNames, not its column position.
     */
    public List<DAOColProxy> getPkCols() {
        if (pkFields == null) {
            pkFields = new ArrayList();
            for (int k = 0; k < table.getPkNames().size(); k++) {
                ColInfo col = table.getCols().get(table.getPkNames().get(k));
                pkFields.add(new DAOColProxy(col, Integer.valueOf(k)));
            }
        }
        return pkFields;
    }




    public List<DAOColProxy> getColList() {
        return colList;
    }

    public String getSchema() {
        return table.getSchema();
    }

    public String getPkName() {
        return table.getPkName().toUpperCase();
    }

    public String getPkClassName() {
        return StringUtil.formatJavaName((table.getPkName()).toLowerCase(), true);
    }

    public String getPkFieldName() {
        return StringUtil.formatJavaName((table.getPkName()).toLowerCase(), false);
    }

    /**
     * Returns the same value as getPkName.
     */
    public String getPkUpDbName() {
        return table.getPkName().toUpperCase();
    }


    public String getCnname() {
        return table.getCnname().replaceAll("\n", "");
    }

    public String getFieldName() {
        return StringUtil.formatJavaName((table.getName()).toLowerCase(), false);
    }

    public String getClassName() {
        return StringUtil.formatJavaName((table.getName()).toLowerCase(), true);
    }

    public String getTableName() {
        return table.getName();
    }

    public List getPkNames() {
        return table.getPkNames();
    }


}
