/*
 * Computes the RV coefficient between two blocks of variables and runs single steps of a
 * permutation test that compares it across two groups of specimens. A CSV file is loaded into one
 * combined matrix whose first X rows are group 1 and next Y rows group 2, and whose first M
 * columns form one block and next N the other. The four quadrants are kept as matrix1 to matrix4,
 * which callers read directly. For each permutation step, setPermutedMatrix must run before
 * calculate, and both need a successful load first.
 */
package it.af.ui;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.math3.linear.OpenMapRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.Covariance;

public class RVCalculator {
	RealMatrix matrix1;
	RealMatrix matrix2;
	RealMatrix matrix3;
	RealMatrix matrix4;
	RealMatrix combinedMatrix;
	RealMatrix permutedMatrix;
	int X;
	int Y;
	int M;
	int N;

	
	/**
	 * The first line is the header "M,N,X,Y", and each later line is one specimen with at least
	 * M+N comma-separated values; extra values are ignored. With the header "3,2,10,8" the matrix
	 * is 18x5, matrix1 is rows 0-9 by columns 0-2, and matrix4 is rows 10-17 by columns 3-4. Fewer
	 * data lines than X+Y leave the missing rows at zero. Any error, such as a bad number, a short
	 * line, a blank line or too many lines, returns false, and fields already set stay changed.
	 */
	public boolean createMatrixesWithFile(File file){
		boolean res = false;
		try (FileInputStream fio = new FileInputStream(file)) {
			DataInputStream dis = new DataInputStream(fio);
			BufferedReader br = new BufferedReader(new InputStreamReader(dis));
			String strLine = br.readLine();
			String[] dims = strLine.split(",");
			M = Integer.parseInt(dims[0].trim());
			N = Integer.parseInt(dims[1].trim());
			X = Integer.parseInt(dims[2].trim());
			Y = Integer.parseInt(dims[3].trim());
			combinedMatrix = new OpenMapRealMatrix(X+Y, M+N);
			int j = 0;    
			while ((strLine = br.readLine()) != null) {
				String[] vals = strLine.split(",");
				for (int i = 0; i < M+N; i++)
					combinedMatrix.setEntry(j, i, Double.parseDouble(vals[i].trim()));
				j++;
			}
			matrix1 = combinedMatrix.getSubMatrix(0, X-1, 0, M-1);
			matrix2 = combinedMatrix.getSubMatrix(0, X-1, M, M+N-1);
			matrix3 = combinedMatrix.getSubMatrix(X, X+Y-1, 0, M-1);
			matrix4 = combinedMatrix.getSubMatrix(X, X+Y-1, M, M+N-1);
			br.close();
			dis.close();
			fio.close();
			res = true;
		}
		catch (FileNotFoundException e) {
			res = false;
		} catch (IOException e) {
			res = false;
		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * RV = trace(C12·C21) / sqrt(trace(C11²)·trace(C22²)), where C11 and C22 are each block's
	 * covariance and C12 and C21 are the cross blocks of the covariance of the joined columns.
	 * Both inputs need the same row count. Any constant divisor used by the covariance cancels,
	 * because the numerator and denominator both scale by its square.
	 */
	public double calculateRV(RealMatrix m1, RealMatrix m2){
		double res = 0;
		RealMatrix rmx = new OpenMapRealMatrix(m1.getRowDimension(),m1.getColumnDimension()+m2.getColumnDimension());
		int i;
		for (i = 0; i < m1.getColumnDimension(); i++)
			rmx.setColumnMatrix(i, m1.getColumnMatrix(i));
		for (; i < m1.getColumnDimension()+m2.getColumnDimension(); i++)
			rmx.setColumnMatrix(i, m2.getColumnMatrix(i-m1.getColumnDimension()));
		RealMatrix rmy = new OpenMapRealMatrix(m1.getRowDimension(),m1.getColumnDimension()+m2.getColumnDimension());
		for (i = 0; i < m2.getColumnDimension(); i++)
			rmy.setColumnMatrix(i, m2.getColumnMatrix(i));
		for (; i < m2.getColumnDimension()+m1.getColumnDimension(); i++)
			rmy.setColumnMatrix(i, m1.getColumnMatrix(i-m2.getColumnDimension()));
		
		Covariance c1 = new Covariance(m1);
		Covariance c2 = new Covariance(m2);
		Covariance crmx = new Covariance(rmx);
		Covariance crmy = new Covariance(rmy);
		
		RealMatrix cov1 = c1.getCovarianceMatrix();
		RealMatrix cov2 = c2.getCovarianceMatrix();
		RealMatrix covRmx = crmx.getCovarianceMatrix();
		crmy.getCovarianceMatrix();
		
		double trace1 = cov1.power(2).getTrace();
		double trace2 = cov2.power(2).getTrace();
		// In the joined covariance, rows 0..p-1 and columns p..p+q-1 hold C12, where p and q are
		// the column counts of m1 and m2. The mirrored range holds C21.
		RealMatrix ods1 = covRmx.getSubMatrix(0, m1.getColumnDimension()-1, m1.getColumnDimension(), m1.getColumnDimension()+m2.getColumnDimension()-1);
		RealMatrix ods2 = covRmx.getSubMatrix(m1.getColumnDimension(), m1.getColumnDimension()+m2.getColumnDimension()-1, 0, m1.getColumnDimension()-1);

		// preMultiply yields ods2·ods1, a q×q matrix whose trace equals that of C12·C21.
		double traceods = ods1.preMultiply(ods2).getTrace();
		// If either block has no variance, dem is zero and the result becomes NaN or infinite.
		double dem = Math.sqrt(trace1*trace2);
		
		res = traceods/dem;
		return res;
	}
	
	/**
	 * Fills only matrix1 (10x3) and matrix2 (10x2) with fixed values, so calculateRV(matrix1,
	 * matrix2) gives a known case. matrix3 and matrix4 are left as they were.
	 */
	public void testRVDiff(){
		matrix1 = new OpenMapRealMatrix(10,3);
		matrix2 = new OpenMapRealMatrix(10,2);
		double[] m1c1 = {3,1,4,5,8,3,5,3,2,1};
		double[] m1c2 = {7,1,0,2,56,21,3,1,1,1};
		double[] m1c3 = {0,8,2,9,4,6,2,1,7,4};
		double[] m2c1 = {0,1.5,5,2,6,3,1,7,5,3};
		double[] m2c2 = {3.5,3.5,9,3,1,5,1,7,6,3};
		matrix1.setColumn(0, m1c1);
		matrix1.setColumn(1, m1c2);
		matrix1.setColumn(2, m1c3);
		matrix2.setColumn(0, m2c1);
		matrix2.setColumn(1, m2c2);
	}
	
	/**
	 * Rebuilds combinedMatrix from the four quadrants. matrix1 must share its row count with
	 * matrix2 and its column count with matrix3.
	 */
	public void setCombinedMatrix(){
		combinedMatrix = new OpenMapRealMatrix(matrix1.getRowDimension()+matrix3.getRowDimension(),matrix1.getColumnDimension()+matrix2.getColumnDimension());
		combinedMatrix.setSubMatrix(matrix1.getData(), 0, 0);
		combinedMatrix.setSubMatrix(matrix2.getData(), 0, matrix1.getColumnDimension());
		combinedMatrix.setSubMatrix(matrix3.getData(), matrix1.getRowDimension(), 0);
		combinedMatrix.setSubMatrix(matrix4.getData(), matrix1.getRowDimension(), matrix1.getColumnDimension());
	}
	
	/**
	 * Row i becomes row indexArray[i] of combinedMatrix, so indexArray needs at least X+Y entries,
	 * each in 0..X+Y-1. With X=2, Y=2 and {3,0,2,1}, specimens 3 and 0 form the new group 1 while
	 * group sizes stay the same.
	 */
	public void setPermutedMatrix(Integer[] indexArray){
		permutedMatrix = null;
		permutedMatrix = new OpenMapRealMatrix(matrix1.getRowDimension()+matrix3.getRowDimension(), matrix1.getColumnDimension()+matrix2.getColumnDimension());
		for(int i=0;i<permutedMatrix.getRowDimension(); i++)
			permutedMatrix.setRowVector(i, combinedMatrix.getRowVector(indexArray[i]));
	}
	
	/**
	 * Splits the permuted rows by the original group sizes and its columns by the original block
	 * sizes. It returns true only when the permuted absolute RV difference is strictly greater
	 * than rvdiffabs, so ties with the observed value give false.
	 */
	public boolean calculate(double rvdiffabs){
		boolean res = false;
		RealMatrix px = permutedMatrix.getSubMatrix(0, matrix1.getRowDimension()-1, 0, matrix1.getColumnDimension()-1);
		RealMatrix py = permutedMatrix.getSubMatrix(0, matrix1.getRowDimension()-1, matrix1.getColumnDimension(), matrix1.getColumnDimension()+matrix2.getColumnDimension()-1);
		RealMatrix pm = permutedMatrix.getSubMatrix(matrix1.getRowDimension(), matrix1.getRowDimension()+matrix3.getRowDimension()-1, 0, matrix1.getColumnDimension()-1);
		RealMatrix pn = permutedMatrix.getSubMatrix(matrix1.getRowDimension(), matrix1.getRowDimension()+matrix3.getRowDimension()-1, matrix1.getColumnDimension(), matrix1.getColumnDimension()+matrix2.getColumnDimension()-1);
		double rvxy = calculateRV(px, py);
		double rvmn = calculateRV(pm, pn);
		double dres = Math.abs(rvxy - rvmn);
		if (dres > rvdiffabs)
			res = true;
		else res = false;
		return res;
	}
}
