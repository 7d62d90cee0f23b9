/*
 * Binds a String, a Reader and an InputStream to three columns of one table through the DAO base
 * class. Static routines create a row, load and update one, update without a key, and copy every
 * row's picture to a file, each over a caller's Connection. setupFields registers name through
 * addKey and passes the column NAME to addUUID. main opens a connection, runs only testCreate and
 * closes it.
 */
package net.symevan.j2ee.dao.test.dao;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.symevan.j2ee.dao.DAOFactory;

public class TestLOBDAO extends DAO {
	  private String name;
	  private Reader desc;
	  private InputStream pic;

	  public String getName() {
	    return name;
	  }

	  public Reader getDesc() {
	    return desc;
	  }

	  public InputStream getPic() {
	    return pic;
	  }

	  public void setName(String name) {
	    firePropertyChange("name", this.name, name);
	    this.name = name;
	  }

	  /**
	   * Same order as the other setters: the old stream is passed to firePropertyChange before the
	   * new one replaces it.
	   */
	  public void setDesc(Reader desc) {
	    firePropertyChange("desc", this.desc, desc);
	    this.desc = desc;
	  }

	  public void setPic(InputStream pic) {
	  	firePropertyChange("pic", this.pic, pic);
	    this.pic = pic;
	  }

	protected void setupFields() throws DAOException {
		addField("name", "NAME");
		addField("desc", "DESC");
        addField("pic", "PIC");
        setTableName("TESTBLOB");
        addKey("name");
        
        addUUID("NAME");
	}
	
	
	public static void testCreate(Connection conn) throws Exception{
		TestLOBDAO dao = new TestLOBDAO();
		dao.setConnection(conn);
		dao.setName("qian");
		dao.create();
	}

	/**
	 * Sets name, lets the factory look the row up with findByPrimaryKey, then puts a file stream
	 * on pic and calls update on the returned object rather than the one built here.
	 */
	public static void testUpdateTradition(Connection conn) throws Exception{
		TestLOBDAO dao = new TestLOBDAO();
		dao.setConnection(conn);
		dao.setName("qian");
		DAOFactory factory = new DAOFactory(conn);
		factory.setDAO(dao);
		dao = (TestLOBDAO)factory.findByPrimaryKey();
		dao.setPic(new FileInputStream("d:\\killjapanese.bmp"));
		dao.update();
	}
	
	/**
	 * No name is set before update(false); desc is the only field holding a value.
	 */
	public static void testUpdate(Connection conn) throws Exception{
		TestLOBDAO dao = new TestLOBDAO();
		dao.setConnection(conn);
		dao.setDesc(new FileReader("d:\\index.html"));
		dao.update(false);
		
		
	}
	
	public static void testFind(Connection conn) throws Exception{
		DAOFactory factory = new DAOFactory(conn);
		TestLOBDAO dao = new TestLOBDAO();
		factory.setDAO(dao);
		// Each list entry is cast to TestLOBDAO, relying on the factory having been given a
		// TestLOBDAO.
		List list = factory.findAll();
		for (int i=0;i<list.size();i++){
			dao = (TestLOBDAO)list.get(i);
			InputStream ins = dao.getPic();
			FileOutputStream fos = new FileOutputStream("d:\\test.bmp");

			// read returns 0 to 255 for a byte and -1 at the end, so an int is needed to tell the
			// end apart from a byte of 255.
			int bit = 0;

			try {
				// copy the picture stream into the file byte by byte
				while ((bit = ins.read()) != -1) {
					fos.write(bit);
				}
			} finally {
				fos.close();
				ins.close();
			}
		}
	}
	
	static public void main(String args[]) throws Exception{
		
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		
		Connection conn = DriverManager.getConnection("jdbc:db2:mydb","db2admin","<password>");
		
	testCreate(conn);
		
		conn.close();
	}
	
}
