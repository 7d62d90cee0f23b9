/*
 * Reads rows for a read-only DAO from a SELECT statement that the subclass supplies. On the first
 * find, parseSql scans the select list for each column's lowercase name, which is its AS alias if
 * it has one and otherwise its own word, and that ordered list replaces _allFields. fetchResultSet
 * then reads the result columns by position in that order and passes each value to the property
 * setter mapped to that column. find parses, runs the query, hands the result to buildBeanList and
 * closes the statement. Create, update, delete and primary-key lookup are refused.
 */
package net.symevan.j2ee.dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.symevan.j2ee.util.StringUtil;
import net.symevan.j2ee.util.SystemUtil;

public abstract class SearchDAO extends DAO {
 /**
  * Set before parsing starts, so the select list is parsed once per instance; it is reset to false
  * when parsing fails, so the next find tries again.
  */
 private boolean sqlParsed = false;

 /**
  * One scanned word and the index just past it, so a caller can consume the word by moving idx to
  * nextIdx or only peek at it.
  */
 private static class Token {
     public String token;
     public int nextIdx;
 }

 /**
  * Accepts "SELECT [ALL|DISTINCT] item, item ... FROM", where an item is a word, optionally with
  * an argument list, or a parenthesized expression, and may have "AS alias". For example "SELECT
  * t.id, count(x) AS cnt FROM t" gives ["t.id", "cnt"].
  */
 private void parseSql() throws DAOException {
     if(sqlParsed) return;
     sqlParsed = true;
     try {
         String sql = getSearchSQL();
         List dbFields = new ArrayList();
         int idx = 0;

         // The first word must be SELECT, in any case.
         Token token = getNextToken(sql , idx);
         idx = token.nextIdx;
         if(!token.token.equalsIgnoreCase("select")) {
             throw new DAOException("Not a valid query string, SELECT expected near 0");
         }

         // This is only a peek: idx moves past the word only for ALL or DISTINCT; otherwise the
         // word is read again as the first column.
         token = getNextToken(sql , idx);

         if((token.token.equalsIgnoreCase("all")) || (token.token.equalsIgnoreCase("DISTINCT"))) {
             idx = token.nextIdx;
         }

         while(idx < sql.length()) {
             String dbField = null;
             idx = skipSpaces(sql , idx);
             // A parenthesized item has no name of its own, so token is null and the item is
             // accepted only with an AS alias.
             if(sql.charAt(idx) == (int)('(')) {
                 token = null;
                 idx = skipBraces(sql , idx);
             }
             else{
                 token = getNextToken(sql , idx);
                 idx = token.nextIdx;
                 idx = skipSpaces(sql , idx);
                 // Skips a function's argument list, so for "count(x)" the name is "count".
                 if(sql.charAt(idx) == (int)('(')) {
                     idx = skipBraces(sql , idx);
                 }
             }

             idx = skipSpaces(sql , idx);
             // A comma straight after the item means the item's own word is its column name.
             if(sql.charAt(idx) == (int)(',')) {
                 if(token == null) dbField = null;
                 else dbField = token.token;
             }
             else{
                 Token preToken = token;
                 token = getNextToken(sql , idx);
                 // FROM is only peeked here and idx is not advanced, so the end-of-list check
                 // below reads FROM again.
                 if(token.token.equalsIgnoreCase("from")) {
                     if(preToken != null) dbField = preToken.token;
                     else dbField = null;
                     token.nextIdx -= 4;
                 }
                 else if(token.token.equalsIgnoreCase("as")) {
                     idx = token.nextIdx;
                     token = getNextToken(sql , idx);
                     dbField = token.token;
                     idx = token.nextIdx;
                 }
                 else{
                     // Any other word is rejected, so an alias written without AS, as in "col c",
                     // fails here.
                     throw new DAOException("Not a valid query string, AS expected near " + idx);
                 }
             }

             if((dbField != null) && (!dbField.equals(""))) {
                 // A repeated name gets the current list size appended; with ["id", "name"]
                 // already stored, a second "ID" becomes "id2".
                 if(dbFields.contains(dbField.toLowerCase())) {
                     dbField = dbField + dbFields.size();
                 }
                 dbFields.add(dbField.toLowerCase());
             }
             else{
                 throw new DAOException("Not a valid quert string, column name expected near " + idx);
             }

             idx = skipSpaces(sql , idx);
             // A comma moves on to the next item; otherwise the list must end at FROM, which ends
             // the loop.
             if(sql.charAt(idx) == (int)(',')) {
                 if(sql.charAt(idx) == (int)(',')) idx++;
                 else throw new DAOException("Not a valid query string, ',' expected near " + idx);
             }
             else{
                 token = getNextToken(sql , idx);
                 if(token.token.equalsIgnoreCase("from")) {
                     break;
                 }
                 else{
                     throw new DAOException("Not a valid query string, FROM expected near " + idx);
                 }
             }
         }

         // Declared fields and parsed columns are compared in both directions only to log
         // warnings, and a mismatch does not stop the query. The casts need both lists to be
         // ArrayList instances.
         List addedFields = (List)((ArrayList)_allFields).clone();
         List sqlColumns = (List)((ArrayList)dbFields).clone();

         addedFields.removeAll(sqlColumns);
         if(!addedFields.isEmpty()) {
             if(logger.isWarnEnabled())
                 logger.warn("Some fields you add do not appear in search sql, so they will be ignored:" + addedFields.toString());
         }

         sqlColumns.removeAll(_allFields);
         if(!sqlColumns.isEmpty()) {
             if(logger.isWarnEnabled())
                 logger.warn("Some columns in your query are not added, so they will be ignored:"
                          + sqlColumns.toString() + ", check your setupFields method!");
         }

         // From here on the SQL's column order drives the positional reads in fetchResultSet.
         _allFields.clear();
         _allFields = dbFields;
     }
     catch(DAOException ex) {
         sqlParsed = false;
         throw ex;
     }
 }

