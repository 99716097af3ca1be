/*
 * Checks how IdRegistry gives each class an id and hands out sequence numbers. clearRegistry
 * empties its static CLASS_IDS map by reflection before every test, so ids are assigned from the
 * start again.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class IdRegistryTest {

    private static class First {
    }

    private static class Second {
    }

    private static class PublicEventSource {
    }

    @Before
    public void clearRegistry() throws Exception {
        Field ids = IdRegistry.class.getDeclaredField("CLASS_IDS");
        ids.setAccessible(true);
        ((Map<?, ?>) ids.get(null)).clear();
    }

    @Test
    public void classesGetStepsOfHundredFrom1100AndPublicEventsZero() {
        // First gets 1100, Second 1200, and asking for First again returns the kept 1100.
        assertEquals(1100, IdRegistry.idFor(First.class));
        assertEquals(1200, IdRegistry.idFor(Second.class));
        assertEquals(1100, IdRegistry.idFor(First.class));
        assertEquals(0, IdRegistry.idFor(PublicEventSource.class));
        // PublicEventSource gets 0, and String, the fourth distinct class asked for, gets 1400.
        assertEquals(1400, IdRegistry.idFor(String.class));

        int sequence = IdRegistry.nextSequence();
        // Each nextSequence call answers one more than the call before.
        assertEquals(sequence + 1, IdRegistry.nextSequence());
    }
}
