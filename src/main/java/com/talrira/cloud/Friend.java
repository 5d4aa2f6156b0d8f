/*
 * Holds one friend's ID, ID_SHA1, BID, name, icon path and isMe flag; the constructor sets only
 * ID, ID_SHA1 and isMe.
 */
package com.talrira.cloud;

// Informaatiot Facebook kaverista
public class Friend {
	public String				ID			= null;
	public String				ID_SHA1		= null;
	public String				BID			= null;
	public String				name		= null;
	public String				iconPath	= null;
	public boolean				isMe		= false;
	
	public Friend(String id, String id_sha1, boolean me) {
		ID = id;
		ID_SHA1 = id_sha1;
		isMe = me;
	}
}
