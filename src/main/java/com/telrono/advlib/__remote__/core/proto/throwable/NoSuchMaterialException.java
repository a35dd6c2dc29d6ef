/*
 * Exception raised when a required material class did not initialize; the public constructor
 * builds its message from the class name after ClassNameUtils converts it to a display name.
 */
package com.telrono.advlib.__remote__.core.proto.throwable;

import android.support.annotation.NonNull;

import com.telrono.advlib.__remote__.core.qma.qm.ClassNameUtils;
import com.telrono.advlib.__remote__.utils.ADBaseException;
import com.telrono.advlib.core.IMaterial;

public class NoSuchMaterialException extends ADBaseException {
    public NoSuchMaterialException(@NonNull Class<? extends IMaterial> cls) {
        super("Required bean '" + ClassNameUtils.toDisplayName(cls.getName()) + "' did not initialize");
    }

    private NoSuchMaterialException(String message) {
    }
}
