/*
 * Runs AnalyseSimilarityMatrix.analyse on a 3 by 3 symmetric matrix in a child JVM and checks the
 * four lines it prints.
 */
package mainframe;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnalyseSimilarityMatrixTest {

    /** analyse ends the JVM, so the test runs it here in a child JVM. */
    public static void main(String[] args) {
        AnalyseSimilarityMatrix.analyse(new double[][]{{1, 2, 0}, {2, 1, 0}, {0, 0, 3}});
    }

    @Test
    public void reportsCountDeterminantNegativeEigenvalueAndMean() throws Exception {
        // The child uses this JVM's java binary and classpath, with this class as its entry point,
        // and its stderr is merged into the output read below.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), AnalyseSimilarityMatrixTest.class.getName())
                .redirectErrorStream(true).start();
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(child.getInputStream()));
        for (String line; (line = reader.readLine()) != null; )
            lines.add(line);
        // Output is read before waitFor, so the child cannot stall on a full pipe.
        assertEquals(0, child.waitFor());

        assertEquals(4, lines.size());
        // The matrix has five positive entries, determinant (1 - 4) * 3 = -9 and eigenvalues 3, 3
        // and -1. The numbers are parsed within 1e-9, so only their prefixes must match exactly.
        assertEquals("positiv value count: 5", lines.get(0));
        assertEquals(-9, Double.parseDouble(lines.get(1).substring("Determinant: ".length())), 1e-9);
        assertEquals(-1, Double.parseDouble(lines.get(2).substring("NEGATIVE EIGENVALUE: ".length())), 1e-9);
        assertEquals("mean: 2.0  sum: 4.0  count: 2", lines.get(3));
    }
}
