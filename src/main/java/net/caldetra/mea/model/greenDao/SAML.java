/*
 * Plain data holder for one row of the SAML table. SAMLDao fills it through the full constructor
 * or the setters, and writes it back through the getters in the same column order. It keeps no
 * link to the database, so a change stays in memory until the DAO writes it.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "SAML".
 */
public class SAML {

    /**
     * Primitive, so it is never null. An instance made with the no-argument constructor has id 0,
     * and SAMLDao binds that 0 as the primary key.
     */
    private long id;
    private String type;
    private String displayName;
    private String icon;
    private String textColor;
    private String backgroundColor;
    /**
     * Boxed so that a NULL POSITION column can come back as null instead of 0.
     */
    private Integer position;

    public SAML() {
    }

    public SAML(long id) {
        this.id = id;
    }

    public SAML(long id, String type, String displayName, String icon, String textColor, String backgroundColor, Integer position) {
        this.id = id;
        this.type = type;
        this.displayName = displayName;
        this.icon = icon;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.position = position;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

}
