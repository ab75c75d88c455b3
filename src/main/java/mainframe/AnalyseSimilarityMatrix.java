package mainframe;

import flanagan.math.Matrix;

import org.math.array.LinearAlgebra;

public class AnalyseSimilarityMatrix {
	public static void analyse(double[][] A) {
		int counter=0;
		// Assumes a square matrix, since the row count bounds both loops; the diagonal is counted
		// too.
		for(int i=0;i< A.length;i++)
			for(int j=0;j< A.length;j++)
				if(A[i][j]>0) counter++;
		System.out.println("positiv value count: "+counter);

		// calculate determinant
		double det=LinearAlgebra.det(A);
		System.out.println("Determinant: "+det);

		Matrix matrixA=new Matrix(A);

		// try to calculate eigenvalues
		// if this matrix is pos definit and symetric all eigenvalues are positiv
		// check the eigenvalues for negative values
		
		double[] lambda = matrixA.getEigenValues();
		
		double accuracy=1e-8; // set an accuracy for the checking 
		
		for(int i=0; i<lambda.length;i++){
			// Eigenvalues within 1e-8 of zero count as zero, so rounding noise is not reported as
			// negative.
			if(Math.abs(lambda[i])>=accuracy){
				if(lambda[i]<0){
					System.out.println("NEGATIVE EIGENVALUE: "+lambda[i]);
				}
			}
		}
		
		double sum=0;int count=0;
		for(int i=0;i< A.length;i++)
			for(int j=0;j< A.length;j++)
				if(i!=j)
					if(A[i][j]>0){
						sum+=A[i][j];
						count++;
					}
		// With no positive off-diagonal entry this is 0.0/0, giving NaN instead of throwing.
		double avg=sum/count;
		System.out.println("mean: "+avg+"  sum: "+sum+"  count: "+count);
		
		// Stops the whole JVM, so no caller regains control.
		System.exit(0);
	}
}
