/*
 * Builds p-value lists bin by bin with fill and checks the chi-square test, the lambdas from
 * getGamma and the tau from getTau against hand-counted histograms.
 */
package fenriVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MathOpsTest {

    /** count p-values spread evenly over [from, from + 0.05) */
    private static void fill(ArrayList<Double> pValues, double from, int count) {
        // The half-step offset keeps each value off the bin edges.
        for (int i = 0; i < count; i++)
            pValues.add(from + 0.05 * (i + 0.5) / count);
    }

    @Test
    public void uniformPValuesShowNoStructure() {
        ArrayList<Double> pValues = new ArrayList<Double>();
        for (int bin = 0; bin < 20; bin++)
            fill(pValues, bin * 0.05, 50);
        // Fifty values per bin give a chi-square of 0, so the whole histogram looks uniform.
        assertFalse(MathOps.performChiSquareTest(pValues));
    }

    @Test
    public void uShapedPValuesHaveStructureAndTheirFlatMiddleIsTheLambdas() {
        ArrayList<Double> pValues = new ArrayList<Double>();
        for (int bin = 0; bin < 20; bin++)
            fill(pValues, bin * 0.05, bin == 0 || bin == 19 ? 100 : 10);
        assertTrue(MathOps.performChiSquareTest(pValues));
        // Every run of 19 or 20 bins holds a 100-count end bin, so the widest uniform run is bins
        // 1..18, with edges 1/20 and 19/20.
        assertEquals(Arrays.asList(0.05, 0.95), MathOps.getGamma(pValues, "unmodified"));
    }

    @Test
    public void withoutAFlatRunThereIsNoTau() {
        ArrayList<Double> pValues = new ArrayList<Double>();
        fill(pValues, 0.5, 100);
        ArrayList<Double> gamma = MathOps.getGamma(pValues, "unmodified");
        // All values sit in bin 10. Runs that include it fail the uniformity test and runs without
        // it are empty, so no run qualifies.
        assertEquals(Arrays.asList(0.0, 0.0), gamma);
        assertEquals(-1, MathOps.getTau(pValues, 0.05, gamma), 0);
    }

    @Test
    public void tauIsTheLargestPValueUnderTheStepUpLineScaledByPi0() {
        ArrayList<Double> pValues = new ArrayList<Double>(Arrays.asList(0.8, 0.001, 0.026, 0.002, 0.03, 0.2, 0.3, 0.4, 0.6, 0.7));
        // pi0 = 3 / (10 * 0.5) = 0.6: the line is i * 0.05 / 6, which 0.026 (i = 3) misses and 0.03 (i = 4) meets
        assertEquals(0.03, MathOps.getTau(pValues, 0.05, new ArrayList<Double>(Arrays.asList(0.5, 1.0))), 0);
    }
}
