/*
 * A list whose get creates and appends elements of the given class until the requested index
 * exists.
 */
package net.symevan.common.mapdao;

import java.util.ArrayList;

import net.symevan.j2ee.dao.DAO;

/**
 * 自动填充ArrayList值的类
 */
public class AutoFillList<E> extends ArrayList {

	private Class classzz;

	public AutoFillList(Class mainClass) {

		classzz = mainClass;
	}

	@Override
	public Object get(int i) {
		// A negative index adds nothing, so super.get throws. A failed no-arg construction is
		// rethrown as IllegalArgumentException.
		while (size() < i + 1) {
			if (MapDAO.class.isAssignableFrom(classzz)) {
				add((E) DAO.getNewDAOBean(classzz));
			} else {
				try {
					add((E) classzz.newInstance());
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}
		}
		return super.get(i);

	}
}
