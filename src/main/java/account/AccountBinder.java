/*
 * Implements IBinder and adds no members of its own.
 */
package account;

import com.torbedor.iReader.module.idriver.IBinder;

public class AccountBinder implements IBinder {
}
