package com.velrerix.tcruntime.instance.internal.deploy;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;

/**
 * contextPath is also the on-disk name under the instance's deploy directory, so it must be usable
 * as a relative file name.
 */
public interface TCDeployer {
  /**
   * Deploys an application to a tcRuntime instance
   * @param source File pointing to source directory or .war file
   * @param contextPath String ContextPath for instance, as well as file system file/directory
   * @param instanceRoot File root location of the instance
   * @param virtualHost String virtual host which the context path is hosted in
   * @param out The standard output to write to
   * @throws IOException
   * @throws TCDeployerException
   */
  void deploy(File source, String contextPath, File instanceRoot, String virtualHost, IndentingPrintStream out)
		 throws IOException, TCDeployerException;
}
