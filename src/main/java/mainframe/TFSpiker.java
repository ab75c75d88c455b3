/*
 * Reads a gene list, widens it to reference IDs through two mapping resources bundled on the
 * classpath, and keeps the count-matrix rows that match. It then filters the matrix columns,
 * scales each kept column to sum to one, and computes the Jensen-Shannon divergence of every
 * column pair in parallel into the shared static rstList. After Main.analyze gets that list, pairs
 * at or above the threshold from SignificanceFinder are counted per column name, and the top tenth
 * by count is appended to the output file. Each parsing stage calls the next from its finally
 * block, and main must set the three file paths and run the constructor before go().
 */
package mainframe;

import fenriVel.SignificanceFinder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import umontreal.iro.lecuyer.probdist.NormalDist;

public class TFSpiker {
		
		private static String inputFile = null; 
		private static String countMatrix = null;
		private static String outputFile = null; 
		/**
		 * Filled concurrently by the divergence workers and read afterwards by
		 * retrieveSignificant; each entry has the form "name1-name2<TAB>divergence".
		 */
		private static List<String> rstList;
		/**
		 * Passed to sortByComparator, where false sorts the counts from highest to lowest.
		 */
		private static boolean desc = false;
		
		/**
		 * Assigns the static rstList, so an instance must be built before go() or any result is
		 * added.
		 */
		private TFSpiker()
		{
			// large array list !!!
			rstList = new ArrayList<String>(1050000);
		}
		
		// usage: java -jar TFSpiker gene-list final_count_table outputfile
		
		public static void main(String args[])
		{
			// Exits with status 1 unless exactly three arguments are given.
			if(args.length != 3){
				 System.out.println("Usage: java -jar TFSpiker.jar [gene-list-filename] [TFBS-based-count-matrix] [output-filename]\n" +
				 		"This program takes a gene list and a TFBS-based count matrix as input\n" +
				 		"and outputs a list of significant TRANSFAC PWMs along their connectivity degrees.\n");
					  System.exit(1);
			}
						
			inputFile = args[0];
			countMatrix = args[1];
			outputFile = args[2];
			
			TFSpiker program = new TFSpiker();
			
			// Runs the whole parse, filter and divergence chain synchronously; invokeAll blocks,
			// so rstList is complete when go() returns.
			program.go();
			
			// do the main process here
			Main obj = new Main();
			try {
				// The list is passed to analyze before the threshold is read and the same list is
				// scanned, so this order is kept.
				obj.analyze(rstList);
				// find significant PWMs based on a theoretical threshold
				double threshold = SignificanceFinder.getThreshold();
				// now go result by result and retrieve the significant one
				// sort the output and print out the connectivity degree!
				retrieveSignificant(threshold);					
			
			} catch(Exception e) {
				// Any exception from the analysis steps is printed here and nothing is written to
				// the output file.
				e.printStackTrace();
			}
						
		}
		
		
		
		private void go() {
		
			parseGeneSet();
			
		}
		
		
		private void parseGeneSet(){
			
			BufferedReader br = null;
			ArrayList<String> geneSetList = new ArrayList<String>();

			try {

				File myFile = new File(inputFile);
				FileReader fr = new FileReader(myFile);
				br = new BufferedReader(fr);
				

				String line = null;
				
				while ((line = br.readLine()) != null) {
					// Lines are trimmed but not skipped, so a blank line becomes an empty-string
					// entry.
					geneSetList.add(line.trim());
				}
				

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			
				// Runs from finally, so the next stage starts even if the file could not be read,
				// using whatever lines were collected.
				parseGene2RefSeqMapper(geneSetList);
			}

			}
		
		
		
