/*
 * Picks random indices below bound that differ from the previous pick.
 */
package com.lenovo.homecloud;

import java.util.Random;

class ShuffleRandom {

	private int lastIndex;
	private Random random = new Random();

    public int nextDifferentRandom(int bound)
    {
        do
        {
            int i = random.nextInt(bound);
            // Repeats are allowed when bound is 1; bound must be positive for nextInt.
            if (i != lastIndex || bound <= 1)
            {
            	lastIndex = i;
                return i;
            }
        }
        while (true);
    }

}
