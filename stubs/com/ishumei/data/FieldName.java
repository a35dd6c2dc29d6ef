// Stand-in for the Shumei device-risk SDK's field-name annotation (com.ishumei.data): the short
// key under which a field of the SDK's payload is sent.
package com.ishumei.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldName {
    String value();
}
