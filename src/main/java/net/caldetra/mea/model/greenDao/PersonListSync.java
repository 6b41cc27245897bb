/*
 * Plain holder for one row of the two-column PERSON_LIST_SYNC table, a timestamp string and a
 * convention id, with no key, relations or session; PersonListSyncDao reads and writes it.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "PERSON_LIST_SYNC".
 */
public class PersonListSync {
    private String timestamp;
    private Long conventionId;

    public PersonListSync() {
    }

    public PersonListSync(String timestamp, Long conventionId) {
        this.timestamp = timestamp;
        this.conventionId = conventionId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Long getConventionId() {
        return conventionId;
    }

    public void setConventionId(Long conventionId) {
        this.conventionId = conventionId;
    }

}
