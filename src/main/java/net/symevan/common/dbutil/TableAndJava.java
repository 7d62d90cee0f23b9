/*
 * Reads and changes database tables through JDBC metadata, and generates Java source files from
 * FreeMarker templates. The metadata queries fill TableInfo and ColInfo objects, adding table and
 * column comments read from the user_tab_comments and user_col_comments dictionary views. The DDL
 * builders turn those objects back into create, alter and comment statements, which run as one
 * batch in a transaction. Code generation evaluates OGNL class-name expressions, builds a template
 * data model, writes each .java file under its package path, may compile it, and copies it to the
 * configured source directory. Every database method obtains the shared conn field through getDbb,
 * which reopens it whenever a previous method closed it.
 */
package net.symevan.common.dbutil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.symevan.bpm.data.mapdao.db.factory.MapDAOException;
import net.symevan.bpm.data.xmlproxy.manager.BaseTableTempBean;
import net.symevan.bpm.data.xmlproxy.manager.EsbBeanManager;
import net.symevan.bpm.data.xmlproxy.manager.ExpressionTempFtlBean;
import net.symevan.bpm.data.xmlproxy.manager.MapDAOTempBean;
import net.symevan.bpm.data.xmlproxy.manager.TableTempBean;
import net.symevan.bpm.data.xmlproxy.manager.USMTempBean;
import net.symevan.common.database.ConnectionManagerFactory;
import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.common.mapdao.MapDAO;
import net.symevan.common.util.ClassUtility;
import net.symevan.common.util.CompileJava;
import net.symevan.common.util.FileUtility;
import net.symevan.common.util.StringUtility;
import net.symevan.fdt.define.designer.utils.HtmlFileUtil;
import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.MethodChinaName;
import net.symevan.j2ee.dao.annotation.DBField;
import net.symevan.j2ee.dao.annotation.DBTable;
import net.symevan.worklist.list.build.PathUtils;
import net.sf.cglib.beans.BeanMap;

import ognl.Ognl;
import ognl.OgnlException;

public class TableAndJava {
    
	/**
	 * Key passed to ConnectionManagerFactory to choose the connection manager; stays "bpm" unless
	 * the String constructor gets a non-null value.
	 */
	private String configKey = "bpm";
	/**
	 * Shared by all database methods. Most of them close it when they finish, so it is not
	 * expected to stay open between calls.
	 */
	private Connection conn;
	
