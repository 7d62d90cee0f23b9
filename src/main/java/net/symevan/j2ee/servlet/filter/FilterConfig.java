/*
 * Holds one filter's settings, all drawn from the owning servlet's init parameters: its name,
 * class name, sendToNext flag and the ServletConfig. Parameters for a filter named auth are stored
 * as filter.auth.parameter.<key>, and this class maps the short key to and from that full name.
 */
package net.symevan.j2ee.servlet.filter;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;

/**
 *
 * each filter have a filterconfig
 * the filter config will be initialized according to the servlet config
 * this class holds the config information of any filter.
 *
 *
 *
 */
public class FilterConfig {

    /**
     * filter name
     */
    protected String filterName = null;
    /**
     * if the session are serialized
     */
    protected transient ServletConfig servletConfig = null;
    /**
     * the init parameter
     */
    protected Vector initParameterNames = null;

    protected String filterClassName = null;

    /**
     * Read by FilterChain.buildFilters: when true, the filter goes into the chain handed on to the
     * next servlet instead of the current chain.
     */
    private boolean sendToNext;


    public String getInitParameter(String name) {

        // The servletConfig must be set before this call; for filter auth,
        // getInitParameter("page") reads filter.auth.parameter.page.
        return servletConfig.getInitParameter("filter." + filterName +
                ".parameter." +name);
    }

    public Enumeration getInitParameterNames() {
      // Names are gathered on the first call and cached, so the init parameters are scanned once;
      // a filter with none gets an empty enumeration.
      if(initParameterNames!=null){
        return initParameterNames.elements();
      }
      Enumeration enumeration = servletConfig.getInitParameterNames();
      while (enumeration.hasMoreElements()) {
        String keyname = (String) enumeration.nextElement();
        if (keyname.indexOf(new StringBuffer("filter.").append(String.valueOf(filterName)).append(".parameter.").toString()) != 0)
          continue;
        keyname = keyname.substring(new StringBuffer("filter.").append(filterName).append(
            ".parameter.").length(), keyname.length());
        if (initParameterNames == null) initParameterNames = new Vector();
        initParameterNames.add(keyname);
      }
      if (initParameterNames == null) initParameterNames = new Vector();
      return initParameterNames.elements();
    }

    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    public void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    String getFilterClassName() {
        return filterClassName;
    }

    void setFilterClassName(String filterClassName) {
        this.filterClassName = filterClassName;
    }

    public void setSendToNext(boolean sendToNext) {
        this.sendToNext = sendToNext;
    }

    public boolean isSendToNext() {
        return sendToNext;
    }

}
