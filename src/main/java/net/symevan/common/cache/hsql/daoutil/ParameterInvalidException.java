/*
 * Checked exception thrown by getSqlType for Java types it cannot map.
 */
package net.symevan.common.cache.hsql.daoutil;

public class ParameterInvalidException extends Exception {
    public ParameterInvalidException() {
    }

    public ParameterInvalidException(String string) {
        super(string);
    }
}
