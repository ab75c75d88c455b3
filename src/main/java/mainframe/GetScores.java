package mainframe;

import java.util.List;

/**Get Values for Table.
 * 
 */
public class GetScores {
	/**Get Jensen-Shannon values for Table.
	 */
	public static Object[][] jsdScores(List<String> valList){
		Object[][] jsdScores=new Object[valList.size()][4];
		// Each line needs two or more tab-separated fields; slots 2 and 3 stay null.
		for(int i=0;i<valList.size();i++){
			String getLine = valList.get(i);
			String [] splittedLine= getLine.split("\t");
			jsdScores[i][0]=splittedLine[0];
			jsdScores[i][1]=splittedLine[1];
		}
		return jsdScores;
	}
}
