/*
 * An empty class with no fields, methods or annotations at all.
 */
package com.dorrador.tracknblog.api.models;

public class Stub {
}
