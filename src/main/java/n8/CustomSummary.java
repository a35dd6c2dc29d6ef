/*
 * PageEvent built with the name twice and an empty third argument.
 */
package n8;

import pageevent.PageEvent;

public class CustomSummary extends PageEvent {

    public CustomSummary(String name) {
        super(name, name, "");
    }
}
