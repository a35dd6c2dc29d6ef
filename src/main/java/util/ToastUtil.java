package util;

/**
 * Marks a class that may show toasts of its own; it declares nothing (VolumeChangeObserver implements
 * it). The static toast helpers are com.torbedor.utils.ToastUtil, a different class.
 */
public interface ToastUtil {
}