	 /**
	  * Opens a new connection only when the field is null or already closed, so each caller gets
	  * an open connection even after an earlier method closed it.
	  */
	 private Connection getDbb() throws SQLException{
		 if(conn == null || conn.isClosed()){
				conn = ConnectionManagerFactory.getInstance().getConnectionManager(configKey).getConnection();
			}
			return conn;
	}
	public TableAndJava(){
	}
	public TableAndJava(String configKey){
		// A null key keeps the default "bpm" instead of overwriting it.
		if(configKey == null) return;
		this.configKey = configKey;
	}
	public TableAndJava(Connection conn){
		// With no connection supplied, one is opened at once from the default key. On SQLException
		// the trace is printed and conn stays null, so the next getDbb call tries again.
		if(conn == null){
			try {
				this.conn = getDbb();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}else{
			this.conn = conn;
		}
	}
    public String getDataTypeJsonStr() throws SQLException{
    	Set<String> set = getDataType();
    	// The regex quotes every element in the set's "[a, b]" text form. A match starts at a word
    	// character and runs up to the next ']' or ','. For example, {CHAR, LONG RAW} becomes
    	// "['CHAR', 'LONG RAW']". A name with only one character has nothing left for the '+' part
    	// to match, so it stays unquoted.
    	return set.toString().replaceAll("(\\w[^],]+)", "'$1'");
    }
    
	public Set<String> getDataType() throws SQLException{
        // The TreeSet sorts the type names and removes duplicates the driver reports.
        Set<String> rtn = new TreeSet<String>();
        Connection conn = getDbb();
        DatabaseMetaData dbmd = conn.getMetaData();
        ResultSet rs = dbmd.getTypeInfo();
        while(rs.next()){
        	rtn.add(rs.getString("TYPE_NAME"));
        }
        conn.close();
        return rtn;
	}
	
	
	/**
	 * 用于列出软件内部当前的全部表
	 * @param str 表名前缀
	 * @return 表名列表
	 * @throws SQLException
	 */
	public List<String> getTableNamesFromDb(String str) throws SQLException {
		// A null pattern leaves getTables unfiltered, so a null or empty prefix lists every table
		// in the schema.
		String names = null;
		if(str != null && ! str.equals("")){
			// In a metadata name pattern, '_' matches any single character. Only a single trailing
			// underscore is rewritten, and one already written as "/_" is left alone. For example,
			// "BPM_" becomes the pattern "BPM/_%".
			if(str.endsWith("_") && ! str.endsWith("/_")){
				str = str.replaceFirst("_$", "/_");
			}
			names = str + "%";
		}
		String[] type = { "TABLE" };
		Connection conn = getDbb();
		DatabaseMetaData dbmd = conn.getMetaData();
		// The schema searched is the login user name in upper case.
		String schem = dbmd.getUserName();
		ResultSet rs = dbmd.getTables(null, schem.toUpperCase(), names, type);
		List<String> list = new ArrayList<String>();
		while (rs.next()) {
			list.add(rs.getString("TABLE_NAME"));
		}
		conn.close();
		return list;
	}
	/**
	 * 用于列出软件内部当前的全部表，关键信息包含表名和中文名称
	 * @param str 表名前缀
	 * @return 表关键信息列表
	 * @throws SQLException
	 */
	public List<TableInfo> getSimpleTableInfo(String str) throws SQLException {
		String names = null;
		if(str != null && ! str.equals("")){
			if(str.endsWith("_") && ! str.endsWith("/_")){
				str = str.replaceFirst("_$", "/_");
			}
			names = str + "%";
		}
		String[] type = { "TABLE" };
		Connection conn = getDbb();
		DatabaseMetaData dbmd = conn.getMetaData();
		String schem = dbmd.getUserName();
		ResultSet rs = dbmd.getTables(null, schem.toUpperCase(), names, type);
		List<TableInfo> list = new ArrayList<TableInfo>();
		while (rs.next()) {
			TableInfo info = new TableInfo();
			info.setName(rs.getString("TABLE_NAME"));
			// The comment lookup runs on the same connection before it is closed at the end. A
			// table with no comment is listed under its own name.
			String cn = getTableCnname(conn, info.getName());
			if(cn == null) cn = info.getName();
			info.setCnname(cn);
			list.add(info);
		}
		conn.close();
		return list;
	}
	/**
	 * Returns null when no table of that name exists in the user schema. Primary key names are
	 * gathered before that check.
	 */
	public TableInfo getTableInfoFromDb(String tableName) throws SQLException {
		Connection conn = getDbb();
		DatabaseMetaData dbmd = conn.getMetaData(); 
		String schem = dbmd.getUserName();
		TableInfo info = new TableInfo();
		info.setName(tableName);
		info.setSchema(schem.toUpperCase());
		ResultSet pk = dbmd.getPrimaryKeys(null, schem.toUpperCase(), tableName);
		while(pk.next()){
			info.getPkNames().add(pk.getString("COLUMN_NAME"));
		}
		pk.close();
		// The table name goes to getTables as given, while the comment queries upper-case it.
		ResultSet rs = dbmd.getTables(null, schem.toUpperCase(), tableName, new String[]{"TABLE"});
		if(rs.next()){
			String cnname = getTableCnname(conn, tableName);
			if(cnname != null && ! cnname.equals("")){
				info.setCnname(cnname);
			}else{
				info.setCnname(tableName);
			}
			rs.close();
			ResultSet cols = dbmd.getColumns(null, schem.toUpperCase(), tableName, null);
			// Keys are column names as the dictionary view stores them, which must match
			// COLUMN_NAME from getColumns for a comment to be found.
			Map<String, String> colComments = getColsCnname(conn, tableName);
			while(cols.next()){
				ColInfo col = new ColInfo();
				col.setName(cols.getString("COLUMN_NAME"));
				String cnname1 = colComments.get(col.getName());
				if(cnname1!=null && ! cnname1.equals("")){
					col.setCnname(cnname1);
				}else{
					col.setCnname(col.getName());
				}
				col.setLength(cols.getInt("COLUMN_SIZE"));
				col.setType(cols.getString("TYPE_NAME"));
				col.setDataType(cols.getInt("DATA_TYPE"));
				col.setFractions(cols.getInt("DECIMAL_DIGITS"));
				int tmp = cols.getInt("NULLABLE");
				// Only columnNoNulls marks a column as required. columnNullableUnknown is treated
				// as nullable.
				if(tmp == DatabaseMetaData.columnNoNulls){
					col.setCanNull(false);
				}else{
					col.setCanNull(true);
				}
				info.setCol(col.getName(), col);
			}
		cols.close();
		conn.close();
		return info;
		}else{
			conn.close();
			return null;
		}
		
	}
	/**
	 * 获取某表的中文名称
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @return 中文名
	 * @throws SQLException
	 */
	private String getTableCnname(Connection conn, String tableName) throws SQLException{
		// Only non-null comments are selected, and only the first row is read, so the result is
		// null when the table has no comment.
		String sql = "select comments from user_tab_comments where comments is not null and table_name=?";
		PreparedStatement stmt = conn.prepareStatement(sql);
		// The name is upper-cased to match how the view stores unquoted identifiers.
		stmt.setString(1, tableName.toUpperCase());
		ResultSet rs = stmt.executeQuery();
		String rtn = null;
		if(rs.next()){
			rtn = rs.getString("comments");
		}
		rs.close();
		stmt.close();
		return rtn;
	}
	
	/**
	 * 获取某表的字段中文名
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @return 字段名——字段中文名映射
	 * @throws SQLException
	 */
	private Map<String, String> getColsCnname(Connection conn, String tableName) throws SQLException{
		String sql = "select column_name, comments from user_col_comments where comments is not null and table_name=?";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, tableName.toUpperCase());
		ResultSet rs = stmt.executeQuery();
		// Only columns that have a comment appear in the map.
		Map<String, String> rtn = new HashMap<String, String>();
		while(rs.next()){
			rtn.put(rs.getString("column_name"), rs.getString("comments"));
		}
		rs.close();
		stmt.close();
		return rtn;
	}
	
