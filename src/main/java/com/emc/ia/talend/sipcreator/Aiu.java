package com.emc.ia.talend.sipcreator;

import java.util.HashSet;
import java.util.Set;

import org.dom4j.Element;

/**
 * Represents AIU.
 * Contains structured and unstructured data.
 */
public class Aiu {

  /**
   * Copied in both constructors so the element is detached from its source document and can be put
   * into the PDI of any package.
   */
  private Element structuredData;
  private Set<UnstructuredUnit> unstructuredData;

  private long size = 0;

  /**
   * Sums the file lengths of all units; called again whenever a unit is added.
   */
  private void calculateSize() {
    size = 0;
    for (UnstructuredUnit u : unstructuredData) {
      size = size + u.getPath().length();
    }
  }

  /**
   * Constructor.
   *
   * @param structuredData AIU structured data
   * @param unstructuredData AIU unstructured data.
   */
  public Aiu(Element structuredData, Set<UnstructuredUnit> unstructuredData) {
    // The set is stored as given, not copied.
    this.unstructuredData = unstructuredData;
    this.structuredData = structuredData.createCopy();
    calculateSize();
  }

  public Aiu(Element structuredData) {
    this.structuredData = structuredData.createCopy();
    this.unstructuredData = new HashSet<UnstructuredUnit>();
    calculateSize();
  }

  public void addUnstructuredUnit(UnstructuredUnit unit) {
    unstructuredData.add(unit);
    calculateSize();
  }

  public long getSize() {
    return size;
  }

  public Element getStructuredData() {
    return structuredData;
  }

  public Set<UnstructuredUnit> getUnstructuredData() {
    return unstructuredData;
  }
}
