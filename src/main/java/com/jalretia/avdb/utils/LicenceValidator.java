package com.jalretia.avdb.utils;

import com.jalretia.avdb.entities.licences.tree.LicenceTree;

import javax.inject.Singleton;

/**
 * A class providing utility methods to check that the licence status
 * is currently valid for this installation.
 */
@Singleton
public class LicenceValidator {

  /**
   * Using the supplied licence data it computes the current validity status of the licencing.
   * #expired prop represents expired state,
   * if 'true':
   * the licence is not valid
   * if 'false':
   * the licence is valid
   *
   * @param licenceTree the licence data to check
   * @return 'true' if license is valid, 'false' otherwise
   */
  public Boolean hasValidLicence(LicenceTree licenceTree) {
    // A null expired flag counts as invalid, and only an explicit false is valid.
    Boolean isExpired = licenceTree.getResponse().getExpired();
    return isExpired != null && !isExpired;
  }

}
