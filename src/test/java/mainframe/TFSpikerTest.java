/*
 * Runs TFSpiker.main on gene-list and count-matrix resources and checks the written file, then
 * checks calculateJsDivergence on two-value distributions.
 */
package mainframe;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TFSpikerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheTopTenthOfSignificantPwmsWithTheirDegrees() throws Exception {
        File output = new File(folder.getRoot(), "significant.txt");
        TFSpiker.main(new String[]{"src/test/resources/geneList.txt", "src/test/resources/countMatrix.tsv", output.getPath()});
        // The file must hold exactly these three tab-separated lines, in this order.
        assertEquals(Arrays.asList("V$PWM46\t26", "V$PWM35\t13", "V$PWM02\t10"), Files.readAllLines(output.toPath()));
    }

    @Test
    public void jsDivergenceIsOneBitForDisjointAndZeroForIdenticalColumns() {
        // Disjoint distributions give 1 rather than ln 2, which shows the divergence uses base-2
        // logs.
        assertEquals(1, TFSpiker.calculateJsDivergence(Arrays.asList(1.0, 0.0), Arrays.asList(0.0, 1.0)), 1e-12);
        assertEquals(0, TFSpiker.calculateJsDivergence(Arrays.asList(0.25, 0.75), Arrays.asList(0.25, 0.75)), 1e-12);
    }
}
