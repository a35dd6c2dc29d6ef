package com.torbedor.iReader.read.ui;

/**
 * The audio edition's player as the chapter banner shows it; the reader keeps one reference to it.
 */
public class VoicePlayer {
}