		private void parseGene2RefSeqMapper(ArrayList<String> geneSetList){
			
			BufferedReader br = null;
			ArrayList<String> refList = new ArrayList<String>();
			ArrayList<String> finalGeneList = new ArrayList<String>();
			
			try {

				
				// Each resource line is split on whitespace; the first token is kept when the
				// second token is one of the listed genes.
				InputStream mapper = TFSpiker.class.getResourceAsStream("/refToGeneMapperExt");
				br = new BufferedReader(new InputStreamReader(mapper));
				
				String line = null;
				
				while ((line = br.readLine()) != null) {
					
					String[] annotator = line.split("\\s+");
					String ref = annotator[0].trim();
					String genesym = annotator[1].trim();
					
					// contains is a linear scan, so the cost grows with resource lines times
					// gene-list length.
					if (geneSetList.contains(genesym)){
						refList.add(ref.trim());
					}
					
				}
				
				// finalGeneList is only filled after the loop, so any exception while reading
				// leaves it empty for the next stage.
				finalGeneList.addAll(geneSetList);
				finalGeneList.addAll(refList);
				// LinkedHashSet removes duplicates but keeps first-seen order, e.g. [A, B] plus
				// [r1, r1, A] becomes [A, B, r1].
				Set<String> tempSet = new LinkedHashSet<String>();
				tempSet.addAll(finalGeneList);
				finalGeneList.clear();
				finalGeneList.addAll(tempSet);


			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			
				// Receives gene symbols and reference IDs together; the next stage matches against
				// both kinds.
				parseRefToUniqueRefMapper(finalGeneList);
			}
			
		}
		
		
		private void parseRefToUniqueRefMapper(ArrayList<String> refList){
			
			BufferedReader br = null;
			ArrayList<String> uniqueRefList = new ArrayList<String>();
			
			try {

				
				InputStream mapperEx = TFSpiker.class.getResourceAsStream("/1kUallRefSeqs_ExFormMapper");
				br = new BufferedReader(new InputStreamReader(mapperEx));
				
				String line = null;
				while ((line = br.readLine()) != null) {
					
					String[] annotator = line.split("\\s+");
					String uniqueRef = annotator[0].trim();
					String ref = annotator[1].trim();
					
					// Keeps the first token of every line whose second token is listed, so a
					// unique ID on several matching lines is added more than once.
					if (refList.contains(ref)){		
						uniqueRefList.add(uniqueRef.trim());
					}
					
				}
				

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			
				parseWholeGenomeMatrix(uniqueRefList);
			}
			
		}
		
		private void parseWholeGenomeMatrix(ArrayList<String> uniqueRefList){
			
			BufferedReader br = null;
			ArrayList<String> geneSetMatrixList = new ArrayList<String>();

			try {


				File myFile = new File(countMatrix);
				FileReader fr = new FileReader(myFile);
				br = new BufferedReader(fr);
				
				String line = null;
				
				int lineCount = 0;
				String uniqRef = null;

				while ((line = br.readLine()) != null) {
					
				
					lineCount = lineCount + 1;
					
					// The first line is the header; the field before the first tab is dropped and
					// the rest become column names.
					if(lineCount == 1) {
						
						String[] arr = line.split("\t", 2);
						String header = arr[1];
						
						geneSetMatrixList.add(header.trim());
						
					} else {
						
						String[] tokens = line.split("\t", 2);
						uniqRef = tokens[0].trim();
						// Data rows are kept only if their first field is a selected ID, and that
						// field is dropped. Index 0 of the list is therefore the header and the
						// rest are count rows.
						if(uniqueRefList.contains(uniqRef)){
							String[] arr = line.split("\t", 2);
							String colsNdCounts = arr[1];
							
							geneSetMatrixList.add(colsNdCounts.trim());
						}
						
					}
				
					
				}
				

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			              
				// Runs from finally, so a failed read still reaches the column step with only the
				// rows gathered so far.
				setColumnsForCalculation(geneSetMatrixList);
				               
			}

			}
		
		
			// returns column i of the table without its header row
			private ArrayList<Double> getNormColumn(final Object[][] table, int i){
				ArrayList<Double> tf1Norm = new ArrayList<Double>();
				for (int j = 1; j < table.length; j++) {
	
					// By this point the cells hold Doubles after scaling; toString then parsing
					// turns them back into numbers.
					tf1Norm.add(Double.valueOf(table[j][i].toString()));
			}
			
			return tf1Norm;
		
			}
		
		
		
