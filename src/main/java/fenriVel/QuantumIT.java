package fenriVel;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.EigenvalueDecomposition;

import org.math.array.LinearAlgebra;

import shared.Alphabets;

/**
 * Quantum information measures over residue-pair density matrices: a Jensen-Shannon style
 * divergence from von Neumann entropies, and entropy helpers used by it.
 */
public class QuantumIT {

    /**
     * Eigenvalues whose magnitude is below this are treated as zero in calcVNE, so tiny rounding
     * noise neither adds entropy nor triggers the negative-eigenvalue message.
     */
    final static double accuracy = 1e-8;


    /**
     * compute QJSD value of positions
     *
     * @param dsmPairProb  pairwise probabilities of DSM molecule
     * @param normalPairProb pairwise probabilities of normal molecule
     * @param A_similarity similarity/dissimilarity measure matrix
     * @param A_significant trained normalization matrix
     * @return an array holding the QJS and QsJS value
     * @throws Exception nothing will be thrown in current implementation
     */
    public static double[] deriveQJSD(double[][] dsmPairProb, double[][] normalPairProb, double[][] A_similarity, double[][] A_significant, String mode) throws Exception {
        // Slot 0 compares the two full matrices; slot 1 compares the two halves of the normal
        // matrix. A slot the mode does not compute stays 0.
        double[] result = new double[2];
        // "Js" fills both slots, "sJs" only slot 0, and any other mode string only slot 1. A null
        // mode throws.
        if (mode.equalsIgnoreCase("Js")) {

            double[][] P_alpha = getP(dsmPairProb);
            double[][] P_normal = getP(normalPairProb);
            double[][] rho_alpha, rho_normal, rho1, rho2, average;

            rho_alpha = MatrixOps.createPAP(P_alpha, A_similarity);
            rho_normal = MatrixOps.createPAP(P_normal, A_significant);
            // dimV 20 splits the matrix as 20 by (length / 20). For a 400x400 rho_normal, both
            // reduced matrices are 20x20.
            rho1 = partialTrace(rho_normal, Alphabets.getAlphabet().length, true);
            rho2 = partialTrace(rho_normal, Alphabets.getAlphabet().length, false);

            // Element-wise mean of the two density matrices; both must have the same shape.
            average = LinearAlgebra.times(LinearAlgebra.plus(rho_alpha, rho_normal), 0.5);

            // Only the full-size matrices pass through deleteNULLS; rho1, rho2 and rhoAverage
            // reach calcVNE as they are.
            double[][] newRho_alpha = MatrixOps.deleteNULLS(rho_alpha);
            double[][] newRho_normal = MatrixOps.deleteNULLS(rho_normal);
            double[][] newAverage = MatrixOps.deleteNULLS(average);
            double[][] rhoAverage = LinearAlgebra.times(LinearAlgebra.plus(rho1, rho2), 0.5);

            double vneRho1 = calcVNE(rho1);
            double vneRho2 = calcVNE(rho2);
            double vneRho_alpha = calcVNE(newRho_alpha);
            double vneRho_normal = calcVNE(newRho_normal);
            double vneAverage = calcVNE(newAverage);

            // S(average) - S(rho_alpha)/2 - S(rho_normal)/2, with S the von Neumann entropy.
            result[0] = vneAverage - 0.5 * vneRho_alpha - 0.5 * vneRho_normal;

            // Same formula applied to the two reduced matrices of the normal molecule.
            result[1] = calcVNE(rhoAverage) - 0.5 * vneRho1 - 0.5 * vneRho2;
        } else if (mode.equalsIgnoreCase("sJs")) {
            double[][] P_alpha = getP(dsmPairProb);
            double[][] P_normal = getP(normalPairProb);
            double[][] rho_alpha, rho_normal, average;


            rho_alpha = MatrixOps.createPAP(P_alpha, A_similarity);
            rho_normal = MatrixOps.createPAP(P_normal, A_significant);

            average = LinearAlgebra.times(LinearAlgebra.plus(rho_alpha, rho_normal), 0.5);

            double[][] newRho_alpha = MatrixOps.deleteNULLS(rho_alpha);
            double[][] newRho_normal = MatrixOps.deleteNULLS(rho_normal);
            double[][] newAverage = MatrixOps.deleteNULLS(average);

            double vneRho_alpha = calcVNE(newRho_alpha);
            double vneRho_normal = calcVNE(newRho_normal);
            double vneAverage = calcVNE(newAverage);

            result[0] = vneAverage - 0.5 * vneRho_alpha - 0.5 * vneRho_normal;

            result[1] = 0;
        } else {
            double[][] P_normal = getP(normalPairProb);
            double[][] rho_normal, rho1, rho2, rhoAverage;

            rho_normal = MatrixOps.createPAP(P_normal, A_significant);


            rho1 = partialTrace(rho_normal, Alphabets.getAlphabet().length, true);
            rho2 = partialTrace(rho_normal, Alphabets.getAlphabet().length, false);
            rhoAverage = LinearAlgebra.times(LinearAlgebra.plus(rho1, rho2), 0.5);

            double vneRho1 = calcVNE(rho1);
            double vneRho2 = calcVNE(rho2);

            result[0] = 0;

            result[1] = calcVNE(rhoAverage) - 0.5 * vneRho1 - 0.5 * vneRho2;
        }

        return result;
    }

