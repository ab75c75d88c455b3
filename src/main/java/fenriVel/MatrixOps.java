package fenriVel;

import java.util.ArrayList;

import org.math.array.LinearAlgebra;

/**
 * Matrix helpers for QuantumIT.
 */
public class MatrixOps {

    /** The product P * A * P. */
    public static double[][] createPAP(double[][] P, double[][] A) {
        return LinearAlgebra.times(LinearAlgebra.times(P, A), P);
    }

    /**
     * Drops every index i whose row i and column i are all zero; the other entries keep their
     * order.
     */
    public static double[][] deleteNULLS(double[][] m) {
        ArrayList<Integer> keep = new ArrayList<Integer>();
        for (int i = 0; i < m.length; i++) {
            for (int j = 0; j < m.length; j++) {
                if (m[i][j] != 0 || m[j][i] != 0) {
                    keep.add(i);
                    break;
                }
            }
        }
        double[][] result = new double[keep.size()][keep.size()];
        for (int i = 0; i < keep.size(); i++)
            for (int j = 0; j < keep.size(); j++)
                result[i][j] = m[keep.get(i)][keep.get(j)];
        return result;
    }
}
