/*
 * Packs a batch of archival units into one SIP zip file. Each addAiu call counts the unit, adds
 * its size, appends its structured data to a PDI writer that starts on the first unit from a copy
 * of the root element, and collects its unstructured files. create() then finishes the PDI, hashes
 * and validates it if enabled, and writes eas_pdi.xml, eas_sip.xml and every collected file, in
 * that order, into an uncompressed zip. Hashing and validation must be enabled, and all units
 * added, before create() is called.
 */
package com.emc.ia.talend.sipcreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.dom4j.Element;

public class SipWriter {

  private DssParameters dss;
  private boolean validationEnabled;
  private boolean hashEnabled;
  private String hashAlgorithm;
  private XsdValidator xsdValidator;
  /**
   * A set, so a unit added twice (by equals) is written only once; HashSet order is unspecified,
   * so the order of these files in the zip can vary.
   */
  private Set<UnstructuredUnit> unstructuredUnitSet = new HashSet<UnstructuredUnit>();
  private SipParameters sip;
  private File sipPath;
  private EasPdiWriter easPdiWriter = new EasPdiWriterImpl();
  private EasSipWriter easSipWriter = new EasSipWriterImpl();
  private Element rootElement;
  /**
   * Running sum of the added units' reported sizes, not the size of the zip written.
   */
  private long size = 0;

  public SipWriter(Element rootElement, File outputPath, DssParameters dss, int seqno) {
    this.rootElement = rootElement.createCopy();
    // The zip goes directly inside outputPath, named from the sequence number.
    this.sipPath = new File(outputPath, IdGenerationUtils.generateArchiveName(seqno));
    this.dss = dss;
    this.sip = new SipParameters(seqno);
  }

  public void addAiu(Aiu aiu) throws ConnectorException {
    this.sip.increaseAiuCount();
    this.setSize(this.getSize() + aiu.getSize());
    // The PDI writer starts lazily, so the root element is written only when the first unit
    // arrives.
    if (!easPdiWriter.isStarted()) {
      easPdiWriter.start(rootElement);
    }
    easPdiWriter.add(aiu.getStructuredData());
    this.unstructuredUnitSet.addAll(aiu.getUnstructuredData());
  }

  public void create() throws IOException, ConnectorException {

    easPdiWriter.end();
    // Each step opens a fresh PDI stream, so the PDI must be readable more than once. The hash is
    // stored in the SIP parameters before eas_sip.xml is written, so that file can carry it.
    if (isHashEnabled()) {
      try (InputStream istream = easPdiWriter.getPdiStream()) {
        sip.setHash(HashGenerator.computeHash(istream, getHashAlgorithm()));
        sip.setHashAlgorithm(getHashAlgorithm());
      }
    }
    if (isValidationEnabled()) {
      try (InputStream istream = easPdiWriter.getPdiStream()) {
        getXsdValidator().validate(istream);
      }
    }

    // Creates missing parent folders and replaces any earlier file at this path before it is
    // opened for writing.
    createZipFile();

    try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(getSipPath()))) {
      // Entries are stored uncompressed.
      zipOutputStream.setLevel(Deflater.NO_COMPRESSION);

      writeEasPdi(zipOutputStream);

      writeEasSip(zipOutputStream);

      writeUnstructuredData(zipOutputStream);
    }

    // Runs only after the last read of the PDI stream, which happens while the zip is written.
    easPdiWriter.close();
  }

  private void writeEasPdi(ZipOutputStream zipOutputStream) throws IOException, ConnectorException {
    ZipEntry entry = new ZipEntry("eas_pdi.xml");
    zipOutputStream.putNextEntry(entry);

    try (InputStream istream = easPdiWriter.getPdiStream()) {
      IOUtils.copy(istream, zipOutputStream);
    }
  }

  private void writeEasSip(ZipOutputStream zipOutputStream) throws IOException, ConnectorException {
    ZipEntry entry = new ZipEntry("eas_sip.xml");
    zipOutputStream.putNextEntry(entry);
    easSipWriter.writeEasSip(zipOutputStream, dss, sip);
  }

  private void writeUnstructuredData(ZipOutputStream zipOutputStream) throws IOException, ConnectorException {
    for (UnstructuredUnit u : unstructuredUnitSet) {
      // Two different units with the same name would make putNextEntry throw a duplicate-entry
      // ZipException.
      ZipEntry entry = new ZipEntry(u.getName());
      zipOutputStream.putNextEntry(entry);
      try (FileInputStream fin = new FileInputStream(u.getPath())) {
        IOUtils.copy(fin, zipOutputStream);
      }
    }
  }

  /**
   * Takes effect only if called before create().
   */
  public void enableHashCalculating(String hashAlgorithm){
    this.hashEnabled = true;
    this.hashAlgorithm = hashAlgorithm;
  }

  public void enableValidation(XsdValidator validator){
    this.validationEnabled = true;
    this.xsdValidator = validator;
  }

  protected void createZipFile() throws IOException {
    File sipPath = getSipPath();
    sipPath.getParentFile().mkdirs();
    if (sipPath.exists()) {
      sipPath.delete();
    }
    sipPath.createNewFile();
  }

  public int getAiuCount(){
    return sip.getAiuCount();
  }

  public DssParameters getDss() {
    return dss;
  }

  public void setDss(DssParameters dss) {
    this.dss = dss;
  }

  public String getHashAlgorithm() {
    return hashAlgorithm;
  }

  public void setHashAlgorithm(String hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
  }

  public boolean isHashEnabled() {
    return hashEnabled;
  }

  public void setHashEnabled(boolean hashEnabled) {
    this.hashEnabled = hashEnabled;
  }

  public boolean isLast(){
    return sip.isLast();
  }

  public void setIsLast(boolean isLast){
    this.sip.setIsLast(isLast);
  }

  public int getPageCount(){
    return sip.getPageCount();
  }

  public int getSeqno(){
    return sip.getSeqno();
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public boolean isValidationEnabled() {
    return validationEnabled;
  }

  public void setValidationEnabled(boolean validationEnabled) {
    this.validationEnabled = validationEnabled;
  }

  public XsdValidator getXsdValidator() {
    return xsdValidator;
  }

  public File getSipPath(){
    return this.sipPath;
  }

}