	/**
	 * 获得这个模块的流程类型的包名
	 */
	private StringBuffer getPackage(String flowtype){
		// Builds the package text from the FDTFORM bean path by removing every '*' and ';'. For
		// example, "a.b.*;" becomes "a.b.".
		StringBuffer sb = new StringBuffer();
		String path = EsbBeanManager.getEsbBeanList().getEsbBeanMap().get("FDTFORM").getPath();
		sb.append(path.replace("*", "").replace(";", ""));
		return sb;
	}
	/**
	 * 自动生成全部所需的java类
	 * @param tempBean
	 * @param mtempBean 为空的话就是单表
	 * @throws IOException 
	 */
	public void createAllJavaByTableName(TableTempBean tempBean, List<ExpressionTempFtlBean> tableFtlList, BaseTableTempBean mtempBean,boolean isRun) throws IOException {
		// contextMap feeds the OGNL class-name expressions, and root is the FreeMarker data model.
		// When mtempBean is null, neither map gets the tempbean keys. root is reused for every
		// template, so each key is overwritten on each pass.
		DAOTableProxy tableProxy = new DAOTableProxy(tempBean.getTableInfo());
		Map contextMap = new HashMap();
		Map root = new HashMap();
		if(mtempBean != null){                  
			root.put("tempbean", mtempBean);
			contextMap.put("tempbean", mtempBean);
			root.put("tempbeanid", mtempBean.getId().toLowerCase());
			contextMap.put("tempbeanid", mtempBean.getId().toLowerCase());
		}
		contextMap.put("table", tableProxy);
		contextMap.put("className", tableProxy.getClassName());
		String packName = tempBean.getPackageName();
		for(int k = 0 ; k < tableFtlList.size(); k++){
			ExpressionTempFtlBean ftlBean = tableFtlList.get(k);
			// The class name is evaluated separately for each template, so one table can yield
			// several classes, each named by its own template.
			String className = (String) parExpression(ftlBean.getClassname(), contextMap);
			root.put("tablebean", tempBean);
			root.put("usmbean", mtempBean);
			root.put("table", new DAOTableProxy(tempBean.getTableInfo()));
			root.put("package", packName);
			root.put("className", className);
			createJavaByInfo(root,ftlBean.getFtlpath(),isRun);
		}
	}
	/**
	 * 根据OGNL表达式取出对应值
	 * @param expression
	 * @param contextMap
	 * @return
	 */
	private Object parExpression(String expression, Map contextMap) {
        Object obj = null;
        try {
            // contextMap is the OGNL root object, so names in the expression resolve to its keys.
            // For example, with className "Order", the expression "className + 'Service'" yields
            // "OrderService".
            obj = Ognl.getValue(expression, new HashMap(), contextMap);
        } catch (OgnlException e) {
            throw new RuntimeException("表达式[" + expression + "]求值出错", e);
        }
        return obj;
    }
	private String formatFilePath(String path) {
		// Turns every separator of the other style into the platform one. For example, on a
		// backslash platform "a/b/C.java" becomes "a\b\C.java".
		if (!"/".equals(File.separator)) {
			path = StringUtility.replace(path, "/", File.separator);
		} else {
			path = StringUtility.replace(path, "\\", File.separator);
		}
		return path;
	}

