/*
 * Picks significant column pairs by fitting a Beta distribution to their QJSD values and keeping
 * pairs whose upper-tail p-value is at or below a false-discovery-rate cut-off tau. process takes
 * the mean and variance, scales the variance by mode, gets alpha and beta from MathOps, computes
 * p-values, and after a chi-square check hands tau to varianceDecrease or varianceIncrease for
 * adjustment. Every p-value pass writes pi into the ColumnPair objects, so the final selection
 * uses the fit of the last pass. The smallest selected QJSD value, capped at 1, is kept in the
 * static threshold that getThreshold returns.
 */
package fenriVel;

import java.util.ArrayList;
import java.util.Collections;

import umontreal.iro.lecuyer.probdist.BetaDist;

public class SignificanceFinder {
    public static double orgVariance;
    public static double[] orgBoundaries = new double[2];
    public static double[] modifiedBoundaries = new double[2];
    static int controller = 0;


    /**
     * Static and shared across calls; only a successful process run overwrites it, so a run that
     * returns null leaves the previous value in place.
     */
    static double threshold = 0;

    /**
     * Main method for this class
     *
     * @param realPairs real jsd value list
     * @param tFDR      false discovery rate
     * @return list of significant alignment positions
     */
    public static ArrayList<ColumnPair> process(ArrayList<ColumnPair> realPairs, double tFDR, String mode) {
        try {

            System.out.println("Computing significance level...");

            // Empty input ends before any fitting, so no pi values are written.
            if (realPairs.isEmpty()) {
                System.out.println("No valid pairs found in the MSA.");
                return null;
            }

            ArrayList<Double> realValues = new ArrayList<Double>();

            for (int i = 0, ii = realPairs.size(); i < ii; i++) {
                double value = realPairs.get(i).getQjsdValue();
                // The clamp applies only to the values used to fit the distribution; the p-values
                // below are computed from the raw getQjsdValue.
                if (value > 1)
                    value = 1;
                realValues.add(value);

            }
            System.out.println("Vector size: " + realValues.size());

            double mean = MathOps.getMean(realValues);


            System.out.println("Expectation : " + mean);

            double variance = MathOps.getVariance(realValues, mean);

            System.out.println("Original Variance : " + variance);
            // Narrows the fitted distribution by mode, e.g. a variance of 0.03 becomes 0.015 for
            // sJs and 0.01 for mJs; any other mode keeps it.
            if (mode.equalsIgnoreCase("sJs")) {
                variance = variance / 2;
            } else if (mode.equalsIgnoreCase("mJs")) {
                variance = variance / 3;
            }

            distributionDisplayer(realValues);
            System.out.println("artifical Variance : " + variance);
            double alpha = MathOps.estAlpha(mean, variance);
            double beta = MathOps.estBeta(mean, variance);
            System.out.println("ALPHA : " + alpha);
            System.out.println("BETA : " + beta);


            // Besides returning the list, this stores each p-value as pi on its pair.
            ArrayList<Double> pValues = pValuesCreator(realPairs, alpha, beta);
            System.out.println("********************************");
            distributionDisplayer(pValues);


            // If the chi-square check fails, control falls through to the final return null.
            if (MathOps.performChiSquareTest(pValues)) {

                final ArrayList<ColumnPair> significant = new ArrayList<ColumnPair>();
                ArrayList<Double> gamma = MathOps.getGamma(pValues, "unmodified");

                double tau = MathOps.getTau(pValues, tFDR, gamma);

                // A non-positive tau means no cut-off was found, so the variance is reduced until
                // one appears; a positive tau is instead refined by widening the variance.
                if (tau <= 0) {
                    System.err.println("High Variance Problem");
                    tau = varianceDecrease(mean, variance, tFDR, realPairs, gamma, mode);
                    System.out.println("new tau: " + tau);
                } else {
                    tau = varianceIncrease(mean, variance, tFDR, realPairs, gamma, mode);
                }

                System.out.println("Tau:" + tau);
                if (tau > 0) {
                    System.out.println(" positive Tau:" + tau);
                }
                // varianceDecrease returns -1 when it runs out of steps, which ends here; a tau of
                // exactly 0 goes on to selection.
                if (tau < 0) {
                    System.out.println("mainMethode Failed to compute lambda_1 and lambda_2 with sufficient distance between each other.");
                    return null;
                }
                ArrayList<Double> jsdValues = new ArrayList<Double>();
                ArrayList<Double> jsdPvalues = new ArrayList<Double>();
                for (int i = 0; i < realPairs.size(); i++) {
                    ColumnPair temp = realPairs.get(i);


                    // pi holds the p-value from the last pValuesCreator call made inside the
                    // variance search, not the one computed above.
                    if (temp.getPi() <= tau) {
                        significant.add(temp);
                        jsdValues.add(temp.getQjsdValue());
                        jsdPvalues.add(temp.getPi());
                    }
                }

                System.out.println("lambda1 -lambda2 :" + gamma.get(0) + " - " + gamma.get(1));
                System.out.println("Significant size: " + significant.size());
                // If no pair passed, Collections.min throws NoSuchElementException, the catch
                // prints it, and the method returns null.
                System.out.println(" jsd min -max :" + Collections.min(jsdValues) + "- " + Collections.max(jsdValues));
                System.out.println(" jsd min -max :" + Collections.min(jsdPvalues) + "- " + Collections.max(jsdPvalues));
                // Starting at 1 makes the stored threshold at most 1, even when every selected
                // value is larger.
                double minValue = 1;
                ArrayList<Double> significantsArray = new ArrayList<Double>();
                for (int i = 0; i < significant.size(); i++) {
                    ColumnPair temp = significant.get(i);
                    significantsArray.add(temp.getQjsdValue());
                    if (temp.getQjsdValue() < minValue) {
                        minValue = temp.getQjsdValue();
                    }
                }

                System.out.println("Threshold: " + minValue);
                SignificanceFinder.threshold = minValue;
                return significant;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
            // Reached when the chi-square check fails or an exception was caught.
            return null;


    }

    public static double getThreshold() {
        return threshold;
    }


    /*
     * This method takes jsdRatio(realPairs) and the alpha and beta
     * parameters. Then it recalculates the pi value(pValue). Finally, it returns
     * pvalues list.
     */
    public static ArrayList<Double> pValuesCreator(ArrayList<ColumnPair> realPairs, double alpha, double beta) {
        ArrayList<Double> pValues = new ArrayList<Double>();

        for (int i = 0; i < realPairs.size(); i++) {
            ColumnPair temp = realPairs.get(i);
            double jsdValue = temp.getQjsdValue();


            // Upper tail of Beta(alpha, beta) at the value; a value above 1 lies beyond the Beta
            // support, so its p-value is 0.
            double p = BetaDist.barF(alpha, beta, 1, jsdValue);
            temp.setPi(p);
            pValues.add(p);
        }

        return pValues;

    }


    /**
     * Widens the variance in 1% steps while the fit keeps lambda1 and lambda2 near gammaOrg and
     * alpha stays at 40 or more, tracking the last positive tau and the variance that produced it.
     */
    public static double varianceIncrease(double mean, double varianceOrg, double tFDR, ArrayList<ColumnPair> realPairs, ArrayList<Double> gammaOrg, String mode) {
        boolean loop = true;
        double tau = 0;
        boolean alphaCheck = true;
        double variance = varianceOrg;
        double lastTau = 0;
        double lastVariance = varianceOrg;

        while (loop) {

            // E.g. 0.02 becomes 0.0202, then 0.020402.
            variance = variance + variance * 0.01;
            double alpha = 0;
            double beta = 0;
            alpha = MathOps.estAlpha(mean, variance);
            if (mode.equalsIgnoreCase("mJs")) {
                // The step is undone, but 0.0202 * 0.99 gives 0.019998, slightly below the
                // previous variance; alphaCheck false ends the loop at the check below after this
                // round.
                if (alpha < 40) {
                    variance = variance - variance * 0.01;
                    alpha = MathOps.estAlpha(mean, variance);
                    alphaCheck = false;
                }
            } else {
                if (alpha < 40) {
                    variance = variance - variance * 0.01;
                    alpha = MathOps.estAlpha(mean, variance);
                    alphaCheck = false;
                }
            }
            beta = MathOps.estBeta(mean, variance);
            ArrayList<Double> pValues = pValuesCreator(realPairs, alpha, beta);

            if (MathOps.performChiSquareTest(pValues)) {
                ArrayList<Double> gamma = MathOps.getGamma(pValues, "unmodified");

                boolean gammaKontrol = gammaCheck(gamma, gammaOrg);


                // The lambdas drifted by 0.05 or more, so the method steps back 1%, refits, and
                // returns that fit's tau, which also rewrites every pi.
                if (!gammaKontrol) {
                    loop = false;
                    variance = variance - variance * 0.01;
                    alpha = MathOps.estAlpha(mean, variance);
                    beta = MathOps.estBeta(mean, variance);
                    pValues = pValuesCreator(realPairs, alpha, beta);
                    gamma = MathOps.getGamma(pValues, "unmodified");
                    tau = MathOps.getTau(pValues, tFDR, gamma);

                    distributionDisplayer(pValues);
                    System.out.println("***************************");
                    System.out.println("Expectation : " + mean);
                    System.out.println("Variance : " + variance);
                    System.out.println("ALPHA : " + alpha);
                    System.out.println("BETA : " + beta);
                    distributionDisplayer(pValues);
                    System.out.println("***************************");
                    return tau;
                } else {
                    tau = MathOps.getTau(pValues, tFDR, gamma);
                    System.out.println("Tau: " + tau);
                    // The refit to lastVariance resets pi to the last fit that had a positive tau,
                    // keeping selection in process consistent with the returned tau.
                    if (tau <= 0) {

                        System.out.println("Failed to compute lambda_1 and lambda_2 with sufficient distance between each other.");
                        distributionDisplayer(pValues);
                        System.out.println("***************************");
                        System.out.println("Expectation : " + mean);
                        System.out.println("Variance : " + variance);
                        System.out.println("ALPHA : " + alpha);
                        System.out.println("BETA : " + beta);
                        distributionDisplayer(pValues);
                        System.out.println("***************************");
                        // Returns the tau of the previous round, which is 0 if this is the first
                        // round, and refreshes the pairs' p-values to that round's fit.
                        pValuesCreator(realPairs, MathOps.estAlpha(mean, lastVariance), MathOps.estBeta(mean, lastVariance));
                        return lastTau;
                    }
                    // Advances only after a positive tau, so it always marks the last good fit.
                    lastVariance = variance;
                }
            }

            if (!(alphaCheck)) {
                loop = false;
                distributionDisplayer(pValues);
                System.out.println("***************************");
                System.out.println("Expectation : " + mean);
                System.out.println("Variance : " + variance);
                System.out.println("ALPHA : " + alpha);
                System.out.println("BETA : " + beta);
                distributionDisplayer(pValues);
                System.out.println("***************************");
                return tau;
            }
            // Also runs when the chi-square check failed, in which case tau still holds the
            // previous round's value.
            lastTau = tau;
        }
        return tau;
    }

    /*
        Decreases the variance in 10% steps until a positive tau is found, or returns -1 once a
        step no longer lowers the variance
     */
    public static double varianceDecrease(double mean, double varianceOrg, double tFDR, ArrayList<ColumnPair> realPairs, ArrayList<Double> gammaOrg, String mode) {
        boolean loop = true;
        double tau = 0;
        double variance = varianceOrg;
        // The condition holds for any positive variance and fails only at 0 or NaN, so without a
        // positive tau the loop runs until the variance underflows to 0.
        while (loop && variance - 0.1 * variance < variance) {
            variance = variance - 0.1 * variance;
            double alpha = 0;
            double beta = 0;

            alpha = MathOps.estAlpha(mean, variance);
            beta = MathOps.estBeta(mean, variance);
            ArrayList<Double> pValues = pValuesCreator(realPairs, alpha, beta);
            if (MathOps.performChiSquareTest(pValues)) {
                ArrayList<Double> gamma = MathOps.getGamma(pValues, "unmodified");
                tau = MathOps.getTau(pValues, tFDR, gamma);
                // A non-positive or NaN tau moves to the next smaller variance, e.g. 0.02 then
                // 0.018 then 0.0162.
                if (!(tau > 0)) {
                    continue;
                } else {
                    distributionDisplayer(pValues);
                    System.out.println("***************************");
                    System.out.println("Expectation : " + mean);
                    System.out.println("Variance : " + variance);
                    System.out.println("ALPHA : " + alpha);
                    System.out.println("BETA : " + beta);
                    loop = false;
                    distributionDisplayer(pValues);
                    System.out.println("***************************");
                    return tau;
                }
            }
        }
        return -1;
    }

    /*
        Checks whether both lambdas stay within epsilon of the original ones
    */
    public static boolean gammaCheck(ArrayList<Double> gamma, ArrayList<Double> gammaOrg) {
        // E.g. gamma (0.60, 0.30) against gammaOrg (0.62, 0.36) differs by 0.02 and 0.06, so the
        // check fails; both lists need at least two entries.
        double epsilon = 0.05;
        double lambda1 = gamma.get(0);
        double lambda2 = gamma.get(1);
        double lambdaOrg1 = gammaOrg.get(0);
        double lambdaOrg2 = gammaOrg.get(1);

        double dif1 = Math.abs(lambda1 - lambdaOrg1);
        double dif2 = Math.abs(lambda2 - lambdaOrg2);
        if (dif1 < epsilon && dif2 < epsilon) {
            return true;
        } else {
            return false;
        }

    }

    public static void distributionDisplayer(ArrayList<Double> distribution) {
        double counter = 0;

        // Twenty bins of width 0.05; the lower edge -0.001 lets a value of exactly 0 fall into the
        // first bin, and values above 1 are not counted.
        double[] array = new double[]{-0.001, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95, 1};
        for (int i = 0; i < array.length - 1; i++) {
            counter = 0;
            for (int j = 0; j < distribution.size(); j++) {
                if (distribution.get(j) > array[i] & distribution.get(j) <= array[i + 1]) {
                    counter++;
                }
            }
            // Runs after the first bin is counted, so it only changes the printed label to start
            // at 0.
            array[0] = 0;


            System.out.println("[" + array[i] + "-" + array[i + 1] + "];" + (int) counter);
        }
    }
}
