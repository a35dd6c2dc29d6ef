/*
 * An empty class with no fields or methods.
 */
package com.torbedor.iReader.read.ui;

public class PageStateHandler {
}
