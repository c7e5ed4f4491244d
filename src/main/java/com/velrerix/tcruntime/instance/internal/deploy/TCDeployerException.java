/*
 * Checked exception that carries a message for deployment failures.
 */
package com.velrerix.tcruntime.instance.internal.deploy;

public class TCDeployerException extends Exception {
  public TCDeployerException(String msg) {
	super(msg);
  }

}
