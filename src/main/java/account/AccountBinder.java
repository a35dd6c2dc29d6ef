package account;

import com.torbedor.iReader.module.idriver.IBinder;

/**
 * The binder of the built-in account module.
 */
public class AccountBinder implements IBinder {
}
