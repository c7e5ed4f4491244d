/*
 * Contract for managing runtimes: setting the directory that holds local ones, listing remote and
 * local runtimes as Runtimes, checking and resolving versions locally or remotely, downloading and
 * installing, finding the latest version overall or within a major version, and removing one. The
 * interface fixes only the signatures and the checked exceptions each call may raise.
 */
package com.velrerix.tcruntime.instance.internal.runtimes;

import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;

public interface RuntimeManager {
  void setRuntimesDirectory(File repositoryDir) throws RuntimeManagerException;

  File getRuntimesDirectory() throws RuntimeManagerException;

  Runtimes getAvailableRemoteRuntimes() throws RuntimeManagerException;

  boolean versionExists(Version version) throws RuntimeManagerException;

  boolean localVersionExists(Version version) throws RuntimeManagerException;

  boolean remoteVersionExists(Version version) throws RuntimeManagerException;

  Runtime useVersion(Version version) throws RuntimeManagerException, RuntimeNotFoundException;

  Runtime getRemoteVersion(Version version) throws RuntimeManagerException;

  Runtime getLocalVersion(Version version) throws RuntimeManagerException;

  /**
   * Unlike useVersion, declares only RuntimeNotFoundException.
   */
  Runtime getVersion(Version version) throws RuntimeNotFoundException;

  /**
   * Declares plain Exception, so callers must catch or pass on any checked exception.
   */
  Runtime downloadAndInstallRuntime(Version version) throws Exception;

  Version getLatestVersion() throws RuntimeManagerException, RuntimeNotFoundException;

  /**
   * The overloads take either a Version or just its major number.
   */
  Version getLatestRemoteVersionFromMajorVersion(Version version) throws RuntimeManagerException;

  Version getLatestRemoteVersionFromMajorVersion(int majorVersion) throws RuntimeManagerException;

  Version getLatestLocalVersionFromMajorVersion(int majorVersion) throws RuntimeManagerException;

  Version getLatestLocalVersionFromMajorVersion(Version version) throws RuntimeManagerException;

  Runtime getLatestRemoteRuntime() throws RuntimeManagerException;

  Runtime getLatestLocalRuntime() throws RuntimeManagerException;
  
  boolean isOnDemandEnabled() throws RuntimeManagerException;
  
  void validateVersion(Version version) throws RuntimeNotFoundException;
  
  String suggestFromVersion(Version version) throws RuntimeManagerException;
  
  void removeRuntime(Version version) throws RuntimeNotFoundException, RuntimeManagerException;
  
  /**
   * Declares no checked exception, unlike the other queries.
   */
  Runtimes getLocalRuntimes();
}
