package com.jalretia.avdb.entities.credentials;

/**
 * The administrator account the licence check logs in with.
 */
public class JalretiaCredentials {

  private final String name;
  private final String password;

  public JalretiaCredentials(String name, String password) {
    this.name = name;
    this.password = password;
  }

  public String getName() {
    return name;
  }

  public String getPassword() {
    return password;
  }
}
