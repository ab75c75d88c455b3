/*
 * Runs Main.main on generated tab-separated score files and checks the threshold
 * SignificanceFinder ends up with, or only that the run returns.
 */
package mainframe;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenriVel.SignificanceFinder;

public class MainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyThePlantedHighScoresAreSignificant() throws Exception {
        File scores = folder.newFile("scores.tsv");
        try (PrintWriter out = new PrintWriter(scores)) {
            for (int i = 0; i < 300; i++)
                out.println("background" + i + "\t" + (0.05 + 0.2 * i / 299));
            for (int i = 0; i < 10; i++)
                out.println("planted" + i + "\t" + (0.45 + 0.05 * i));
        }
        Main.main(new String[]{scores.getPath()});
        assertEquals(0.45, SignificanceFinder.getThreshold(), 1e-12);
    }

    @Test(timeout = 30000)
    public void twoClustersWithNoPositiveTauStillEnd() throws Exception {
        File scores = folder.newFile("clusters.tsv");
        try (PrintWriter out = new PrintWriter(scores)) {
            for (int i = 0; i < 50; i++)
                out.println("low" + i + "\t0.2\nhigh" + i + "\t0.8");
        }
        Main.main(new String[]{scores.getPath()});
    }
}
