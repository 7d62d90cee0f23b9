/*
 * Builds cglib subclass proxies whose one-argument setters report a property change before the
 * real setter runs, and provides reflection helpers for bean properties. getDAO points the shared
 * Enhancer at the class and at this interceptor, then creates the instance. intercept then
 * receives every proxied call and always finishes through invokeSuper.
 */
package net.symevan.common.mapdao;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Method;

import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.j2ee.dao.DAO;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class MapdaoProxyInvocationHandler implements MethodInterceptor,Serializable {
	protected static final transient Log log = LogFactory
			.getLog("MapdaoProxyInvocationHandler", MapDAO.class);
	private Enhancer enhancer = new Enhancer();

	public Object getDAO(Class clz) {
		enhancer.setSuperclass(clz);
		enhancer.setCallback(this);
		Object object = null;
		try {
			object = enhancer.create();
		} catch (Exception e) {
			
			// If proxying fails, a plain instance is created instead, and calls on it are not
			// intercepted.
			try {
				object = clz.newInstance();
			} catch (Exception e1) {
				log.error(clz + " new err"); 
				throw new IllegalArgumentException(clz + " new err", e1);
			}

		}
		return object;
	}

	@Override
	public Object intercept(Object o, Method method, Object[] args,
			MethodProxy proxy) throws Throwable {
		
		// Precondition: proxied classes are MapDAO types; otherwise this cast throws
		// ClassCastException.
		MapDAO mapDAO = (MapDAO) o;
		if (!isBaseMethod(method)&&method.getName().startsWith("set") && args.length == 1) {
			// 得到字段名子
			String fieldName = method.getName().substring(3,method.getName().length());
			
			// setUserId gives UserId, then userId once the first letter is lower-cased.
			fieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1,fieldName.length());
			
			Method getMethod=null;
			try {
				// Replacing the leading s gives the getter name, so setUserId looks up getUserId
				// with getDeclaredMethod on the runtime class.
				getMethod=mapDAO.getClass().getDeclaredMethod("g"+method.getName().substring(1,method.getName().length()));//是否有get方法
			} catch (NoSuchMethodException e) {
				// 没有get方法时旧值为空
			}
			
			// Read before invokeSuper, so this is the value the setter is about to replace.
			Object oldObject = getMethod == null ? null : getMethod.invoke(mapDAO);
			if(mapDAO instanceof DAO){
				((DAO) mapDAO).firePropertyChange(fieldName, oldObject, args[0]);
			}
		}

			// Every call, whether a setter or not, runs the superclass method with the original
			// arguments.
			return proxy.invokeSuper(o, args);
	}
/**
 * 是否为setValueMap或MapDAO、DAO自身的方法
 * @param method
 * @return
 */
	public boolean isBaseMethod(Method method){
		if(method.getName().equals("setValueMap")) return true;
		// Method.equals compares declaring class, name, parameter types and return type against
		// the public methods of MapDAO, then those of DAO.
		Method[] methods=MapDAO.class.getMethods();
		for(int j=0;methods.length>j;j++){
			Method methodbase=methods[j];
			if(methodbase.equals(method)){
				return true;
			}
		}
		Method[] daomethods=DAO.class.getMethods();
		for(int j=0;daomethods.length>j;j++){
			Method methodbase=daomethods[j];
			if(methodbase.equals(method)){
				return true;
			}
		}	
		return false;
	}


	/**
	 * List 属性的元素类型(取自字段的泛型参数), 不知道时为 Object
	 */
	public static Class getInnerClass(String property, Class beanClass) {
		// Walks up from beanClass, and the first class that declares the field decides:
		// List<ColInfo> gives ColInfo, while a raw List, a wildcard or a type variable gives
		// Object.
		for (Class c = beanClass; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(property);
				if (field.getGenericType() instanceof ParameterizedType) {
					Object type = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
					if (type instanceof Class) return (Class) type;
				}
				return Object.class;
			} catch (NoSuchFieldException e) {
			}
		}
		return Object.class;
	}

	/**
	 * 是否为 MapDAO、DAO 或 Object 自身的属性, 而非 bean 自己的
	 */
	public static boolean isBaseMethod(String property, Class beanClass) {
		try {
			// DAO subclasses are checked against the bean properties of DAO, other classes against
			// those of MapDAO; Introspector also lists Object's class property, so "class" counts
			// as base.
			Class base = DAO.class.isAssignableFrom(beanClass) ? DAO.class : MapDAO.class;
			PropertyDescriptor[] props = Introspector.getBeanInfo(base).getPropertyDescriptors();
			for (int i = 0; i < props.length; i++)
				if (props[i].getName().equals(property)) return true;
			return false;
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
