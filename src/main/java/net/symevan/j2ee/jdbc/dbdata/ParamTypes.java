/*
 * Translates between the string names used in the Param type attribute and the int codes in
 * java.sql.Types, and picks a code from a Java value's runtime class. getSqlType maps each name to
 * one code, getParamType folds several JDBC codes into the nearest name, and getTypeFromObject
 * infers a code from an instance. All three methods throw UnsupportedOperationException for
 * anything they do not list.
 */
package net.symevan.j2ee.jdbc.dbdata;

/**
 * Database data types to create Param objects
 */
public class ParamTypes {
    /**
     * These names match the values declared for the Param type attribute.
     */
    public final static String INTEGER = "INTEGER";
    public final static String FLOAT = "FLOAT";
    public final static String VARCHAR = "VARCHAR";
    public final static String DATE = "DATE";
    public final static String TIMESTAMP = "TIMESTAMP";
    public final static String TIME = "TIME";
    public final static String BLOB = "BLOB";
    public final static String CLOB = "CLOB";

    /**
     * Compares case-sensitively with equals, so "integer" is rejected. A null type throws
     * NullPointerException at the first comparison.
     */
    public static int getSqlType( String type ) {
        if( type.equals(INTEGER) ) {
            return java.sql.Types.INTEGER;
        } else if( type.equals(FLOAT) ) {
            return java.sql.Types.FLOAT;
        } else if( type.equals(VARCHAR) ) {
            return java.sql.Types.VARCHAR;
        } else if( type.equals(DATE) ) {
            return java.sql.Types.DATE;
        } else if( type.equals(TIMESTAMP) ) {
            return java.sql.Types.TIMESTAMP;
        } else if( type.equals(TIME) ) {
            return java.sql.Types.TIME;
        } else if( type.equals(BLOB) ) {
            return java.sql.Types.BLOB;
        } else if( type.equals(CLOB) ) {
            return java.sql.Types.CLOB;
        } else {
            throw new UnsupportedOperationException("Type Not Supported yet!");
        }
    }

    /**
     * The mapping is many-to-one, so a round trip loses detail: SMALLINT gives INTEGER, and
     * getSqlType(INTEGER) then returns Types.INTEGER. In the same way, DECIMAL comes back as FLOAT
     * and LONGVARCHAR comes back as CLOB.
     */
    public static String getParamType( int sqlType ) {
        switch( sqlType ) {
            case java.sql.Types.SMALLINT :
            case java.sql.Types.INTEGER :
            case java.sql.Types.TINYINT :
                return INTEGER;
            case java.sql.Types.NUMERIC :
            case java.sql.Types.DECIMAL :
            case java.sql.Types.REAL :
            case java.sql.Types.DOUBLE :
            case java.sql.Types.FLOAT :
                return FLOAT;
            case java.sql.Types.VARCHAR :
                return VARCHAR;
            case java.sql.Types.TIME :
                return TIME;
            case java.sql.Types.TIMESTAMP :
                return TIMESTAMP;
            case java.sql.Types.DATE :
                return DATE;
            case java.sql.Types.CLOB :
            case java.sql.Types.LONGVARCHAR :
                return CLOB;
            case java.sql.Types.VARBINARY :
            case java.sql.Types.LONGVARBINARY :
            case java.sql.Types.BLOB :
                return BLOB;
            default:
                throw new UnsupportedOperationException("Not Supported yet!");
        }
    }

    /**
     * A null obj throws NullPointerException at the first statement. The instanceof checks run in
     * order and also match subclasses; Timestamp extends java.util.Date rather than java.sql.Date,
     * so the DATE check does not catch it.
     */
    public static int getTypeFromObject( Object obj ) {
        obj.getClass().getName();
        if( obj instanceof Integer ) {return java.sql.Types.INTEGER;}
        if( obj instanceof String ) {return java.sql.Types.VARCHAR;}
        if( obj instanceof java.sql.Date ) {return java.sql.Types.DATE;}
        if( obj instanceof java.sql.Time ) {return java.sql.Types.TIME;}
        if( obj instanceof java.sql.Timestamp ) {return java.sql.Types.TIMESTAMP;}
        // Double, Float and BigDecimal all map to FLOAT. Long and Short are not listed, so they
        // fall through to the exception.
        if( obj instanceof Double ) {return java.sql.Types.FLOAT;}
        if( obj instanceof Float ) {return java.sql.Types.FLOAT;}
        if( obj instanceof java.math.BigDecimal ) {return java.sql.Types.FLOAT;}
        if( obj instanceof java.sql.Blob ) {return java.sql.Types.BLOB;}
        if( obj instanceof java.sql.Clob ) {return java.sql.Types.CLOB;}
        throw new UnsupportedOperationException("Not Supported yet!");
    }
}
