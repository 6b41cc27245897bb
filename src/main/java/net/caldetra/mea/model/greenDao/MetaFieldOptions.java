/*
 * Holds one row of the META_FIELD_OPTIONS table with a nullable key, two Long ids (optionId and
 * fieldId), a name, an Integer position and a convention id. Every field is nullable and is set
 * through the six-argument constructor or the setters.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "META_FIELD_OPTIONS".
 */
public class MetaFieldOptions {

    /**
     * Row key as a nullable Long; null until a value is assigned.
     */
    private Long id;
    private Long optionId;
    private Long fieldId;
    private String optionName;
    /**
     * Integer rather than int, so an unset position is null, not 0.
     */
    private Integer position;
    private Long convention_id;

    /**
     * Leaves every field null.
     */
    public MetaFieldOptions() {
    }

    public MetaFieldOptions(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows field order: id, optionId, fieldId, optionName, position,
     * convention_id.
     */
    public MetaFieldOptions(Long id, Long optionId, Long fieldId, String optionName, Integer position, Long convention_id) {
        this.id = id;
        this.optionId = optionId;
        this.fieldId = fieldId;
        this.optionName = optionName;
        this.position = position;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
