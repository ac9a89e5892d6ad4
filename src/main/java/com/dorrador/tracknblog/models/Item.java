/*
 * Gives FeedItem a second type name in the models package and adds nothing to it.
 */
package com.dorrador.tracknblog.models;

import com.dorrador.tracknblog.db.models.FeedItem;

public class Item extends FeedItem {
}
