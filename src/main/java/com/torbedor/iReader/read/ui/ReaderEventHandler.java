package com.torbedor.iReader.read.ui;

/**
 * Handler of the reader's events; the reader keeps one reference to it.
 */
public class ReaderEventHandler {
}
