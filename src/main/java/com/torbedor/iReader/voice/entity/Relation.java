/*
 * Declares an empty class with no fields or behaviour.
 */
package com.torbedor.iReader.voice.entity;

public class Relation {
}