 /**
  * Walks _allFields in order with a 1-based JDBC column index. Fields with no property mapping
  * still advance the index, so the remaining columns stay aligned. Property change events are
  * suppressed while loading and restored in finally, even when a read fails.
  */
 protected void fetchResultSet(ResultSet result) throws DAOException {
     propertyChgSupport.setIgnore(true);

     try {
         int columnIndex = 1;
         Object oneFieldValue = null;
         Method method = null;
         String oneFieldName = null;
         for(Iterator fieldIterator = _allFields.iterator(); fieldIterator.hasNext(); ) {
             oneFieldName = (String)fieldIterator.next();
             String propName = (String)_dbFieldToPropertyMappings.get(oneFieldName);
             if(propName == null) {
                 columnIndex++;
                 continue;
             }
             String type = (String)FieldTypeMappings.get(propName);
             // "[B" is the JVM class name for byte[], so it is turned into the "byte[]" key that
             // the getter table uses.
             if(type.equalsIgnoreCase("[B")) type = "byte[]";
             method = (Method)resultSetGetMethods.get(type);
             if(method == null) {
                 try {
                     oneFieldValue = result.getObject(columnIndex);
                 }
                 catch (SQLException ex1) {
                     throw new DAOException("Unable get value,field:" + oneFieldName + ".msg:" + ex1.getMessage(), ex1);
                 }
             }
             else{
                 try {
                     Object parameters[] = new Object[1];
                     parameters[0] = new Integer(columnIndex);
                     oneFieldValue = method.invoke(result , parameters);
                     // Typed getters such as getInt return 0 for SQL NULL, so wasNull is checked
                     // to store null instead.
                     if(result.wasNull())
                         oneFieldValue = null;
                     // LOB values are rewrapped in BlobImpl or ClobImpl, built from the LOB's
                     // stream.
                     if(type.equals("java.sql.Blob") && oneFieldValue != null) {
                         oneFieldValue = new BlobImpl( ((Blob)oneFieldValue).getBinaryStream()) ;
                     }
                     if(type.equals("java.sql.Clob") && oneFieldValue != null) {
                         oneFieldValue = new ClobImpl( ((Clob)oneFieldValue).getCharacterStream()) ;
                     }
                     // Streams are read fully into memory, 1024 bytes or chars at a time, so the
                     // stored value does not depend on the result set, which find closes
                     // afterwards.
                     if(type.equals("java.io.InputStream") && oneFieldValue != null) {
                         InputStream ins = (InputStream)oneFieldValue;
                         ByteArrayOutputStream bos = new ByteArrayOutputStream();
                         int len;
                         byte[] buf = new byte[1024];

                         while((len = ins.read(buf)) > 0) {
                             bos.write(buf , 0 , len);
                         }

                         bos.close();
                         oneFieldValue = new ByteArrayInputStream(bos.toByteArray());
                     }
                     if(type.equals("java.io.Reader") && oneFieldValue != null) {
                         Reader reader = (Reader)oneFieldValue;
                         StringWriter writer = new StringWriter();
                         int len;
                         char[] buf = new char[1024];

                         while((len = reader.read(buf)) > 0) {
                             writer.write(buf , 0 , len);
                         }

                         writer.close();
                         oneFieldValue = new StringReader(writer.toString());
                     }
                 }
                 catch (Exception ex1) {
                     throw new DAOException("Unable get value,field:" + oneFieldName + ".msg:" + ex1.getMessage(), ex1);
                 }
             }

             try {
                 method = getSetMethod(propName);
                 // Strings are trimmed, so values such as padded CHAR columns lose their
                 // surrounding spaces before the setter sees them.
                 if((oneFieldValue != null) &&
                    (oneFieldValue instanceof String)) {
                     oneFieldValue = ((String)oneFieldValue).trim();
                 }
                 Object parameters[] = new Object[1];
                 parameters[0] = oneFieldValue;
                 method.invoke(this , parameters);
                 columnIndex++;
             }
             catch(Exception ex) {
                 ex.fillInStackTrace();
                 throw new DAOException("No such field:" + oneFieldName, ex);
             }
         }
     }
     finally {
         propertyChgSupport.setIgnore(false);
     }
 }

