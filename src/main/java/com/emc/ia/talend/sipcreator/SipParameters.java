/*
 * Holds the mutable per-package values that EasSipWriterImpl writes into the SIP descriptor; only
 * the sequence number is fixed at construction.
 */
package com.emc.ia.talend.sipcreator;

import java.util.Arrays;

/**
 * Class which contains additional parameters of SIP.
 */
public class SipParameters {
  /**
   * Written as is_last; false until a caller marks the final package.
   */
  private boolean isLast = false;
  /**
   * Written as page_count; stays 0 unless setPageCount is called.
   */
  private int pageCount = 0;
  private int aiuCount = 0;
  /**
   * Stays null unless set, and while it is null no pdi_hash element is written.
   */
  private String hash;
  private String hashAlgorithm;
  private final int seqno;

  public SipParameters(int seqno) {
    this.seqno = seqno;
  }

  /**
   * Counts one AIU per call; setAiuCount overwrites the count instead.
   */
  public void increaseAiuCount() {
    aiuCount++;
  }

  public int getAiuCount() {
    return aiuCount;
  }

  public void setAiuCount(int aiuCount) {
    this.aiuCount = aiuCount;
  }

  public boolean isLast() {
    return isLast;
  }

  public void setIsLast(boolean isLast) {
    this.isLast = isLast;
  }

  public int getPageCount() {
    return pageCount;
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  public int getSeqno() {
    return seqno;
  }

  public String getHashAlgorithm() {
    return hashAlgorithm;
  }

  public void setHashAlgorithm(String hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public static void main(String[] args) {
    System.out.println("Arrays.toString(new String[] {\"a\", \"b\"}) = " + Arrays.toString(new String[]{"a", "b"}));
    new Thread(){
      @Override
      public void run(){
        throw new RuntimeException("HI");
      }
    }.start();

  }
}
