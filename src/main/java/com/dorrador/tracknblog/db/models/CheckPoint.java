/*
 * Package-private empty class with only a no-argument constructor.
 */
package com.dorrador.tracknblog.db.models;

class CheckPoint {

    public CheckPoint() {}

}
