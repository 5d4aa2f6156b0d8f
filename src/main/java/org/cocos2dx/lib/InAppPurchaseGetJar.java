/*
 * Holds one purchasable item's id, title, description and integer price, all set once by the
 * constructor.
 */
package org.cocos2dx.lib;

class InAppPurchaseGetJar {
    public String id;
    public String title;
    public String description;
    public int price;

    public InAppPurchaseGetJar( String a_id, String a_title, String a_description, int a_price ) {
        id = a_id;
        title = a_title;
        description = a_description;
        price = a_price;
    }
}
