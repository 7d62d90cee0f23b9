/*
 * Binds six bean properties to columns of one table through the DAO base class, and main runs a
 * one-off update against a live database. setupFields pairs each property with its upper-case
 * column and names com_id in both addKey and setAutoIncremented. Each setter hands the old and new
 * value to firePropertyChange before storing. main configures logging, opens a JDBC connection,
 * builds a DAOFactory on it, fills only com_id and com_uuid and calls update(false).
 */
package net.symevan.j2ee.dao.test.dao;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;

import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.symevan.j2ee.dao.DAOFactory;

import org.apache.log4j.xml.DOMConfigurator;

public class TestBlobDAO extends DAO {

	private String com_id;
    private String com_uuid;

    private String com_submitter;

    private String com_name;

    private String com_desc;

    /**
     * The only field that is not a String; it holds a java.sql.Blob for column COM_PKG.
     */
    private Blob com_pkg;

    public String getCom_id(){
        return com_id;
    }

    public String getCom_uuid(){
        return com_uuid;
    }

    public String getCom_submitter(){
        return com_submitter;
    }

    public String getCom_name(){
        return com_name;
    }

    public String getCom_desc(){
        return com_desc;
    }

    public Blob getCom_pkg(){
        return com_pkg;
    }

    /**
     * this.com_id is read before the assignment, so firePropertyChange receives the previous value
     * first and the new one second; every setter below keeps this order.
     */
    public void setCom_id(java.lang.String com_id){
        firePropertyChange("com_id", this.com_id, com_id);
        this.com_id = com_id;
    }

    public void setCom_uuid(java.lang.String com_uuid){
        firePropertyChange("com_uuid", this.com_uuid, com_uuid);
        this.com_uuid = com_uuid;
    }

    public void setCom_submitter(java.lang.String com_submitter){
        firePropertyChange("com_submitter", this.com_submitter, com_submitter);
        this.com_submitter = com_submitter;
    }

    public void setCom_name(java.lang.String com_name){
        firePropertyChange("com_name", this.com_name, com_name);
        this.com_name = com_name;
    }

    public void setCom_desc(java.lang.String com_desc){
        firePropertyChange("com_desc", this.com_desc, com_desc);
        this.com_desc = com_desc;
    }

    public void setCom_pkg(java.sql.Blob com_pkg){
        firePropertyChange("com_pkg", this.com_pkg, com_pkg);
        this.com_pkg = com_pkg;
    }

	protected void setupFields() throws DAOException {
        addField("com_id", "COM_ID");
        addField("com_uuid", "COM_UUID");
        addField("com_submitter", "COM_SUBMITTER");
        addField("com_name", "COM_NAME");
        addField("com_desc", "COM_DESC");
        addField("com_pkg", "COM_PKG");
        setTableName("CP_COMPONET");
        addKey("com_id");
        setAutoIncremented("com_id");
        
	}
	
	static public void main(String args[]) throws Exception{
		// Logging is configured before any database work so output from the later calls follows
		// that configuration.
		DOMConfigurator.configure("d:\\usmHome\\config\\logcfg.xml");

		// Loading the driver class by name lets DriverManager find it for the getConnection call
		// that follows.
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Connection conn = DriverManager.getConnection("jdbc:db2:itjsroae","db2","<password>");
		new DAOFactory(conn);
		
		TestBlobDAO dao = new TestBlobDAO();
		// The DAO gets the same connection the factory was built with.
		dao.setConnection(conn);
		dao.setCom_id("1");
		dao.setCom_uuid("2342-432-423-42-234-234-24232-4324232");
		// Only com_id and com_uuid have been set at this point; the other four fields are still
		// null.
		dao.update(false);
	}

}
