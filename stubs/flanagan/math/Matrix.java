/*
 * Stand-in for flanagan.math.Matrix from Flanagan's Java scientific library, which no reachable
 * registry serves. It holds only what AnalyseSimilarityMatrix calls, and hands the eigenvalues
 * on to colt.
 */
package flanagan.math;

import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.EigenvalueDecomposition;

public class Matrix {
    private final double[][] values;

    public Matrix(double[][] values) {
        this.values = values;
    }

    /** The real parts of the eigenvalues. */
    public double[] getEigenValues() {
        return new EigenvalueDecomposition(new DenseDoubleMatrix2D(values)).getRealEigenvalues().toArray();
    }
}
