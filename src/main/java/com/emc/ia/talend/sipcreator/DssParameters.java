package com.emc.ia.talend.sipcreator;

import java.util.Date;
import java.util.Objects;

/**
 * Class for storing DSS parameters.
 */
public final class DssParameters {
  /**
   * Name of holding.
   */
  public final String holding;
  /**
   * Archive ID.
   */
  public final String id;
  /**
   * Name of PDI schema to used validation of structured data in packages.
   */
  public final String pdiSchema;
  /**
   * Version of PDI schema.
   */
  public final String pdiSchemaVersion;
  /**
   * Production date of the package.
   */
  public final Date productionDate;
  /**
   * Base retention date for the AIU in package.
   */
  public final Date baseRetentionDate;
  /**
   * ID of producer system.
   */
  public final String producer;
  /**
   * Name of entity or company which produced the package.
   */
  public final String entity;
  /**
   * Priority of the package.
   */
  public final int priority;
  /**
   * Name of application which produces the package.
   */
  public final String application;

  /**
   * Instances are only made by Builder.create.
   */
  private DssParameters(String holding,
                        String id,
                        String pdiSchema,
                        String pdiSchemaVersion,
                        Date productionDate,
                        Date baseRetentionDate,
                        String producer,
                        String entity,
                        int priority,
                        String application) {

    this.application = application;
    this.holding = holding;
    this.id = id;
    this.pdiSchema = pdiSchema;
    this.pdiSchemaVersion = pdiSchemaVersion;
    this.productionDate = productionDate;
    this.baseRetentionDate = baseRetentionDate;
    this.producer = producer;
    this.entity = entity;
    this.priority = priority;
  }

  /**
   * Builder for DSS parameters.
   */
  public static class Builder {

    private String holding;
    private String id;
    private String pdiSchema;
    private String pdiSchemaVersion;
    private Date productionDate;
    private Date baseRetentionDate;
    private String producer;
    private String entity;
    private int priority;
    private String application;

    public DssParameters.Builder setApplication(String application) {
      this.application = application;
      return this;
    }

    public DssParameters.Builder setBaseRetentionDate(Date baseRetentionDate) {
      this.baseRetentionDate = baseRetentionDate;
      return this;
    }

    public DssParameters.Builder setEntity(String entity) {
      this.entity = entity;
      return this;
    }

    public DssParameters.Builder setHolding(String holding) {
      this.holding = holding;
      return this;
    }

    public DssParameters.Builder setId(String id) {
      this.id = id;
      return this;
    }

    /**
     * The ID is generated from pattern by IdGenerationUtils; the value of id is not used.
     */
    public DssParameters.Builder setId(String id, String pattern) {
      this.id = IdGenerationUtils.generateArchiveId(pattern);
      return this;
    }

    public DssParameters.Builder setPdiSchema(String pdiSchema) {
      this.pdiSchema = pdiSchema;
      return this;
    }

    public DssParameters.Builder setPdiSchemaVersion(String pdiSchemaVersion) {
      this.pdiSchemaVersion = pdiSchemaVersion;
      return this;
    }

    public DssParameters.Builder setPriority(int priority) {
      this.priority = priority;
      return this;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text.
     */
    public DssParameters.Builder setPriority(String priority) {
      this.priority = Integer.parseInt(priority);
      return this;
    }

    public DssParameters.Builder setProducer(String producer) {
      this.producer = producer;
      return this;
    }

    /**
     * Every create call stamps the current time as production date; the base retention date is
     * the one given to setBaseRetentionDate, or that same production date when none was given.
     */
    public DssParameters create() {
      this.productionDate = new Date();
      // A local, so that a builder used again does not keep an earlier production date.
      Date baseRetentionDate = this.baseRetentionDate == null ? this.productionDate : this.baseRetentionDate;
      // priority is an int, so it is boxed and never null; when unset it is 0. The two dates are
      // never null here because they were just set.
      if (Objects.isNull(holding) ||
          Objects.isNull(id) ||
          Objects.isNull(pdiSchema) ||
          Objects.isNull(pdiSchemaVersion) ||
          Objects.isNull(productionDate) ||
          Objects.isNull(baseRetentionDate) ||
          Objects.isNull(priority) ||
          Objects.isNull(producer) ||
          Objects.isNull(entity) ||
          Objects.isNull(application)) {
        throw new IllegalArgumentException("Some parameters are not specified");
      }
      return new DssParameters(this.holding,
                         this.id,
                         this.pdiSchema,
                         this.pdiSchemaVersion,
                         this.productionDate,
                         baseRetentionDate,
                         this.producer,
                         this.entity,
                         this.priority,
                         this.application);
    }
  }
}
