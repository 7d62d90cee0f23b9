/*
 * Groups three DAOTableProxy objects in the roles main, ref and other, with a constructor and
 * getters and setters only; the fields are package-visible, so same-package code can also change
 * them directly.
 */
package net.symevan.common.dbutil;

public class RefTablesProxy {
    DAOTableProxy mainTable;
    DAOTableProxy refTable;
    DAOTableProxy otherTable;

    public RefTablesProxy(DAOTableProxy mainTable, DAOTableProxy refTable, DAOTableProxy otherTable) {
        this.mainTable = mainTable;
        this.refTable = refTable;
        this.otherTable = otherTable;
    }

    public DAOTableProxy getMainTable() {
        return mainTable;
    }

    public void setMainTable(DAOTableProxy mainTable) {
        this.mainTable = mainTable;
    }

    public DAOTableProxy getOtherTable() {
        return otherTable;
    }

    public void setOtherTable(DAOTableProxy otherTable) {
        this.otherTable = otherTable;
    }

    public DAOTableProxy getRefTable() {
        return refTable;
    }

    public void setRefTable(DAOTableProxy refTable) {
        this.refTable = refTable;
    }

}
