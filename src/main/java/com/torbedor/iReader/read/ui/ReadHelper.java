package com.torbedor.iReader.read.ui;

/**
 * Helper of the reader; the reader keeps one reference to it.
 */
public class ReadHelper {
}
