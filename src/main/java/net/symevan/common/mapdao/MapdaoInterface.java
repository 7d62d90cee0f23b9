/*
 * Single callback reporting a property change with its old and new values.
 */
package net.symevan.common.mapdao;

public interface MapdaoInterface {
	
	
	public void firePropertyChange(String propertyName,Object oldValue,Object newValue);

}
