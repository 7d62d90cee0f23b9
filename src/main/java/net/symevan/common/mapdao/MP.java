/*
 * Contract for objects whose state is read and replaced as a Map.
 */
package net.symevan.common.mapdao;

import java.util.Map;

/**
 * 操作ValueMap的接口类
 */
public interface MP {
 public MP setValueMap(Map valueMap) throws Exception;

 public Map getValueMap() throws Exception;
 
}
