package n8;

import pageevent.PageEvent;

/**
 * The user's own spacing and margins, saved under a style name.
 */
public class CustomSummary extends PageEvent {

    public CustomSummary(String name) {
        super(name, name, "");
    }
}
