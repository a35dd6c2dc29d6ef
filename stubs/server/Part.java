// Stands in for the app's servers: the requests of one part of the app, as the local server
// answers them.
package server;

public interface Part {
    void register();
}
