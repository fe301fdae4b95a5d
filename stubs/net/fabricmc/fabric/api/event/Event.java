// Stand-in for Fabric API's event (stubs/, see README): listeners run in the order registered.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {

    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> combiner;

    /** The combiner turns the listeners into one that calls each of them in turn. */
    public Event(Function<List<T>, T> combiner) {
        this.combiner = combiner;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return combiner.apply(List.copyOf(listeners));
    }
}
