/*
 * Checks that AngleSmoother averages on the circle: 350° and 10° must give 0 rather than 180, and
 * ten further 90° samples must give 90, so the first two no longer count.
 */
package com.example.terminator.qiblacompass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AngleSmootherTest {

    @Test
    public void circularMeanOfTheLastTenAngles()
    {
        AngleSmoother smoother = new AngleSmoother();
        smoother.add((float) Math.toRadians(350));
        smoother.add((float) Math.toRadians(10));
        assertEquals(0, smoother.average(), 1e-4);
        for (int i = 0; i < 10; i++) {
            smoother.add((float) Math.toRadians(90));
        }
        assertEquals(Math.toRadians(90), smoother.average(), 1e-4);
    }
}