    /**
     * computes probability matrix P out of pairwise RNA structure probabilities
     *
     * @param probMatrix pairwise probabilities
     * @return P matrix
     */
    private static double[][] getP(double[][] probMatrix) {
        // Size is n^2 x n^2, so n = 20 gives a 400x400 matrix. probMatrix is read as n x n using
        // its row count for both sides.
        double[][] result = new double[(probMatrix.length * probMatrix.length)][(probMatrix.length * probMatrix.length)];
        for (int i = 0; i < (probMatrix.length * probMatrix.length); i++) {
            for (int j = 0; j < (probMatrix.length * probMatrix.length); j++) {
                result[i][j] = 0;
            }
        }
        for (int i = 0; i < probMatrix.length; i++) {
            for (int j = 0; j < probMatrix.length; j++) {
                // Only the diagonal is filled, with square roots of the pair probabilities. A
                // negative probability gives NaN. pairIndex must map every (i, j) into [0, n^2).
                result[Alphabets.pairIndex(i, j)][Alphabets.pairIndex(i, j)] = Math.sqrt(probMatrix[i][j]);
            }
        }

        return result;
    }

    /**
     * computes the partial trace
     * works only for quadratic matrices where 1st and 2nd rank are same
     *
     * @param psi matrix
     * @param dimV dimension of subsystem V
     * @param traceOutW true if you want to trace out W; else false
     * @return reduced matrix
     */
    static double[][] partialTrace(double[][] psi, int dimV, boolean traceOutW) {
        // Non-square input yields null; an empty outer array throws here instead.
        if (psi.length != psi[0].length) {
            return null;
        }
        // Integer division: if the side is not a multiple of dimV, the trailing rows and columns
        // are never read. Example: 400 / 20 = 20.
        int dimW = psi.length / dimV;
        double[][][][] psiPairIndices = new double[dimV][dimW][dimV][dimW];
        //change alphabet indices to index pairs
        for (int k = 0; k < dimV; k++) {
            for (int l = 0; l < dimW; l++) {
                for (int i = 0; i < dimV; i++) {
                    for (int j = 0; j < dimW; j++) {
                        // Row index k * dimW + l puts the V index first. Example with dimW = 20:
                        // row 45 is k = 2, l = 5.
                        psiPairIndices[k][l][i][j] = psi[k * dimW + l][i * dimW + j];
                    }
                }
            }
        }
        double[][] result;
        if (traceOutW) {
            result = new double[dimV][dimV];

            for (int k = 0; k < dimV; k++) {
                for (int i = 0; i < dimV; i++) {
                    result[k][i] = 0;
                    for (int j = 0; j < dimW; j++) {
                        // Sums the diagonal of each W block, leaving a dimV x dimV matrix.
                        result[k][i] += psiPairIndices[k][j][i][j];
                    }
                }
            }

        } else {
            result = new double[dimW][dimW];

            for (int l = 0; l < dimW; l++) {
                for (int j = 0; j < dimW; j++) {
                    result[l][j] = 0;
                    for (int i = 0; i < dimV; i++) {
                        // Sums over V with W indices kept, leaving a dimW x dimW matrix.
                        result[l][j] += psiPairIndices[i][l][i][j];
                    }
                }
            }
        }
        return result;
    }

