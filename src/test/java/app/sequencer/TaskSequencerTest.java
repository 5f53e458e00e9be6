package app.sequencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskSequencerTest {

    private static TaskSequencer.KeyedTask task(final String key, final List<String> log, final CountDownLatch done) {
        return new TaskSequencer.KeyedTask() {
            public String getKey() { return key; }
            public void run() { log.add(key); done.countDown(); }
        };
    }

    @Test
    public void runsHigherPriorityFirstNewestFirstAndReplacesSameKey() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(3);
        TaskSequencer sequencer = new TaskSequencer(10);
        sequencer.suspend();
        sequencer.enqueue(task("low", log, done), 2);
        sequencer.enqueue(task("a", log, done), 0);
        sequencer.enqueue(task("b", log, done), 0);
        sequencer.enqueue(task("a", log, done), 0);
        // a refused task leaves the runner free to take the others
        try {
            sequencer.enqueue(task("none", log, done), 4);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        sequencer.start();
        sequencer.resume();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        sequencer.running = false;
        assertEquals(List.of("a", "b", "low"), log);
    }
}
