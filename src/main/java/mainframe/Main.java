package mainframe;

import fenriVel.ColumnPair;
import fenriVel.SignificanceFinder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**This is the Main part of the Programm.
 * 
 */

public class Main {
	/**important variables
	 */
	private static double s1=0.1;
	static public ArrayList<Integer> conservedColumns = new ArrayList<Integer>();
	static public ArrayList<Integer> gapColumns = new ArrayList<Integer>();
	
	/**Reads the score file args[0], one name<TAB>score a line, and analyzes it.
	 */
	public static void main(String[] args) throws Exception{
		new Main().analyze(Files.readAllLines(Paths.get(args[0])));
	}
	
	void analyze(List<String> valList) throws Exception{
		
		ArrayList<ColumnPair> pairsForWaackMetric=new ArrayList<ColumnPair>();
		
		Object[][] jsdScores=GetScores.jsdScores(valList);
		for(int i=0;i<jsdScores.length;i++){
			// The second field must parse as a double; only scores above zero become pairs.
			if(Double.valueOf(jsdScores[i][1].toString())>0){
				Object firstColumn=jsdScores[i][0];
				Object secondColumn=jsdScores[i][0];
				ColumnPair columnPair=new ColumnPair(firstColumn,secondColumn,"", "");
				
					// values above 1 are capped
					double value=Double.valueOf(jsdScores[i][1].toString());
					// A score of 1.7 is stored as 1, so stored values never exceed 1.
					if(value>1){
						value=1;
					}
					columnPair.setQjsdValue(value);
				
				pairsForWaackMetric.add(columnPair);
			}
		}
		SignificanceFinder.process(pairsForWaackMetric, 0.01,"sJs");
	}
		
}
