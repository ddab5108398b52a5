/*
 * Keeps a circular mean of the last ten angles in radians: add updates running sine and cosine
 * sums and drops the oldest angle's terms past ten, and average returns atan2 of the sums.
 */
package com.example.terminator.qiblacompass;

import java.util.ArrayDeque;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class AngleSmoother{

    private final int LENGTH = 10;
    private ArrayDeque<Float> window;
    private float SSin,SCos;

    public AngleSmoother()
    {
        window = new ArrayDeque<>();
    }

    public void add(float AngleRadians)
    {
        SSin += sin(AngleRadians);
        SCos += cos(AngleRadians);

        window.add(AngleRadians);

        if(window.size() > LENGTH)
        {
            float old = window.poll();
            SSin -= sin(old);
            SCos -= cos(old);
        }
    }

    public float average()
    {
        int size = window.size();

        // With an empty window this gives NaN.
        return (float)atan2(SSin/size , SCos/size);
    }
}
