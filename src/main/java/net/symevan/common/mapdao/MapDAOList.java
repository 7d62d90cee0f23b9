/*
 * ArrayList whose get returns a new placeholder Object for indexes at or beyond size.
 */
package net.symevan.common.mapdao;

import java.util.ArrayList;

/**
 * 增加get时返回值
 * 
 * 
 */
public class MapDAOList extends ArrayList{

    @Override
    public Object get(int k){
        if(size()>k){
            return super.get(k);
        }
       return new Object();
    }

}
