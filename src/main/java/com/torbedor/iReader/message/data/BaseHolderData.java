package com.torbedor.iReader.message.data;

import java.io.Serializable;

/**
 * A row of a message list; kept with the page's state, so it is Serializable.
 */
public class BaseHolderData implements Serializable {
}
