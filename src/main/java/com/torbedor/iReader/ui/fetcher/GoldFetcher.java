package com.torbedor.iReader.ui.fetcher;

/**
 * Fetches the user's gold for the main screen's gold tip.
 */
public class GoldFetcher {
}
