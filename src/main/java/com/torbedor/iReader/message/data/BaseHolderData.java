/*
 * Empty Serializable base, so holder data subclasses can be serialized.
 */
package com.torbedor.iReader.message.data;

import java.io.Serializable;

public class BaseHolderData implements Serializable {
}
