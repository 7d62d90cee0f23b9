package net.symevan.j2ee.servlet.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 此接口用于定义j2ee servlet体系下http
 * 请求的过滤机制，使用方法参看FilterChain。
 *
 *
 *
 */
public interface Filter {
    /**
     * 初始化本Filter，一些初装载需要处理的搞这里来做
     * 此方法来初的时候可以通过参数得到来自部 署文件
     * 中的一些信息。
     * @param filterConfig FilterConfig 来自部 署接口FilterConfig
     */
     public void init(FilterConfig filterConfig);
    /**
     * 它定义任务处理逻辑当发现本Filter不需要后续Filter来处理的时候不要
     * 调用filterChain.doFilter(request, response);
     * @param request HttpServletRequest  http servlet 的request对象
     * @param response HttpServletResponse  http servlet 的response对象
     * @param filterChain FilterChain
     * @throws FilterException
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws
        FilterException;
}
