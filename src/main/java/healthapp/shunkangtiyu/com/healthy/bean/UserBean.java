/*
 * Plain holder for the signed-in user's fields, with one getter and setter per field and no
 * checks; every field stays null until it is set.
 */
package healthapp.shunkangtiyu.com.healthy.bean;

/**
 * The signed-in user's fields, kept by UserSPTask.
 */
public class UserBean {
    private String userName;
    private String domain;
    /**
     * Kept as a string, as are all fields here, so the flag is whatever text was stored; nothing
     * in this class parses it.
     */
    private String isOpenEntityShop;
    private String userId;
    private String isOpenWpMall;
    private String mobile;
    /**
     * shopname and shopurl are set separately, so one may be filled while the other is still null.
     */
    private String shopname;
    private String shopurl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIsOpenEntityShop() {
        return isOpenEntityShop;
    }

    public void setIsOpenEntityShop(String isOpenEntityShop) {
        this.isOpenEntityShop = isOpenEntityShop;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsOpenWpMall() {
        return isOpenWpMall;
    }

    public void setIsOpenWpMall(String isOpenWpMall) {
        this.isOpenWpMall = isOpenWpMall;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getShopurl() {
        return shopurl;
    }

    public void setShopurl(String shopurl) {
        this.shopurl = shopurl;
    }
}
