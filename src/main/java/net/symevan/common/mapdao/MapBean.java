/*
 * Marker interface that declares no methods for implementers to provide.
 */
package net.symevan.common.mapdao;

public interface MapBean {

}
