/*
 * Contract for a login user: the name can be read and set, the password only set.
 */
package net.symevan.j2ee.user;

/**
 * 登录用户，保存在session中
 */
public interface User {

  public String getName();

  public void setName(String name);

  public void setPassword(String password);
}