	private void creatPackage(String path) {
		// Creates the directory that FileUtility.getPath derives from the file path, together with
		// any missing parents, so the FileWriter that follows can open the file.
		File pathFile = new File(FileUtility.getPath(path, File.separator.charAt(0)));
		if (pathFile != null && !pathFile.exists()){
			pathFile.mkdirs();
		}
	}

	/**
	 * 自动生成并加载全部所需的java类,动态表名特殊类
	 * @param tempBean
	 * @return 主类的全名
	 * @throws IOException 
	 */
	public String createJavaByInfo(USMTempBean tempBean) throws IOException {
		log.debug("Load  USMTempBean name is ["+ tempBean.getName() +"]");
		String mainClassName = null;
		try {
		    List<ExpressionTempFtlBean> listFtl = tempBean.getListtemplet();
			
		    tempBean.getTemplet();
			Map contextMap = new HashMap();
			DAOTableProxy mainproxy = new DAOTableProxy(tempBean.getMaintable());
			// Here tempbeanid comes from the main table's lower-cased class name, not from a bean
			// id.
			contextMap.put("tempbeanid", mainproxy.getClassName().toLowerCase());
			contextMap.put("tempbean", tempBean);
			contextMap.put("className", mainproxy.getClassName());
			
			//包名
			String packName = tempBean.getPackageName();
			//判断 主类是否存在
			for(int k = 0 ; k < listFtl.size(); k++){
				try{
					//文件可能存在不生成，所以用try保护逻辑。
					ExpressionTempFtlBean ftlBean = listFtl.get(k);
					String className = (String)this.parExpression(ftlBean.getClassname(), contextMap);
					// The first template whose class name contains one of these markers counts as
					// the main class. If that class already loads, nothing is generated. If
					// loading throws ClassNotFoundException, the loop moves on, and mainClassName
					// keeps the name so it is still returned after generation.
					if(className.indexOf("UsmServiceImpl") > -1 || className.indexOf("Manager") > -1 || className.indexOf("Viewport") > -1){
						mainClassName = StringUtility.replace(packName + "." + className, "/", ".");
						mainClassName = StringUtility.replace(mainClassName, "\\", ".");
				        ClassUtility.loadClass(mainClassName);
				        return mainClassName;
					}
				}catch(ClassNotFoundException e){
					//类不存在时继续生成
				}
			}
			List<RefTablesProxy>  tableList = new ArrayList<RefTablesProxy>();
	        // Each non-null key table is paired with its mapped table and with the main table for
	        // the templates' tableList.
	        Iterator<TableInfo> itRef = tempBean.getRefTableMap().keySet().iterator();
	        while (itRef.hasNext()) {
	            TableInfo refTable = itRef.next();
	            if (refTable != null) {
	                DAOTableProxy refTableProxy = new DAOTableProxy(refTable);
	                DAOTableProxy otherTableProxy = new DAOTableProxy(tempBean.getRefTableMap().get(refTable));
	                RefTablesProxy refTables = new RefTablesProxy(mainproxy, refTableProxy, otherTableProxy);
	                tableList.add(refTables);
	            }
	        }
			for(int k = 0 ; k < listFtl.size(); k++){
				ExpressionTempFtlBean ftlBean = listFtl.get(k);
				String className = (String)this.parExpression(ftlBean.getClassname(), contextMap);
				Map root = new HashMap();
				root.put("tempbeanid", mainproxy.getClassName().toLowerCase());
				root.put("usmbean", tempBean);
				root.put("tableList", tableList);
				root.put("package", packName);
				root.put("className", className);
				root.put("maintable", mainproxy);
				root.put("table",mainproxy);
				// isRun is false here, so compiling depends only on the configured compile flag.
				createJavaByInfo(root, ftlBean.getFtlpath(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();			
		    log.error("when creatJave MapDAOTempBean ["+ tempBean.getName() +"] err");
		    log.error(e.getMessage());			
		    // Errors are logged with the bean name and then rethrown unchanged.
		    throw e;
		}
		return mainClassName;
	}
	/**
	 * 自动生成并加载全部所需的java类
	 * @param tempBean
	 * @throws IOException 
	 */
	public void createJavaByInfo(MapDAOTempBean tempBean,boolean isRun) throws IOException {
		log.debug("Load  MapDAOTempBean name is ["+ tempBean.getName() +"]");
		try {
		    List<ExpressionTempFtlBean> listFtl = tempBean.getListtemplet();
			
		    List<ExpressionTempFtlBean> tableFtl = tempBean.getTemplet();
			Map contextMap = new HashMap();
			contextMap.put("tempbeanid", tempBean.getId().toLowerCase());
			contextMap.put("tempbean", tempBean);
			//包名
			String packName = tempBean.getPackageName();
			List<DAOTableProxy>  tableList = new ArrayList<DAOTableProxy>();
            //附表
            for(int k = 0 ; k < tempBean.getTables().size(); k++){
            	if(tempBean.getTables().get(k) != null){
		            TableTempBean tableTempBean = new TableTempBean(tempBean.getTables().get(k).getName());
		            tableTempBean.setPackageName(packName);
		            tableTempBean.setSchema(tempBean.getSchema());
		            tableTempBean.setFlowType(tempBean.getFlowType());
		            createAllJavaByTableName(tableTempBean, tableFtl, tempBean,isRun);
		            tableList.add(new DAOTableProxy(tempBean.getTables().get(k)));
            	}
            }
			String mainClassName = null;
			//判断 主类是否存在
			for(int k = 0 ; k < listFtl.size(); k++){
				try{
					//文件可能存在不生成，所以用try保护逻辑。
					ExpressionTempFtlBean ftlBean = listFtl.get(k);
					String className = (String)this.parExpression(ftlBean.getClassname(), contextMap);
					// The check applies only when isRun is false. With isRun true, every template
					// is regenerated and compiled.
					if(className.indexOf("MapDAO") > -1 && isRun==false){
						mainClassName = StringUtility.replace(packName + "." + className, "/", ".");
						mainClassName = StringUtility.replace(mainClassName, "\\", ".");
				        ClassUtility.loadClass(mainClassName);
				        return;
					}
				}catch(ClassNotFoundException e){
					//类不存在时继续生成
				}
			}
			for(int k = 0 ; k < listFtl.size(); k++){
				ExpressionTempFtlBean ftlBean = listFtl.get(k);
				String className = (String)this.parExpression(ftlBean.getClassname(), contextMap);
				Map root = new HashMap();
				root.put("tempbeanid", tempBean.getId().toLowerCase());
				root.put("tempbean", tempBean);
				root.put("tableList", tableList);
				root.put("package", packName);
				root.put("className", className);
				createJavaByInfo(root, ftlBean.getFtlpath(), isRun);
			}
		} catch (Exception e) {
		    log.error("when creatJave MapDAOTempBean ["+ tempBean.getName() +"] err");
		    log.error(e.getMessage());			
		    throw new IOException(e);
		}
	}
	 /**
     * 模板加载配置
     */
    private Configuration cfg=null;
    
    private static final String MapdaoTemplate = "mapdaotemplate.ftl";
    
    protected static final transient Log log = LogFactory
            .getLog("TableAndJava",TableAndJava.class);
	/**
     * 获取模板目录的配置
     * @return
     */
    private Configuration getCfg(){
        // The first character of the returned path is dropped before use. If setting the directory
        // fails, the trace is printed and the Configuration is still cached without that
        // directory.
        if(cfg == null){
            cfg = new Configuration();
            try {
                String defaultPath = HtmlFileUtil.getSrcTemplateAbsolutePath("WEB-INF/classes").substring(1);
                cfg.setDirectoryForTemplateLoading(new File(defaultPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cfg;
    }
	
	/**
     * 创建文件
     * @param root 文件内的字段OGNL表达式替换模板
     * @param ftlName 模板文件
     * @param isRun 是否强制编译
     * @throws IOException
     */
    private boolean createJavaByInfo(Map root, String ftlName,boolean isRun) throws IOException{
		String path = "";
		try {
		    getCfg();
			String packageName = (String)root.get("package");
			String className = (String)root.get("className");
	        

	        log.debug("start create ["+ className +"]");
			path = PathUtils.package2Path(packageName);
			// The class name is appended directly to the path package2Path returns.
			String fullFileName = path + className + ".java";
			fullFileName = formatFilePath(fullFileName);
			creatPackage(fullFileName);
			File file = new File(fullFileName);	
			// FileWriter replaces any existing file of the same name. The writer is closed in
			// finally even when template processing fails.
			Writer out = new FileWriter(file);
			try {
				Template temp = cfg.getTemplate(ftlName);
				temp.process(root, out);
				out.flush();
			} finally {
				out.close();
			}
			String libPath =  HtmlFileUtil.getAbsolutePath("../lib").substring(1);
			String dest = HtmlFileUtil.getAbsolutePath("").substring(1) ;
			
			String compile = EsbBeanManager.getEsbBeanList().getCompile();
			// Since && binds tighter than ||, this reads as (compile is "true") or isRun.
			if(compile != null && compile.equals("true") || isRun){
				// Compiles the directory that holds the new file, with output to the application
				// path and classpath entries from ../lib.
				CompileJava.compile(file.getParent(),dest,libPath);
			}
			
			String filePath = EsbBeanManager.getEsbBeanList().getJavabeansrcpath();
			// Only the appended part has its dots turned into separators. For example, base "src"
			// and package "com.x" give "src/com/x/Foo.java" on a '/' platform.
			filePath = filePath + (File.separator + packageName).replace(".", File.separator);
			filePath = filePath + File.separator + className + ".java";
			filePath = formatFilePath(filePath);
			creatPackage(filePath);
			File desFile = new File(filePath);
			FileUtility.copyFile(file, desFile);
			
		}catch (IOException e) {
			throw e;
		} catch (TemplateException e) {
			throw new IOException(e);
		}
		return false;
	}
    
	/**
	 * Returns the create statement first, then the table comment, then one comment per column in
	 * the map's order. For example, pk ID with ID NUMBER(10) and NAME VARCHAR2(50) not null yields
	 * "create table T(ID NUMBER(10) primary key ,NAME VARCHAR2(50) not null )".
	 */
	public List<String> getTableSqlByInfo(TableInfo info){
		List<String> rtn = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		StringBuilder comsb = new StringBuilder();
		String tabName = info.getName();
		sb.append("create table ").append(tabName).append("(");
		String tabCom = info.getCnname();
		comsb.append("comment on table ")
			.append(tabName)
			.append(" is '")
			.append(escapeComment(tabCom))
			.append("'");
		rtn.add(comsb.toString());
		comsb = new StringBuilder();
		Map<String, ColInfo> cols = info.getCols();
		String keyName = info.getPkName(); 
		for(Iterator<ColInfo> cs = cols.values().iterator(); cs.hasNext();){
			ColInfo c = cs.next();
			String name = c.getName();
			String typeStr = getDbTypeStr(c);
			sb.append(name)
				.append(" ")
				.append(typeStr);
			// Only the single name from getPkName gets "primary key", and that clause replaces
			// "not null" for it.
			if(name.equals(keyName)){
				sb.append(" primary key ");
			}else if(! c.isCanNull()){
				sb.append(" not null ");
			}
			sb.append(",");
			comsb.append("comment on column ")
					.append(tabName)
					.append(".")
					.append(name)
					.append(" is '")
					.append(escapeComment(c.getCnname()))
					.append("'");
			rtn.add(comsb.toString());
			comsb = new StringBuilder();
		}
		// Removes the comma left by the last column. With no columns, the last character is '('
		// and the statement ends as "T()".
		if(sb.charAt(sb.length() - 1) == ',') sb.deleteCharAt(sb.length() - 1);
		sb.append(")");
		// The create statement goes to index 0 so it runs before the comments that refer to its
		// table.
		rtn.add(0, sb.toString());
		return rtn;
	}
	
	/**
	 * 转义注释文本中的单引号，null 原样返回
	 */
	private String escapeComment(String text){
		// Doubling quotes keeps the text inside the '...' literal. For example, O'Brien becomes
		// O''Brien. A null result is appended by StringBuilder as the text "null".
		if(text == null) return null;
		return text.replace("'", "''");
	}
	
	/**
	 * Adds "(length)" when the length is positive, except for int and date. For example, VARCHAR2
	 * with 50 gives VARCHAR2(50), and NUMBER with length 10 and 2 fractions gives NUMBER(10),
	 * since fractions are not used. The lower-case "varchar" check is case-sensitive, so VARCHAR2
	 * with length 0 becomes plain "VARCHAR2".
	 */
	private String getDbTypeStr(ColInfo c){
		String type = c.getType();
		if(type == null) throw new RuntimeException("列[" + c.getName() + "]的数据类型不能为null");
		int len = c.getLength();
		String rtn = type;
		if(len > 0 && ! "int".equalsIgnoreCase(type) && ! "date".equalsIgnoreCase(type)){
			rtn += "(" + len + ")";
		} else if(type.startsWith("varchar")){
			throw new RuntimeException(type + "类型的长度必须大于0");
		}
		return rtn;
	}
	public void createTableByInfo(TableInfo info) throws SQLException {
		Connection conn = getDbb();	
		List<String> sqls = getTableSqlByInfo(info);
		Statement stmt = conn.createStatement();
		boolean autoCommit = conn.getAutoCommit();
		// All statements run in one transaction. The caller's auto-commit setting is restored on
		// both success and failure.
		conn.setAutoCommit(false);
		int c = sqls.size();
		for(int i = 0 ; i < c ; i++){
				stmt.addBatch(sqls.get(i));
		}
		try {
			stmt.executeBatch();
		} catch (SQLException e) {
			// On failure the batch is rolled back and the SQLException is rethrown, after the
			// earlier auto-commit value is restored.
			conn.rollback();
			conn.setAutoCommit(autoCommit);
			stmt.close();
			throw e;
		}
		conn.commit();
		conn.setAutoCommit(autoCommit);
		conn.close();
		return;
	}
	
	/**
	 * Builds one alter-add per column, plus a comment statement only when the column has a Chinese
	 * name.
	 */
	private List<String> getAddColSql(String tableName, List<ColInfo> cols){
		List<String> rtn = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		int n = cols.size();
		for(int i = 0 ; i < n ; i ++){
			ColInfo c = cols.get(i);
			sb.append(" alter table ").append(tableName).append(" add ")
			.append(c.getName()).append(" ")
			.append(getDbTypeStr(c));
			if(! c.isCanNull())sb.append(" not null ");
			rtn.add(sb.toString());
			sb = new StringBuilder();
			if(c.getCnname() != null){
				sb.append("comment on column ")
				.append(tableName).append(".").append(c.getName()).append(" is '")
				.append(escapeComment(c.getCnname())).append("'");
				rtn.add(sb.toString());
				sb = new StringBuilder();
			}
		}
		return rtn;
	}
	public void addCol(String tableName, List<ColInfo> cols)throws SQLException{
		List<String> sqls = getAddColSql(tableName, cols);
		executeBatch(sqls);
	}
	public void modifyTableCols(String tableName, List<ColInfo> cols) throws SQLException{
		// The current definition decides, per column, between add and modify.
		TableInfo tab = getTableInfoFromDb(tableName);
		List<String> sqls = getModifyTableColsSql(tab, cols);
		executeBatch(sqls);
	}
	private List<String> getModifyTableColsSql(TableInfo tab, Collection<ColInfo> newCols){
		List<String> rtn = new ArrayList<String>(newCols.size());
		String tableName = tab.getName();
		Map<String, ColInfo> oldCols = tab.getCols();
		for(Iterator<ColInfo> it = newCols.iterator(); it.hasNext();){
			 StringBuilder sb = new StringBuilder();
			ColInfo nc = it.next();
			String name = nc.getName();
			//取得系统当中的列
			ColInfo oc = oldCols.get(name);
			if(oc == null){
				sb.append(" alter table ").append(tableName).append(" add ")
				.append(nc.getName()).append(" ")
				.append(getDbTypeStr(nc));
				if(! nc.isCanNull())sb.append(" not null ");
			}else{
				
				sb.append(" alter table ").append(tableName).append(" modify ")
				.append(nc.getName()).append(" ")
				.append(getDbTypeStr(nc));
				// A null or not null clause is added only when nullability changes. For example,
				// an old nullable column that becomes required gets " not null ".
				if(oc.isCanNull() != nc.isCanNull()){
					if(nc.isCanNull()){
						sb.append(" null ");
					}else{
						sb.append(" not null ");
					}
				}
			}
			rtn.add(sb.toString());
			sb = new StringBuilder();
			if(nc.getCnname() != null){
				sb.append("comment on column ")
				.append(tableName).append(".").append(nc.getName()).append(" is '")
				.append(escapeComment(nc.getCnname())).append("'");
				rtn.add(sb.toString());
			}
		}
		return rtn;
	}
	public void modifyTableCnname(List<TableInfo> tabs) throws SQLException{
		
		List<String> sqls = getModifyTableCnnameSql(tabs);
		executeBatch(sqls);
	}
	
	/**
	 * Builds one comment-on-table statement per entry, in list order.
	 */
	private List<String> getModifyTableCnnameSql(List<TableInfo> tabs){
		List<String> rtn = new ArrayList<String>(tabs.size());
		int c = tabs.size();
		for(int i = 0 ; i < c ; i++){
			StringBuilder sb = new StringBuilder();
			TableInfo info = tabs.get(i);
			sb.append("comment on table ")
				.append(info.getName())
				.append(" is '")
				.append(escapeComment(info.getCnname()))
				.append("'");
			rtn.add(sb.toString());
		}
		return rtn;
	}
	/**
	 * Runs all statements as one transaction: rollback and rethrow on failure, commit otherwise,
	 * with the earlier auto-commit value restored.
	 */
	private void executeBatch(List<String> sqls)throws SQLException{
		Connection conn = getDbb();	
		Statement stmt = conn.createStatement();
		boolean autoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		int c = sqls.size();
		for(int i = 0 ; i < c ; i++){
				stmt.addBatch(sqls.get(i));
		}
		try {
			stmt.executeBatch();
		} catch (SQLException e) {
			conn.rollback();
			conn.setAutoCommit(autoCommit);
			stmt.close();
			throw e;
		}
		conn.commit();
		conn.setAutoCommit(autoCommit);
		conn.close();
	}
	private TableInfo getTableInfoByDAO(Class clazz) throws MapDAOException{
		TableInfo info = new TableInfo();
		DBTable cAnn = (DBTable)clazz.getAnnotation(DBTable.class);
		if(cAnn != null){
			info.setName(cAnn.tableName());
			info.setPkName(cAnn.primaryKey());
			info.setCnname(cAnn.cname());
			info.setSchema(cAnn.schema());
			
			Field[] ms = clazz.getDeclaredFields();
			for(int i = 0 ; i < ms.length ; i++){
				Field m = ms[i];
				DBField ma = m.getAnnotation(DBField.class);
				// Fields without @DBField are not columns.
				if(ma == null) continue;
				ColInfo col = new ColInfo();
				col.setName(ma.dbFieldName());
				col.setFieldname(m.getName());
				col.setType(ma.dbType());
				col.setLength(ma.length());
				col.setCanNull(ma.isNull());					
				MethodChinaName mcn = m.getAnnotation(MethodChinaName.class);
				if(mcn != null){
					col.setCnname(mcn.cname());
				}
				// A column with no MethodChinaName uses its database name as the Chinese name.
				if(col.getCnname() == null){
					col.setCnname(col.getName());
				}
				info.addCol(col);
			}
		}else{
			try{
				DAO dao = DAO.getNewDAOBean(clazz);
				info = getTableInfoFromDb(dao.getTableName());
				if(info == null){
					throw new MapDAOException("table " + 
							dao.getTableName() + 
							" not in db from class  " + 
							clazz.getName());
				}
			}catch (Exception daoe){
				log.error(daoe.getMessage());
				throw new MapDAOException(daoe.getMessage());
			}
		}
	    try {
	        // getDbb is called again for each table because creating a table closes the shared
	        // connection, and getDbb then opens a new one.
	        initTable(getDbb(), info);
            // Each clone keeps the columns and differs only in name.
            TableInfo hisInfo = info.clone();
            hisInfo.setName(info.getName()+"_HIS");
            initTable(getDbb(), hisInfo);
            TableInfo proInfo = info.clone();
            proInfo.setName(info.getName()+"_PROCESS");
            initTable(getDbb(), proInfo);
	        conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MapDAOException(e.getMessage());
        }
		return info;
	}
	/**
	 * 根据map的信息转换成表的DAO beans
	 * @param clazz
	 * @return
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 */
	public List<TableInfo> getInfoByMapDAO(Class clazz) throws InstantiationException, IllegalAccessException{
		List<TableInfo> tableInfoList = new ArrayList<TableInfo>();
		MapDAO mapdao = (MapDAO) clazz.newInstance();
		BeanMap beanMap = BeanMap.create(mapdao);
		for (Iterator it = beanMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
            Class cla = beanMap.getPropertyType(key);
            if (DAO.class.isAssignableFrom(cla)) {
                try{
                	tableInfoList.add(getInfoByClass(cla));
                }catch (Exception e) {
        		    log.error(e.getMessage());
        		}
            }
		}
		return tableInfoList;
	}
	/**
	 * 取得表的信息
	 * @param clazz 一个具体的类，即一条语句对应的执行类。在这个类中得到这个表的信息
	 * @return
	 */
	public TableInfo getInfoByClass(Class clazz) throws MapDAOException{
		return getTableInfoByDAO(clazz);
	}
	/**
	 * Looks the table up first by exact name across all schemas, then by its upper-cased name, and
	 * creates it only when neither lookup finds it. Creation runs on a connection from getDbb, not
	 * on the conn argument.
	 */
	public void initTable(Connection conn, TableInfo tableInfo) throws SQLException{
	    if (tableInfo != null) {
	        ResultSet newRsTableName = null;
	        DatabaseMetaData metaData = conn.getMetaData();
	        Statement stmnttemp = conn.createStatement();
	        newRsTableName = metaData.getTables(null, "%", tableInfo.getName(), null);
	        boolean exists = newRsTableName.next();
	
	        if (!exists) {
	            newRsTableName.close();
	            newRsTableName = metaData.getTables(null, null, tableInfo.getName().toUpperCase(), null);
	            exists = newRsTableName.next();
	        }
	
	        if (!exists) {
	            try {
	                createTableByInfo(tableInfo);
	            } catch (Exception e) {
	                // The metadata result set and statement are closed before the creation error
	                // is rethrown.
	                stmnttemp.close();
	                newRsTableName.close();
	                throw e;
	            }
	        }
	        stmnttemp.close();
	        newRsTableName.close();
	    }
	}
}
