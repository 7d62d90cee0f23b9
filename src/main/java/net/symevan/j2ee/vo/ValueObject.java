package net.symevan.j2ee.vo;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import net.symevan.j2ee.dao.PageScrollParas;
import net.symevan.j2ee.util.SystemUtil;

/**
 * Base class for a Java Value Object (JVO hereinafter). A class needs to
 * extend this class if it is used as a Value Object.
 */
public class ValueObject implements Serializable {

    // ------------------------------------ Constants ------------------------------------

    private static final String PAGESCROLL_NEED_PROCESS_NAME = "_j2ee_pagescroll_need_process";

    // Attributes for paging
    private PageScrollParas pageScrollParas = null;

    // State flags
    private boolean dirty = false;
    private boolean newStatus = false;
    private boolean deleted = false;

    // -------------------------------------- Constructors --------------------------------------

    public ValueObject() {
        // Process pagescroll
        if (!getPageScrollNeedProcess()) {
            // Processing is off unless resumeProcessPageScroll set the flag for the current
            // thread; an absent flag counts as off.
            return;
        }

        pageScrollParas = (PageScrollParas) SystemUtil.getCurThreadAttribute("_j2ee_pagescroll_paras");
        if (pageScrollParas == null) {
            return;
        }
        // Works on a clone, so removing methods below changes only this object's copy and not the
        // shared parameters.
        pageScrollParas = (PageScrollParas) pageScrollParas.clone();

        // The exception is thrown only so that its printed stack trace lists every calling method
        // as text.
        try {
            // Throw to capture the current call stack
            throw new Exception();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacks = sw.toString();

            // Remove methods that appear on the current call stack
            Collection methods = pageScrollParas.getPageScrollMethods();
            HashSet needRemoveMethods = new HashSet(methods.size());
            for (Iterator it = methods.iterator(); it.hasNext();) {
                String method = (String) it.next();
                // This is a substring match on the whole trace, so a method name that occurs
                // inside any frame line counts as being on the stack.
                if (stacks.indexOf(method) < 0) {
                    continue;
                }
                needRemoveMethods.add(method);
            }
            // Removal runs in a second pass so that the collection returned by
            // getPageScrollMethods is not changed while the first loop walks it.
            for (Iterator it = needRemoveMethods.iterator(); it.hasNext();) {
                pageScrollParas.removePageScrollMethod((String) it.next());
            }
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setNew(boolean newStatus) {
        this.newStatus = newStatus;
    }

    public boolean isNew() {
        return newStatus;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Suspend process pagescroll logic.
     */
    public static void suspendProcessPageScroll() {
        // Sets the flag for the current thread only; other threads keep their own setting.
        SystemUtil.setCurThreadAttribute(PAGESCROLL_NEED_PROCESS_NAME, new Boolean(false));
    }

    /**
     * Resume process pagescroll logic.
     */
    public static void resumeProcessPageScroll() {
        SystemUtil.setCurThreadAttribute(PAGESCROLL_NEED_PROCESS_NAME, new Boolean(true));
    }

    /**
     * Get whether need process pagescroll logic.
     *
     * @return Whether need process pagescroll logic.
     */
    private static boolean getPageScrollNeedProcess() {
        Boolean needProcessBool = (Boolean) SystemUtil.getCurThreadAttribute(PAGESCROLL_NEED_PROCESS_NAME);
        if (needProcessBool == null) {
            return false;
        }

        return needProcessBool.booleanValue();
    }

    public PageScrollParas getPageScrollParas() {
        return pageScrollParas;
    }

}
