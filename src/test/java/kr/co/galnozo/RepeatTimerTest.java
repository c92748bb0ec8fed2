/*
 * Tests RepeatTimer on its own, with no player, by recording each listener call and its real
 * elapsed time in a blocking queue. The timer helper builds a RepeatTimer over a 10 s duration
 * with the given A, B and interval. start stamps t0 just before starting it, and next waits up to
 * 3 s for the following event and checks its kind. Timing checks use windows rather than exact
 * values because callbacks arrive from the timer in real time.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.galnozo.player.service.RepeatTimer;

/** The A-B section rules and the real-time gap the section repeat rests on. */
@RunWith(RobolectricTestRunner.class)
public class RepeatTimerTest {
    /**
     * onStart never gets a negative point in these tests, so -1 can mark a pause in the same slot.
     */
    private static final int PAUSE = -1;
    /** {point given to onStart, or PAUSE; ms since the last start call} */
    private final BlockingQueue<long[]> events = new LinkedBlockingQueue<>();
    private long t0;

    private RepeatTimer timer(int begin, int end, int interval) {
        RepeatTimer timer = new RepeatTimer();
        timer.setDuration(10000);
        timer.setInterval(interval);
        assertTrue(timer.setBeginSection(begin));
        assertTrue(timer.setEndSection(end));
        timer.setRepeatTimerListener(new RepeatTimer.OnRepeatTimerListener() {
            public void onStart(int point) {
                events.add(new long[]{point, elapsed()});
            }

            public void onPause() {
                events.add(new long[]{PAUSE, elapsed()});
            }
        });
        return timer;
    }

    private long elapsed() {
        // Nanoseconds since the start call, in whole milliseconds.
        return (System.nanoTime() - t0) / 1_000_000;
    }

    private boolean start(RepeatTimer timer, int from) {
        // Set just before start, so elapsed counts from the start call.
        t0 = System.nanoTime();
        return timer.start(from);
    }

    private long[] next(int kind) throws InterruptedException {
        // A null after 3 s fails the test instead of blocking.
        long[] event = events.poll(3, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(kind, event[0]);
        return event;
    }

    @Test
    public void sectionRulesAndRefusedStarts() {
        RepeatTimer timer = new RepeatTimer();
        timer.setDuration(10000);
        assertFalse("no section", timer.start(0));
        assertTrue(timer.setBeginSection(1000));
        // A alone is not a section, so start needs both ends.
        assertFalse("A only", timer.start(1000));
        assertFalse("B before A", timer.setEndSection(500));
        assertEquals(-1, timer.getEndSection());
        assertTrue(timer.setEndSection(3000));
        assertFalse("A after B", timer.setBeginSection(4000));
        assertEquals(1000, timer.getBeginSection());
        // B equal to A returns true but is not stored: B stays 3000.
        assertTrue("B on A", timer.setEndSection(1000));
        assertEquals(3000, timer.getEndSection());

        timer.clearEndSection();
        assertEquals(-1, timer.getEndSection());
        // With B cleared, A may move past the old B.
        assertTrue(timer.setBeginSection(5000));
        timer.clearBeginSection();
        assertEquals(-1, timer.getBeginSection());

        RepeatTimer noDuration = timer(0, 1000, 0);
        noDuration.setDuration(0);
        // A zero duration refuses the start and calls no listener.
        assertFalse(noDuration.start(500));
        assertTrue(events.isEmpty());
    }

    @Test
    public void pausesAtBThenRestartsAtAAfterTheInterval() throws Exception {
        RepeatTimer timer = timer(1000, 1300, 200);
        assertTrue(start(timer, 1000));
        long paused = next(PAUSE)[1];
        // A-B is 300 ms at normal speed, so the pause falls between 250 and 800 ms.
        assertTrue("paused after " + paused, paused >= 250 && paused < 800);
        long restarted = next(1000)[1];
        // The restart waits for the 200 ms interval, with 50 ms of slack.
        assertTrue("restarted " + (restarted - paused) + " ms after the pause", restarted - paused >= 150);

        // At double speed the 600 ms up to B take 300 ms.
        timer.setInterval(0);
        assertTrue(timer.setEndSection(1600));
        timer.setSpeed(2f);
        assertTrue(start(timer, 1000));
        paused = next(PAUSE)[1];
        // 600 ms of media at 2x takes 300 ms of real time, within 250 to 550.
        assertTrue("paused after " + paused, paused >= 250 && paused < 550);
        next(1000);

        // Outside A-B it pauses at once instead of waiting for B, then goes back to A.
        timer.setInterval(200);
        assertTrue(start(timer, 5000));
        // 5000 is past B at 1600, so the pause comes within 200 ms.
        assertTrue(next(PAUSE)[1] < 200);
        next(1000);
        timer.stop();
    }

    @Test
    public void stopBlocksTheScheduledRestart() throws Exception {
        RepeatTimer timer = timer(0, 200, 400);
        assertTrue(start(timer, 0));
        next(PAUSE);
        timer.stop();
        // Nothing arriving within 800 ms, twice the 400 ms interval, shows the restart was
        // dropped.
        assertNull(events.poll(800, TimeUnit.MILLISECONDS));
    }
}
