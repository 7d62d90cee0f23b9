package net.symevan.lmgr;

/**
 * Exception thrown to indicate a license validation error.
 */
public class LicenseException extends RuntimeException {
    /**
     * Unchecked, so callers of validateLicense need not declare or catch it.
     */
    public LicenseException() {
        super();
    }

    public LicenseException(String msg) {
        super(msg);
    }
}
