/*
 * Holds one row of the person table as a serializable object: a String ID that serves as the key,
 * text profile fields, two nullable Boolean flags and two nullable Long values. PersonDao fills it
 * through the full constructor or the setters and reads it back through the getters, in the column
 * order 0 to 19 declared there. Every field may be null except ID, which must be set before the
 * object is saved.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "person".
 */
public class Person implements java.io.Serializable {

    /** Public: read directly as a field by the profile code. */
    public String ID;

    /**
     * The remaining fields are private and reached through the getters and setters below; a null
     * in any of them is stored by PersonDao as SQL NULL.
     */
    private String title;
    private String firstname;
    private String lastname;
    private String comperatorFirstname;
    private String comperatorLastname;
    private String fotoPath;
    private String thumbnailPath;
    private String email;
    private String company;
    private String position;
    private String desc;
    private String city;
    /**
     * Kept as text rather than a Boolean and written to the DELETED TEXT column as it stands.
     */
    private String deleted;
    /**
     * Boolean wrappers give three states, null, true and false, which PersonDao stores as NULL, 1
     * and 0.
     */
    private Boolean favorite;
    private Boolean needSync;
    /**
     * The two Long fields map to the INTEGER columns PERSON_UNIX_TS and SETUP_COMPLETE_UNIX_TS and
     * stay null until set.
     */
    private Long personUnixTS;
    private Long setupCompleteUnixTS;
    private String xing;
    private String linkedIn;

    /**
     * Leaves ID null, so setID or the public field must be assigned before the object is saved.
     */
    public Person() {
    }

    public Person(String ID) {
        this.ID = ID;
    }

    /**
     * Parameter order is the column order 0 to 19 used by PersonDao.readEntity, so adding or
     * moving a field means changing both places.
     */
    public Person(String ID, String title, String firstname, String lastname, String comperatorFirstname, String comperatorLastname, String fotoPath, String thumbnailPath, String email, String company, String position, String desc, String city, String deleted, Boolean favorite, Boolean needSync, Long personUnixTS, Long setupCompleteUnixTS, String xing, String linkedIn) {
        this.ID = ID;
        this.title = title;
        this.firstname = firstname;
        this.lastname = lastname;
        this.comperatorFirstname = comperatorFirstname;
        this.comperatorLastname = comperatorLastname;
        this.fotoPath = fotoPath;
        this.thumbnailPath = thumbnailPath;
        this.email = email;
        this.company = company;
        this.position = position;
        this.desc = desc;
        this.city = city;
        this.deleted = deleted;
        this.favorite = favorite;
        this.needSync = needSync;
        this.personUnixTS = personUnixTS;
        this.setupCompleteUnixTS = setupCompleteUnixTS;
        this.xing = xing;
        this.linkedIn = linkedIn;
    }

    /**
     * Returns the same value as the public ID field, which callers may also read or assign
     * directly.
     */
    public String getID() {
        return ID;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getComperatorFirstname() {
        return comperatorFirstname;
    }

    public void setComperatorFirstname(String comperatorFirstname) {
        this.comperatorFirstname = comperatorFirstname;
    }

    public String getComperatorLastname() {
        return comperatorLastname;
    }

    public void setComperatorLastname(String comperatorLastname) {
        this.comperatorLastname = comperatorLastname;
    }

    public String getFotoPath() {
        return fotoPath;
    }

    public void setFotoPath(String fotoPath) {
        this.fotoPath = fotoPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Long getPersonUnixTS() {
        return personUnixTS;
    }

    public void setPersonUnixTS(Long personUnixTS) {
        this.personUnixTS = personUnixTS;
    }

    public Long getSetupCompleteUnixTS() {
        return setupCompleteUnixTS;
    }

    public void setSetupCompleteUnixTS(Long setupCompleteUnixTS) {
        this.setupCompleteUnixTS = setupCompleteUnixTS;
    }

    public String getXing() {
        return xing;
    }

    public void setXing(String xing) {
        this.xing = xing;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

}
