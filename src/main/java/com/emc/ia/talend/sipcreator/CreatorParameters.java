package com.emc.ia.talend.sipcreator;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for storing creator parameters.
 */
public class CreatorParameters {

  /**
   * Output directory of SIP packages.
   */
  public final File outputPath;
  /**
   * Flag means that created package should contain unstructured data.
   */
  public final boolean processUnstructured;
  /**
   * Flag means that it is necessary to split packages by counting of AIUs in it.
   */
  public final boolean splitByCount;
  /**
   * Maximum count of AIUs in the package.
   */
  public final long splitCount;
  /**
   * Flag means that it is necessary to split packages by size of unstructured data in it.
   */
  public final boolean splitBySize;
  /**
   * Maximum size of unstructured data in package.
   */
  public final long splitSize;
  /**
   * Flag means that package hash should be calculated.
   */
  public final boolean calculateHash;
  /**
   * Algorithm of hash calculating.
   * Required field.
   */
  public final String hashAlgorithm;
  /**
   * Flag means that structured data in AIU should be validated to XSD file for given PDI schema.
   */
  public final boolean xsdValidate;
  /**
   * XSD schema of PDI.
   * Required field.
   */
  public final File xsdFile;
  /**
   * DSS parameters.
   * Required structure.
   */
  public final DssParameters dss;
  /**
   * Set of XPath's for selection of file name from structured data.
   */
  public final Set<String> xPathSet;
  /**
   * Path to directory with unstructured data.
   * Required field.
   */
  public final File unstructuredDataFolder;

  /**
   * Instances are only made by Builder.create, which checks the required fields first.
   */
  private CreatorParameters(File outputPath,
                            boolean processUnstructured,
                            boolean splitByCount,
                            long splitCount,
                            boolean splitBySize,
                            long splitSize,
                            boolean calculateHash,
                            String hashAlgorithm,
                            boolean xsdValidate,
                            File xsdFile,
                            DssParameters dss,
                            Set<String> xPathSet,
                            File unstructuredDataFolder) {
    this.outputPath = outputPath;
    this.processUnstructured = processUnstructured;
    this.splitByCount = splitByCount;
    this.splitCount = splitCount;
    this.splitBySize = splitBySize;
    this.splitSize = splitSize;
    this.calculateHash = calculateHash;
    this.hashAlgorithm = hashAlgorithm;
    this.xsdValidate = xsdValidate;
    this.xsdFile = xsdFile;
    this.dss = dss;
    this.xPathSet = xPathSet;
    this.unstructuredDataFolder = unstructuredDataFolder;
  }

  /**
   * Builder for creator parameters.
   */
  public static class Builder {
    private File outputPath;
    /**
     * Each flag defaults to false and is turned on only by the setter of its value.
     */
    private boolean processUnstructured = false;
    private boolean splitByCount;
    private long splitCount;
    private boolean splitBySize = false;
    private long splitSize;
    private boolean calculateHash = false;
    private String hashAlgorithm;
    private boolean xsdValidate = false;
    private File xsdFile;
    private DssParameters dss;
    /**
     * This same set is handed to the built object, so addXPath after create also changes the set
     * of that object.
     */
    private Set<String> xPathSet = new HashSet<String>();
    private File unstructuredDataFolder;
    private String pattern;

    /**
     * Setting an algorithm always turns hash calculation on; there is no way to turn it off again.
     */
    public CreatorParameters.Builder setHashAlgorithm(String hashAlgorithm) {
      this.hashAlgorithm = hashAlgorithm;
      this.calculateHash = true;
      return this;
    }

    public CreatorParameters.Builder setOutputPath(File outputPath) {
      this.outputPath = outputPath;
      return this;
    }

    public CreatorParameters.Builder setOutputPath(String outputPath) {
      this.outputPath = new File(outputPath);
      return this;
    }

    public CreatorParameters.Builder setProcessUnstructured(boolean processUnstructured) {
      this.processUnstructured = processUnstructured;
      return this;
    }

    /**
     * SipCreator closes a package when one more AIU would exceed this count; with a count of 100
     * the 101st AIU starts the next package.
     */
    public CreatorParameters.Builder setSplitCount(long splitCount) {
      this.splitCount = splitCount;
      this.splitByCount = true;
      return this;
    }

    /**
     * Compared with the sum of Aiu.getSize of the AIUs in a package; a single AIU larger than this
     * makes SipCreator throw ConnectorException.
     */
    public CreatorParameters.Builder setSplitSize(long splitSize) {
      this.splitSize = splitSize;
      this.splitBySize = true;
      return this;
    }

    public CreatorParameters.Builder setUnstructuredDataFolder(File unstructuredDataFolder) {
      this.unstructuredDataFolder = unstructuredDataFolder;
      return this;
    }

    public CreatorParameters.Builder setUnstructuredDataFolder(String unstructuredDataFolder) {
      this.unstructuredDataFolder = new File(unstructuredDataFolder);
      return this;
    }

    public CreatorParameters.Builder addXPath(String xPath) {
      xPathSet.add(xPath);
      return this;
    }

    public CreatorParameters.Builder setDss(DssParameters dss) {
      this.dss = dss;
      return this;
    }

    /**
     * Setting a schema file always turns validation on.
     */
    public CreatorParameters.Builder setXsdFile(File xsdFile) {
      this.xsdValidate = true;
      this.xsdFile = xsdFile;
      return this;
    }

    public CreatorParameters.Builder setXsdFile(String xsdFile) {
      return setXsdFile(new File(xsdFile));
    }

    /**
     * Creates a new object with specified parameters.
     *
     * @return New object.
     */
    public CreatorParameters create() {
      // The folder is required only when unstructured data is processed.
      if (processUnstructured && this.unstructuredDataFolder == null) {
        throw new IllegalArgumentException("unstructuredDataFolder is not set");
      }
      if (this.outputPath == null) {
        throw new IllegalArgumentException("outputPath is not set");
      }
      if (this.dss == null) {
        throw new IllegalArgumentException("dss is not set");
      }
      // calculateHash becomes true only in setHashAlgorithm, so this fails only when that setter
      // got null.
      if (calculateHash && hashAlgorithm == null) {
        throw new IllegalArgumentException("hashAlgorithm is not set");
      }
      // xsdValidate becomes true only in setXsdFile, so this fails only when that setter got a
      // null File.
      if (xsdValidate && xsdFile == null) {
        throw new IllegalArgumentException("xsdFile is not set");
      }

      return new CreatorParameters(this.outputPath,
                             this.processUnstructured,
                             this.splitByCount,
                             this.splitCount,
                             this.splitBySize,
                             this.splitSize,
                             this.calculateHash,
                             this.hashAlgorithm,
                             this.xsdValidate,
                             this.xsdFile,
                             this.dss,
                             this.xPathSet,
                             this.unstructuredDataFolder);
    }
  }
}
