package fenriVel;

import java.util.ArrayList;
import java.util.Collections;

import umontreal.iro.lecuyer.probdist.ChiSquareDist;

/**
 * Statistics for SignificanceFinder: moments, the method-of-moments Beta fit, and the reading of
 * the p-value histogram (20 bins of width 0.05) for a chi-square test, the lambdas and tau.
 */
public class MathOps {

    static final int BINS = 20;
    static final double LEVEL = 0.05;

    public static double getMean(ArrayList<Double> values) {
        double sum = 0;
        for (double value : values)
            sum += value;
        return sum / values.size();
    }

    /** Sample variance, divisor n - 1. */
    public static double getVariance(ArrayList<Double> values, double mean) {
        double sum = 0;
        for (double value : values)
            sum += (value - mean) * (value - mean);
        return sum / (values.size() - 1);
    }

    public static double estAlpha(double mean, double variance) {
        return mean * (mean * (1 - mean) / variance - 1);
    }

    public static double estBeta(double mean, double variance) {
        return (1 - mean) * (mean * (1 - mean) / variance - 1);
    }

    /** Counts per bin; p falls in bin min(19, floor(20 * p)). */
    static int[] histogram(ArrayList<Double> pValues) {
        int[] counts = new int[BINS];
        for (double p : pValues)
            counts[Math.min(BINS - 1, (int) Math.floor(BINS * p))]++;
        return counts;
    }

    /** True when the counts of bins from..to, taken alone, are uniform at the 0.05 level. */
    static boolean looksUniform(int[] counts, int from, int to) {
        int bins = to - from + 1;
        double total = 0;
        for (int i = from; i <= to; i++)
            total += counts[i];
        if (total == 0)
            return false;
        double expected = total / bins;
        double chiSquare = 0;
        for (int i = from; i <= to; i++)
            chiSquare += (counts[i] - expected) * (counts[i] - expected) / expected;
        return chiSquare <= ChiSquareDist.inverseF(bins - 1, 1 - LEVEL);
    }

    /** True when the p-values are not uniform, so that lambdas and tau can be read from them. */
    public static boolean performChiSquareTest(ArrayList<Double> pValues) {
        return !looksUniform(histogram(pValues), 0, BINS - 1);
    }

    /**
     * [lambda1, lambda2]: the edges of the widest run of two or more adjacent bins that looks
     * uniform, the lowest one on a tie; [0, 0] when there is none. "unmodified" reads the
     * histogram as it is.
     */
    public static ArrayList<Double> getGamma(ArrayList<Double> pValues, String mode) {
        int[] counts = histogram(pValues);
        ArrayList<Double> gamma = new ArrayList<Double>();
        for (int width = BINS; width >= 2; width--) {
            for (int from = 0; from + width <= BINS; from++) {
                if (looksUniform(counts, from, from + width - 1)) {
                    gamma.add((double) from / BINS);
                    gamma.add((double) (from + width) / BINS);
                    return gamma;
                }
            }
        }
        gamma.add(0.0);
        gamma.add(0.0);
        return gamma;
    }

    /**
     * Step-up FDR cut-off: the largest sorted p(i) with p(i) <= i * tFDR / (m * pi0), 0 when there
     * is none, and -1 when the lambdas leave no flat stretch.
     */
    public static double getTau(ArrayList<Double> pValues, double tFDR, ArrayList<Double> gamma) {
        double lambda1 = gamma.get(0);
        double lambda2 = gamma.get(1);
        if (lambda2 <= lambda1)
            return -1;
        int m = pValues.size();
        int flat = 0;
        for (double p : pValues)
            if (p >= lambda1 && p < lambda2)
                flat++;
        double pi0 = Math.min(1, flat / (m * (lambda2 - lambda1)));
        ArrayList<Double> sorted = new ArrayList<Double>(pValues);
        Collections.sort(sorted);
        double tau = 0;
        for (int i = 1; i <= m; i++)
            if (sorted.get(i - 1) <= i * tFDR / (m * pi0))
                tau = sorted.get(i - 1);
        return tau;
    }
}
