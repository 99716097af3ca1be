package cn.m4399.operate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Global register, assigns ids to classes by name and hands out sequence numbers.
 */
public class IdRegistry {

    private static final Map<String, Integer> CLASS_IDS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0);

    /**
     * Ids are 100 * (registered count + 1) + 1000, so the first class gets 1100 and the next 1200.
     * Names containing "PublicEvent" get 0 but still count, so a class registered after one of
     * them skips a step. The lock keeps the lookup and insert atomic so that ids never repeat.
     */
    public static int idFor(Class<?> subscriberClass) {
        String className = subscriberClass.getName();
        Integer id;
        synchronized (CLASS_IDS) {
            id = CLASS_IDS.get(className);
            if (null != id) {
                // Found, fast return.
                return id;
            }
            // Have not been registered before, create an id for the class.
            id = className.contains("PublicEvent") ? 0 : (100 * (CLASS_IDS.size() + 1) + 1000);
            CLASS_IDS.put(className, id);
        }

        return id;
    }

    /**
     * Returns the next id.
     *
     * @return The new sequence.
     */
    public static int nextSequence() {
        // Starts at 0 and rises by one per call. It wraps to negative after Integer.MAX_VALUE.
        synchronized (NEXT_ID) {
            return NEXT_ID.getAndAdd(1);
        }
    }
}
