/*
 * Plain User with a name and a password; the password can be set but has no getter here.
 */
package net.symevan.j2ee.user;

/**
 * 缺省用户：名称和密码
 */
public class DefaultUser implements User {

  private String name;

  private String password;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
