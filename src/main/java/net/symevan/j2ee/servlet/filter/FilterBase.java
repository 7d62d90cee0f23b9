/*
 * Base for filters that keeps the FilterConfig passed to init, so subclasses can read it later
 * through getFilterConfig.
 */
package net.symevan.j2ee.servlet.filter;

public abstract class FilterBase implements Filter {

    protected FilterConfig filterConfig = null;

    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    protected FilterConfig getFilterConfig() {
        return this.filterConfig;
    }

}
