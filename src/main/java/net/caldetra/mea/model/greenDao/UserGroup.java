/*
 * A plain data holder for one row of the "USER_GROUP" table: a primitive long id plus a short name
 * and a full name, with the id exposed through the Id interface.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "USER_GROUP".
 */
public class UserGroup implements Id {

    /**
     * Primitive long, so it defaults to 0 and never holds "no key".
     */
    private long id;
    private String shortName;
    private String name;

    public UserGroup() {
    }

    public UserGroup(long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order that UserGroupDao.readEntity reads from the cursor.
     */
    public UserGroup(long id, String shortName, String name) {
        this.id = id;
        this.shortName = shortName;
        this.name = name;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
