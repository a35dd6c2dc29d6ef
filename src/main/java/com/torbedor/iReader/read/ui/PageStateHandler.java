package com.torbedor.iReader.read.ui;

/**
 * Handler of the reader's page state; the reader keeps one reference to it.
 */
public class PageStateHandler {
}