 /**
  * Skips whitespace, then collects identifier characters and dots, so "t.col" is one token. If the
  * next character is '(' or ',', the token is empty and nextIdx does not move.
  */
 private Token getNextToken(String sql , int idx) {
     StringBuffer buf = new StringBuffer();
     idx = skipSpaces(sql , idx);
     for(; (idx < sql.length()) &&
           (Character.isJavaIdentifierPart(sql.charAt(idx)) ||
           (sql.charAt(idx) == (int)('.'))); idx++)
         buf.append(sql.charAt(idx));
     Token token = new Token();
     token.token = buf.toString();
     token.nextIdx = idx;
     return token;
 }

 /**
  * Returns the index of the first non-whitespace character at or after idx.
  */
 private int skipSpaces(String sql , int idx) {
     int i = idx;
     while(Character.isWhitespace(sql.charAt(i)) && (i < sql.length())) i++;
     return i;
 }

 /**
  * idx must point at '('. Counts nesting and returns the index just past the matching ')', or the
  * string length if none is found; for "f(a(b))x" starting at 1 it returns 7, the 'x'.
  */
 private int skipBraces(String sql , int idx) {
     int count = 1;
     idx++;
     while((count > 0) && (idx < sql.length())) {
         if(sql.charAt(idx) == (int)('(')) count++;
         else if(sql.charAt(idx) == (int)(')')) count--;
         idx++;
     }
     return idx;
 }

 /**
  * The column list is parsed only on the first find, so each later call must return the same
  * select list.
  */
 protected abstract String getSearchSQL();

