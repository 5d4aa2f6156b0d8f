/*
 * Holds a purchasable item identified only by its id.
 */
package org.cocos2dx.lib;

class InAppPurchaseMarket {
    public String id;

    public InAppPurchaseMarket( String a_id ) {
        id = a_id;
    }
}
