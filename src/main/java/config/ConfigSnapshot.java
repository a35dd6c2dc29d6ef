package config;

/**
 * A copy of the reading settings taken by the reader; the reader keeps one reference to it.
 */
public class ConfigSnapshot {
}
