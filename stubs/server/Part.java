// Stands in for the app's servers: the requests of one part of the app, as the local server
// answers them.
package server;

/**
 * One part's share of the local server. register() is called on start and on every reset, on a
 * fresh instance, and registers each path the part's screens request with LocalServer.register;
 * the instance's fields are the part's state (what the server was sent).
 */
public interface Part {
    void register();
}
