// Stand-in for the telrono ad SDK's image loader transformation type.
package imageloader;

public interface Transformation<T> {
}