    /**
     * computes the partial trace
     * works only for quadratic matrices where 1st and 2nd rank are same
     *
     * @param psi        matrix
     * @param traceOutW true if you want to trace out W; else false
     * @return reduced matrix
     */
    static double[][] partialTrace2(double[][] psi, boolean traceOutW) {
        // Input must be pairIndex-sized on both sides, or null is returned. Pair positions come
        // from Alphabets.index(first, second) rather than arithmetic.
        if (psi.length != Alphabets.getPairIndex().size() || psi[0].length != Alphabets.getPairIndex().size()) {
            return null;
        }
        double[][] result = new double[Alphabets.getAlphabet().length][Alphabets.getAlphabet().length];
        for (char r1 : Alphabets.getAlphabet()) {
            for (char r2 : Alphabets.getAlphabet()) {
                result[Alphabets.index(r1)][Alphabets.index(r2)] = 0;
                for (char rd : Alphabets.getAlphabet()) {
                    if (traceOutW) {
                        // Summing over the second letter removes it; the else branch removes the
                        // first letter.
                        result[Alphabets.index(r1)][Alphabets.index(r2)] += psi[Alphabets.index(r1, rd)][Alphabets.index(r2, rd)];
                    } else {
                        result[Alphabets.index(r1)][Alphabets.index(r2)] += psi[Alphabets.index(rd, r1)][Alphabets.index(rd, r2)];
                    }
                }
            }
        }
        return result;
    }

    /**
     * typical kronecker product implementation
     *
     * @param A first matrix
     * @param B second matrix
     * @return Kronecker product of A and B
     */
    static double[][] kroneckerProduct(double[][] A, double[][] B) {
        int m = A.length;
        int n = A[0].length;
        int p = B.length;
        int q = B[0].length;
        double[][] prod = new double[m * p][n * q];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                for (int k = 0; k < p; k++) {
                    for (int l = 0; l < q; l++) {
                        // Block layout: A[i][j] scales a copy of B placed at block (i, j). For a
                        // 2x2 A and a 3x3 B the result is 6x6, and A[1][0] * B[2][1] lands at
                        // [5][1].
                        prod[i * p + k][j * q + l] = A[i][j] * B[k][l];
                    }
                }
            }
        }
        return prod;
    }

    /**
     * typical kronecker product implementation
     *
     * @param A first matrix
     * @param B second matrix
     * @return Kronecker product of A and B
     */
    static double[][] kroneckerProduct2(double[][] A, double[][] B) {
        // Both inputs must be alphabet-sized squares, or null is returned.
        if (A.length != Alphabets.getAlphabet().length || A[0].length != Alphabets.getAlphabet().length || B.length != Alphabets.getAlphabet().length || B[0].length != Alphabets.getAlphabet().length)
            return null;

        double[][] prod = new double[Alphabets.getPairIndex().size()][Alphabets.getPairIndex().size()];
        for (char rA : Alphabets.getAlphabet()) {
            for (char sA : Alphabets.getAlphabet()) {
                for (char rB : Alphabets.getAlphabet()) {
                    for (char sB : Alphabets.getAlphabet()) {
                        // Rows and columns use the Alphabets pair index, so the layout follows
                        // that mapping rather than i * p + k.
                        prod[Alphabets.index(rA, rB)][Alphabets.index(sA, sB)] = A[Alphabets.index(rA)][Alphabets.index(sA)] * B[Alphabets.index(rB)][Alphabets.index(sB)];
                    }
                }
            }
        }
        return prod;
    }

    /**
     * Von-Neumann-Entropy of rho
     *
     * @param rho matrix
     * @return Von-Neumann-Entropy
     */
    public static double calcVNE(double[][] rho) {

        // Entropy is -sum(x * ln x) over the real eigenvalues, in nats. Example: eigenvalues 0.5
        // and 0.5 give ln 2, about 0.693.
        DoubleMatrix2D matrixx = new DenseDoubleMatrix2D(rho);
        EigenvalueDecomposition e = new EigenvalueDecomposition(matrixx);
        DoubleMatrix1D eig = e.getRealEigenvalues();

        double x;
        double result = 0;
        for (int i = 0; i < eig.size(); i++) {
            if (Math.abs(eig.get(i)) >= QuantumIT.accuracy) {
                x = eig.get(i);
                if (x < 0) {
                    // A negative eigenvalue larger than accuracy is only printed and adds nothing
                    // to the entropy.
                    System.out.println("Eigenwert =" + x);
                } else {
                    result -= x * Math.log(x);
                }
            }
        }
        return result;
    }
}
