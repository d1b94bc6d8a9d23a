package com.jalretia.avdb.exceptions;

import com.jalretia.avdb.entities.licences.tree.LicenceTreeExceptionEntity;

public class LicenseTreeException extends RuntimeException {

  /**
   * Transient, so a serialized copy of this exception comes back with a null entity.
   */
  private final transient LicenceTreeExceptionEntity treeException;

  public LicenseTreeException(LicenceTreeExceptionEntity treeException) {
    super();
    this.treeException = treeException;
  }

  public LicenceTreeExceptionEntity getTreeException() {
    return treeException;
  }
}
