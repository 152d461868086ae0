package core;

import java.util.List;

/**
 * Server-set list of stats event families that must not be logged (for example "phonestate",
 * "waterfall", "adservice"). A family not in the list, or no list at all, is allowed.
 */
public class EventFilter {

    private final List<String> filters;

    public EventFilter(List<String> filters) {
        this.filters = filters;
    }

    public boolean isAllowed(String name) {
        return filters == null || !filters.contains(name);
    }
}