		private void setColumnsForCalculation(ArrayList<String> geneSetMatrixList){


			
			// The header's field count fixes the table width; each data row is expected to have
			// the same number of tab-separated fields.
			String[] tmp = geneSetMatrixList.get(0).split("\t");
			Object[][] tableMehmet = new Object[geneSetMatrixList.size()][tmp.length];
			double[][] summe1 = new double[1][tmp.length];
			double[][] summe2 = new double[1][tmp.length];
			ArrayList<Integer> keepMatricesIndeces = new ArrayList<Integer>();


			// all columns (TFs without the gene header names!)
			for (int i = 0; i < geneSetMatrixList.size(); i++) {

				String[] temp = geneSetMatrixList.get(i).split("\t");

				for (int j = 0; j < temp.length; j++) {

					tableMehmet[i][j] = temp[j].trim();

				}

			}
			
			// filter every column according to the percentage of zero entries
			for (int i = 0; i < tableMehmet[0].length; i++) {
				ArrayList<Integer> colCountsList = new ArrayList<Integer>();
				
				double sum = 0;
				for (int j = 1; j < tableMehmet.length; j++){
					sum += Double.valueOf(tableMehmet[j][i].toString());
					// Integer.valueOf needs integer text, so a decimal count throws
					// NumberFormatException. go() is called outside main's try, so that exception
					// would leave main.
					colCountsList.add(Integer.valueOf(tableMehmet[j][i].toString()));
				}
				summe1[0][i] = sum;
				
				double numberOfZeros = Collections.frequency(colCountsList, 0);
				// The denominator is the number of data rows, e.g. 3 zeros in 10 rows gives 0.3
				// and the column is kept. With no data rows it is 0/0, NaN fails the comparison,
				// and the column is dropped.
				double zeroPercent  = numberOfZeros / (geneSetMatrixList.size()-1);
				
				if(zeroPercent <= 0.395522304055527)
					keepMatricesIndeces.add(i);
			}
			

			
			Object[][] tableMehmetII = new Object[tableMehmet.length][keepMatricesIndeces.size()];
			
			int col = 0;
			// Kept indices are in ascending order, so columns are copied in their original order,
			// including the header cell in row 0.
			for (int k = 0; k < keepMatricesIndeces.size(); k++) {
				int keepColumn = keepMatricesIndeces.get(k);
				for (int i = 0; i < tmp.length; i++) {
					if(i == keepColumn){
						for (int j = 0; j < tableMehmet.length; j++) 
							tableMehmetII[j][col] = tableMehmet[j][i].toString();
							col = col + 1;
							
					}
				}
			}
			
			// now i have a new data table
			// filter every column according to the (gene-body-checked matrices) sigma value
			
			/* ============================================= sigma filter ================================================== */
			ArrayList<Integer> keepMatricesIndecesII = new ArrayList<Integer>();
			
			// Totals of each column that passed the zero filter, used only to estimate the spread.
			double array[] = new double[tableMehmetII[0].length];
			for (int i = 0; i < tableMehmetII[0].length; i++) {
				
				double sum = 0;
				for (int j = 1; j < tableMehmetII.length; j++)
					sum += Double.valueOf(tableMehmetII[j][i].toString());
				
				array[i] = sum;
				
			}
	
			// parameter[1] is the maximum-likelihood standard deviation of the column totals; the
			// mean in parameter[0] is not used.
			double parameter[] = NormalDist.getMLE(array, array.length);
			double normal_dist_std  = parameter[1];
			double stdErrThreshold  = 4*normal_dist_std;
	
			for (int i = 0; i < tableMehmetII[0].length; i++) {
				double sum = 0;
				for (int j = 1; j < tableMehmetII.length; j++)
					sum += Double.valueOf(tableMehmetII[j][i].toString());
				
				
				// The cutoff is four standard deviations, not the mean plus four; with a deviation
				// of 50, a column summing to 180 is kept and one summing to 250 is dropped.
				if(sum <= stdErrThreshold) keepMatricesIndecesII.add(i);
				
			}
			
			
			Object[][] tableMehmetIII = new Object[tableMehmetII.length][keepMatricesIndecesII.size()];
 			
			col = 0;
			for (int k = 0; k < keepMatricesIndecesII.size(); k++) {
				int keepColumn = keepMatricesIndecesII.get(k);
				for (int i = 0; i < tableMehmetII[0].length; i++) {
					if(i == keepColumn){
						for (int j = 0; j < tableMehmetII.length; j++) 
							tableMehmetIII[j][col] = tableMehmetII[j][i].toString();
							col = col + 1;
							
					}
				}
			}
			
			
			// for every column :: probability distribution of all TF Matrices for that column ! 
					for (int i = 0; i < tableMehmetIII[0].length; i++) {

						double sum = 0;
						for (int j = 1; j < tableMehmetIII.length; j++)
							sum += Double.valueOf(tableMehmetIII[j][i].toString());

						// Column totals of the final table, used as divisors in the scaling below.
						summe2[0][i] = sum;
					}


			// final table :: the gene set matrix scaled based on probability distribution !
					for (int i = 1; i < geneSetMatrixList.size(); i++) {
						
						for (int j = 0; j < tableMehmetIII[0].length; j++) {
							// Row 0 stays the header; every count is divided by its column total
							// so each column sums to one, e.g. 2 in a column totalling 8 becomes
							// 0.25.
							tableMehmetIII[i][j] = Double.valueOf(tableMehmetIII[i][j].toString()) / summe2[0][j];
						}	
						
					}
					
					
					
					/* ============================================== JS Divergence ===============================================================*/
					
					
					// i am gonna parallelize it
					int cpus = Runtime.getRuntime().availableProcessors();
					
					List<Callable<Void>> workers = new ArrayList<Callable<Void>>();
					
					// One task per unordered pair of columns, n(n-1)/2 in all; 4 columns give 6
					// tasks.
					for (int i = 0; i < tableMehmetIII[0].length; i++) {
						
						final int ii = i;
	
						
						for (int j = i+1; j < tableMehmetIII[0].length; j++) {
							
							final int jj = j;
						
	
							workers.add(new Callable<Void>() {
							
								@Override
								public Void call () throws IOException {
									
										// Each task rebuilds both vectors from the shared table,
										// which the tasks only read.
										ArrayList<Double> normVec1 = getNormColumn(tableMehmetIII, ii);
										ArrayList<Double> normVec2 = getNormColumn(tableMehmetIII, jj);
										
										double divergence = calculateJsDivergence(normVec1, normVec2);
										
										// workers run concurrently, the result list is shared
										synchronized (rstList) {
											// The pair is named by the two header cells joined by
											// "-", the form that retrieveSignificant splits apart.
											rstList.add(tableMehmetIII[0][ii] + "-" + tableMehmetIII[0][jj] + "\t" + divergence);
										}
									
									return null;
								}
							});
	
							
						}     // j
						
						
					} // out most for loop
					
					
					
					// One thread per available processor; the pool is created only after every
					// task is built.
					ExecutorService es = Executors.newFixedThreadPool(cpus);
					try {
						
						// Blocks until every task finishes; an exception thrown inside a task is
						// stored in its Future and is not rethrown here.
						es.invokeAll(workers);
					} catch(InterruptedException ex) {
					    throw new RuntimeException("Operation interrupted");
					}
					es.shutdown();
					
					return;
			
		
		}
		
		
		/**
		 * Computes H(M) - ½H(P) - ½H(Q) in bits, where M is the element-wise mean. Zero entries
		 * are skipped, treating 0·log 0 as 0. Example: P=[1,0] and Q=[0,1] give M=[0.5,0.5],
		 * H(M)=1, H(P)=H(Q)=0, so the result is 1. The loops index tf2 by tf1's size, so the lists
		 * must have equal length.
		 */
		public static double calculateJsDivergence(List<Double> tf1, List<Double> tf2){
			
			double jsDivergence = 0;

			// first get the normalized joint probability distribution P_avg_i	
			ArrayList<Double> jointTf = new ArrayList<Double>();
		    for (int i = 0; i < tf1.size(); i++){
		    	double x1 = (tf1.get(i)+tf2.get(i))/2;
		        jointTf.add(x1);
		    }
		    
		    // get the entropy of P_i without -1 factor now
			double Hi = 0;
		    for (int i = 0; i < tf1.size(); i++){
		    	double x1 = tf1.get(i);
		    	if(x1 != 0)
		    		Hi += x1 * (Math.log(x1) / Math.log(2));
		    }
			Hi *= -1;
	
		    // get the entropy of P_j without -1 factor now
			double Hj = 0;
		    for (int i = 0; i < tf2.size(); i++){
		    	double x2 = tf2.get(i);
		    	if(x2 != 0)
		    		Hj += x2 * (Math.log(x2) / Math.log(2));
		    }
			Hj *= -1;
			
			// get the entropy of P_avg without -1 factor now
			double Hij = 0;
		    for (int i = 0; i < jointTf.size(); i++){
		    	double x = jointTf.get(i);
		    	if(x != 0)
		    		Hij += x * (Math.log(x) / Math.log(2));
		    }
			Hij *= -1;
			
			jsDivergence = Hij - (0.5*Hi) - (0.5*Hj); 
			return jsDivergence;

		}
		
		
		
		
		/**
		 * A column's degree is the number of pairs at or above the threshold that include it; the
		 * top tenth by degree is written.
		 */
		private static void retrieveSignificant(double threshold) {
			
			// traverse whole list of results
			// parse the significants to another list

			List<String> matrixCountList = new ArrayList<String>();
			for(int i = 0; i < rstList.size(); i++) {
				// MA0112.1-MA0138.1      1.0323e-22
				String[] tokens = rstList.get(i).split("\\s+");
				String vectorPair = tokens[0];
				Double jsdValue = Double.parseDouble(tokens[1]);
				
				// is the obtained jsd value (in bpts) significant in terms of important connectivity degree?
				if(jsdValue >= threshold) {
				// Only the first two pieces are used, so column names must not contain "-".
				String[] tokens2 = vectorPair.split("-");
				String matrix1 = tokens2[0];
				String matrix2 = tokens2[1];
				
				matrixCountList.add(matrix1);
				matrixCountList.add(matrix2);
				// at the end matrices with high frequencies would be important
				}
				
			}

			Set<String> uniqueMatrix = new HashSet<String>(matrixCountList);
			
			Map<String, Integer> finalRstMap = new HashMap<String, Integer>();
		
			for (String matrix : uniqueMatrix) { 
				// Counts every occurrence, so a name in three significant pairs gets 3.
				finalRstMap.put(matrix, Collections.frequency(matrixCountList, matrix));
			
			}
			
			Map<String, Integer> finalsortedRstMap = sortByComparator(finalRstMap, desc);
			
			ArrayList<String> outputList = new ArrayList<String>();
			for (Map.Entry<String, Integer> entry : finalsortedRstMap.entrySet()) {
			     outputList.add(entry.getKey() + "\t" + entry.getValue());
			}
		
			// get the 10 percent best scoring PWMs!
			int numberOfsigPWMs = outputList.size()/10;
			
			for(int i = 0; i < numberOfsigPWMs; i++) {
				// Each line reopens the file in append mode, so earlier contents of the output
				// file are kept.
				writeResultsFreq(outputList.get(i));
			}
			
			                  
		}
		
		
		/**
		 * true sorts ascending and false descending. Collections.sort is stable, so equal counts
		 * keep the HashMap's iteration order, which is unspecified. The LinkedHashMap then
		 * preserves the sorted order.
		 */
		public static Map<String, Integer> sortByComparator(Map<String, Integer> unsortedMap, final boolean order){
			
			List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(
	                unsortedMap.entrySet());
	 
	        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
	            public int compare(Map.Entry<String, Integer> o1,
	                    Map.Entry<String, Integer> o2) {
	                if (order)
	                    return o1.getValue().compareTo(o2.getValue());
	                else
	                    return o2.getValue().compareTo(o1.getValue());
	            }
	        });
	 
	        // Maintaining insertion order with the help of LinkedHashMap
	        Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
	        for (Map.Entry<String, Integer> entry : list) {
	            sortedMap.put(entry.getKey(), entry.getValue());
	        }
	 
	        return sortedMap;

		}
		

		
		 private static void writeResultsFreq(String results) {
				
				BufferedWriter out = null;
				try {
	
					File file = new File(outputFile);
					// Opened in append mode (the second argument) and closed after every single
					// line.
					FileWriter fstream = new FileWriter(file, true);
					out = new BufferedWriter(fstream);
					out.write(results);
					out.newLine();
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}

			}
		
	
}
