/*
 * Holds one menu entry: a primitive long key, sort and visibility as nullable Integers, ten String
 * fields, two nullable Long references (relatedId, parentId) and a convention id. MenuItemsDao
 * copies these sixteen fields to and from columns in declaration order. Because the key is a
 * primitive it is never null and defaults to 0.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "menu_items".
 */
public class MenuItems {

    /**
     * Primitive key: cannot be null, so the DAO always binds it, and a new instance starts at 0.
     */
    private long menuItemId;
    private Integer sort;
    private String key;
    private String type;
    private String label;
    private Integer visibility;
    private String src;
    private String extern;
    private String session;
    private String url;
    private String icon;
    private Long relatedId;
    /**
     * Several ids are kept as one String in a TEXT column; nothing here checks its format.
     */
    private String multipleRelatedIds;
    private Long parentId;
    private String json;
    private Long convention_id;

    /**
     * Leaves menuItemId at 0 and every other field null; inserting such objects unchanged binds
     * key 0, so a second one collides on the primary key.
     */
    public MenuItems() {
    }

    public MenuItems(long menuItemId) {
        this.menuItemId = menuItemId;
    }

    /**
     * Argument order matches the order MenuItemsDao.readEntity reads, from menuItemId at column 0
     * to convention_id at 15.
     */
    public MenuItems(long menuItemId, Integer sort, String key, String type, String label, Integer visibility, String src, String extern, String session, String url, String icon, Long relatedId, String multipleRelatedIds, Long parentId, String json, Long convention_id) {
        this.menuItemId = menuItemId;
        this.sort = sort;
        this.key = key;
        this.type = type;
        this.label = label;
        this.visibility = visibility;
        this.src = src;
        this.extern = extern;
        this.session = session;
        this.url = url;
        this.icon = icon;
        this.relatedId = relatedId;
        this.multipleRelatedIds = multipleRelatedIds;
        this.parentId = parentId;
        this.json = json;
        this.convention_id = convention_id;
    }

    public long getMenuItemId() {
        return menuItemId;
    }

    /**
     * MenuItemsDao.updateKeyAfterInsert calls this with the row id after an insert.
     */
    public void setMenuItemId(long menuItemId) {
        this.menuItemId = menuItemId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getExtern() {
        return extern;
    }

    public void setExtern(String extern) {
        this.extern = extern;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Long relatedId) {
        this.relatedId = relatedId;
    }

    public String getMultipleRelatedIds() {
        return multipleRelatedIds;
    }

    public void setMultipleRelatedIds(String multipleRelatedIds) {
        this.multipleRelatedIds = multipleRelatedIds;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