 /**
  * Returns true only when the thread has page-scroll parameters and every configured method name
  * appears in the current stack trace, which is captured by throwing and catching an exception.
  */
 protected boolean needPageScroll() {
     if(SystemUtil.getCurThreadAttribute("_j2ee_pagescroll_paras") == null)
         return false;

     try {
         throw new Exception();
     }
     catch(Exception ex) {
         StringWriter writer = new StringWriter();
         PrintWriter pw = new PrintWriter(writer);
         ex.printStackTrace(pw);
         String stacks = writer.toString();
         // Entries for methods inherited from this class are renamed to the runtime subclass, so
         // names configured against the subclass still match.
         stacks = StringUtil.replace(stacks , SearchDAO.class.getName() , this.getClass().getName());

         PageScrollParas paras = (PageScrollParas)SystemUtil.getCurThreadAttribute("_j2ee_pagescroll_paras");
         List methods = paras.getPageScrollMethods();
         // every configured page scroll method must appear in the current call stack
         for(Iterator it = methods.iterator(); it.hasNext(); ) {
             String method = (String)it.next();
             if(stacks.indexOf(method) < 0) return false;
         }

         return true;
     }
 }

 /**
  * Logs the runtime class name and the SQL, success at debug level and failure at error level with
  * the throwable. Both happen only when debug logging is enabled, and any other status logs
  * nothing.
  */
 protected void traceSQL(String status, String sql , Throwable t) {
     if((status.equals("SQL_SUCCESS")) && logger.isDebugEnabled()) {
         logger.debug(this.getClass().getName() + ", " + sql);
     }
     else if((status.equals("SQL_FAIL")) && logger.isDebugEnabled()) {
         logger.error(this.getClass().getName() + ", " + sql, t);
     }
 }

 /**
  * Synchronized, so parsing and the statement work of one instance do not interleave. A
  * SQLException is logged and wrapped in DAOException. The result set and statement are closed
  * with close errors ignored, while the connection from getConnection is left open here.
  */
 protected synchronized List find() throws DAOException {
     parseSql();
     Statement st = null;
     ResultSet result = null;
     String sql = null;
     try {
         sql = getSearchSQL();
         st = getConnection().createStatement();
         result = st.executeQuery(sql);
         traceSQL("SQL_SUCCESS", sql , null);
         return buildBeanList(result);
     }
     catch(SQLException e) {
         traceSQL("SQL_FAIL", sql , e);
         e.fillInStackTrace();
         throw new DAOException(e);
     }
     finally {
         try {
             if(result != null) result.close();
         }
         catch(Exception ex) {
         }
         try {
             if(st != null) st.close();
         }
         catch(Exception ex) {
         }
     }
 }

 /**
  * Final and always null, so a subclass cannot supply a where clause through this hook.
  */
 public final String getWhereClause() {
     return null;
 }

 /**
  * This and the write and key-lookup methods below throw the unchecked
  * UnsupportedOperationException instead of DAOException.
  */
 public void create() throws DAOException {
     throw new UnsupportedOperationException("create() method is not supported in SearchDAO!");
 }

 public int delete() throws DAOException {
     throw new UnsupportedOperationException("delete() method is not supported in SearchDAO!");
 }

 public void update(boolean byPrimaryKey) throws DAOException {
     throw new UnsupportedOperationException("update method is not supported in SearchDAO!");
 }

 public void update() throws DAOException {
     throw new UnsupportedOperationException("update method is not supported in SearchDAO!");
 }

 public synchronized DAO findByPrimaryKey() throws DAOException {
     throw new UnsupportedOperationException("findByPrimaryKey() method is not supported in SearchDAO!");
 }

 /**
  * Both overloads pass their arguments unchanged to DAO.
  */
 protected void addRelation(String table1 , String key , String operator , String table2 , String foreignKey) throws DAOException {
     super.addRelation(table1 , key , operator , table2 , foreignKey);
 }

 protected void addRelation(String table1 , String key , String table2 , String foreignKey) throws DAOException {
     super.addRelation(table1 , key , table2 , foreignKey);
 }

}
