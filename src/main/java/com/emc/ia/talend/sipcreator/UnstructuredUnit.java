package com.emc.ia.talend.sipcreator;

import java.io.File;

/**
 * One unstructured file of an AIU. Units are equal when their paths are, so a file named by
 * several AIUs is written once to a package.
 */
public class UnstructuredUnit {

  private final File path;

  public UnstructuredUnit(File path) {
    this.path = path;
  }

  public File getPath() {
    return this.path;
  }

  /**
   * Name of the file, used as its zip entry.
   */
  public String getName() {
    return this.path.getName();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof UnstructuredUnit && this.path.equals(((UnstructuredUnit) other).path);
  }

  @Override
  public int hashCode() {
    return this.path.hashCode();
  }
}
