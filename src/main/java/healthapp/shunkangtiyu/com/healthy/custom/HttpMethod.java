/*
 * Request kinds; JavaHttpUtility.executeNormalTask dispatches only Post and Get.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

public enum HttpMethod {
    Post, Get, Get_PICTURE_FILE;
}
