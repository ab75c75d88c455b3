/*
 * Checks QuantumIT.deriveQJSD in its "sJs", "qJs" and "Js" modes on 20 by 20 probability matrices,
 * and calcVNE on a 2 by 2 density matrix.
 */
package fenriVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuantumITTest {
    private static final double LN2 = Math.log(2);

    private static double[][] single(int i, int j) {
        double[][] prob = new double[20][20];
        prob[i][j] = 1;
        return prob;
    }

    @Test
    public void deriveQJSDInEveryMode() throws Exception {
        // 400 is 20 * 20, the number of ordered letter pairs in Alphabets.
        double[][] identity = new double[400][400];
        for (int i = 0; i < 400; i++)
            identity[i][i] = 1;
        double[][] spread = new double[20][20];
        spread[3][3] = spread[4][4] = 0.5;

        // The two inputs share no cell, which here yields ln 2, while a matrix compared with
        // itself yields 0.
        assertEquals(LN2, QuantumIT.deriveQJSD(single(0, 0), spread, identity, identity, "sJs")[0], 1e-9);
        assertEquals(0, QuantumIT.deriveQJSD(spread, spread, identity, identity, "sJs")[0], 1e-9);

        // mass at (0, 1) only: the first letter is A, the second C, so the two reduced matrices differ
        double[] other = QuantumIT.deriveQJSD(single(0, 0), single(0, 1), identity, identity, "qJs");
        assertEquals(0, other[0], 0);
        assertTrue(other[1] > 0);

        double[] both = QuantumIT.deriveQJSD(single(0, 0), single(0, 1), identity, identity, "Js");
        assertEquals(LN2, both[0], 1e-9);
        assertEquals(LN2, both[1], 1e-9);
    }

    @Test
    public void vonNeumannEntropyOfAMaximallyMixedQubitIsLn2() {
        // Eigenvalues 0.5 and 0.5 give -2 * 0.5 * ln 0.5 = ln 2, so the expected entropy is in
        // natural-log units.
        assertEquals(LN2, QuantumIT.calcVNE(new double[][]{{0.5, 0}, {0, 0.5}}), 1e-12);
    }
}
