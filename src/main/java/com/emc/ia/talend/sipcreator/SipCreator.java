package com.emc.ia.talend.sipcreator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Class for creating SIP's.
 * Works as state machine that allows add structured data to AIU until end of file method call which finishes
 * process and returns list of created SIP's.
 * Allows process structured and unstructured AIU data.
 * Possess the logic for splitting SIP to several SIP's.
 */
public class SipCreator {
  private static Logger log = Logger.getLogger(SipCreator.class);

  private CreatorParameters parameters;
  private Element rootElement;

  private SipWriter currentSip;
  private int seqno = 0;



  private List<SipWriter> createdSips = new ArrayList<SipWriter>();
  private XsdValidator xsdValidator;

  /**
   * Constructor of SipCreator.
   *
   * @param parameters Creator parameters.
   * @throws ConnectorException
   */
  public SipCreator(CreatorParameters parameters) throws ConnectorException {
    this.parameters = parameters;
  }

  /**
   * Add document to the process of creating SIP's.
   *
   * @param document Document which contains AIU data.
   * @return Count of AIU's which were added.
   * @throws IOException
   * @throws ConnectorException
   */
  public int addDocument(Document document) throws IOException, ConnectorException {
    Element root = document.getRootElement();
    // first run
    if (rootElement == null) {
      // The first document's root, emptied, is the root tag of every package's PDI; roots of later
      // documents are not used.
      rootElement = root.createCopy();
      rootElement.clearContent();
    }
    // Each child of the root is one AIU.
    for (Element element : root.elements()) {
      addData(element.createCopy());
    }
    return root.elements().size();
  }

  private SipWriter nextSip() throws IOException, ConnectorException {
    // Incremented before use, so the first package has seqno 1.
    SipWriter sip = new SipWriter(rootElement, parameters.outputPath, parameters.dss, ++seqno);
    log.info("Creating SIP " + sip.getSipPath().getCanonicalPath());
    if (parameters.xsdValidate) {
      // Created once and shared by all packages.
      if (xsdValidator == null) {
        xsdValidator = new XsdValidator(parameters.xsdFile);
      }
      sip.enableValidation(xsdValidator);
    }
    if (parameters.calculateHash) {
      sip.enableHashCalculating(parameters.hashAlgorithm);
    }
    return sip;
  }

  private void addData(Element structuredData) throws IOException, ConnectorException {
    Aiu aiu;
    // first run
    if (currentSip == null) {
      currentSip = nextSip();
    }
    if (parameters.processUnstructured) {
      Set<UnstructuredUnit> unSet = getUnstructuredDataForAiu(structuredData);
      aiu = new Aiu(structuredData, unSet);
    } else {
      aiu = new Aiu(structuredData);
    }
    // throw exception when AIU size is more than split size
    if (parameters.splitBySize && aiu.getSize() > parameters.splitSize) {
      throw new ConnectorException("AIU size is more than package can contain");
    }
    // Checked before adding, so a package is finished when this AIU would push it past a limit;
    // with splitCount 2 the third AIU closes package 1 and starts package 2.
    if ((parameters.splitByCount && currentSip.getAiuCount() + 1 > parameters.splitCount)
      || (parameters.splitBySize && currentSip.getSize() + aiu.getSize() > parameters.splitSize)) {
      currentSip.create();
      createdSips.add(currentSip);
      currentSip = nextSip();
    }
    currentSip.addAiu(aiu);
  }

  private Set<UnstructuredUnit> getUnstructuredDataForAiu(Element structuredData) {
    Set<UnstructuredUnit> unSet = new HashSet<UnstructuredUnit>();

    // the element can belong to only one document, so it is created once for all XPaths
    Document d = DocumentHelper.createDocument(structuredData);
    for (String xPath : parameters.xPathSet) {
      List objects = d.selectNodes(xPath);
      for (Object object : objects) {
        if (object instanceof Element) {
          Element element = (Element) object;
          // The element text is a file name relative to the unstructured data folder.
          unSet.add(new UnstructuredUnit(resolveInFolder(parameters.unstructuredDataFolder, element.getText())));
        }
      }
    }
    return unSet;
  }

  /**
   * Rejects names that leave the folder after normalising, e.g. "../x"; Path.startsWith compares
   * whole path parts, so "/data2" is not inside "/data".
   */
  private static File resolveInFolder(File folder, String name) {
    File file = new File(folder, name);
    Path base = new File(folder, "").toPath().toAbsolutePath().normalize();
    if (!file.toPath().toAbsolutePath().normalize().startsWith(base)) {
      throw new IllegalArgumentException("File is outside of unstructured data folder: " + name);
    }
    return file;
  }

  /**
   * End file method. Completes process of AIU's addition and returns list of created SIP's.
   *
   * @return List of created SIP.
   * @throws IOException
   * @throws ConnectorException
   */
  public List<SipWriter> create() throws IOException, ConnectorException {
    // At least one AIU must have been added, since currentSip is created in addData; only this
    // last package is marked as last.
    currentSip.setIsLast(true);
    currentSip.create();
    createdSips.add(currentSip);
    return createdSips;
  }
}
