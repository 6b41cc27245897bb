/*
 * Plain holder for one row of the exhibitors table: text details, latitude and longitude as
 * strings, two nullable flags and an optional convention id. It keeps no DAO session and loads no
 * relations. It implements the Id interface through getId, so code written against Id can read an
 * exhibitor's key.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "exhibitors".
 */
public class Exhibitor implements Id {

    /**
     * Primitive key. The no-argument constructor leaves it 0, so it must be set before the object
     * is used as an identified row.
     */
    private long id;
    private String name;
    private String description;
    private String picturelink;
    private String weblink;
    private String goods;
    private String deeplink;
    private String deeplink_label;
    private String address;
    /**
     * Kept as text. Nothing here parses or checks latitude or longitude, so callers that need
     * numbers convert them themselves and must handle null or malformed values.
     */
    private String latitude;
    private String longitude;
    /**
     * Boxed flags, so null is a third state apart from false. Callers that unbox favorite or
     * needSync must check for null first.
     */
    private Boolean favorite;
    private Boolean needSync;
    /**
     * Null when no convention is set, unlike the primitive id.
     */
    private Long convention_id;

    public Exhibitor() {
    }

    public Exhibitor(long id) {
        this.id = id;
    }

    public Exhibitor(long id, String name, String description, String picturelink, String weblink, String goods, String deeplink, String deeplink_label, String address, String latitude, String longitude, Boolean favorite, Boolean needSync, Long convention_id) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.picturelink = picturelink;
        this.weblink = weblink;
        this.goods = goods;
        this.deeplink = deeplink;
        this.deeplink_label = deeplink_label;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.favorite = favorite;
        this.needSync = needSync;
        this.convention_id = convention_id;
    }

    /**
     * Implements the Id interface by returning the primitive key as stored.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicturelink() {
        return picturelink;
    }

    public void setPicturelink(String picturelink) {
        this.picturelink = picturelink;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getDeeplink_label() {
        return deeplink_label;
    }

    public void setDeeplink_label(String deeplink_label) {
        this.deeplink_label = deeplink_label;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
