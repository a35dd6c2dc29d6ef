/*
 * Declares an empty class with no fields or methods.
 */
package com.torbedor.iReader.ui.fetcher;

public class GoldFetcher {
}
