/*
 * Checks the RV computation and the permutation comparison of RVCalculator against fixed values
 * taken from a sample file, and checks that loading rejects a file with too many rows and a
 * missing file. Matrices loaded from the file are combined with those set by testRVDiff before the
 * calculations run.
 */
package it.af.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class RVCalculatorTest {

	/**
	 * Resolves a resource that sits next to this class on the classpath; getResource returns null
	 * for an unknown name, so a misspelt name fails here with an exception.
	 */
	private File data(String name) throws Exception {
		return new File(getClass().getResource(name).toURI());
	}

	@Test
	public void sampleRVAndPermutationCount() throws Exception {
		RVCalculator loaded = new RVCalculator();
		assertTrue(loaded.createMatrixesWithFile(data("valid.csv")));
		RVCalculator rvcalc = new RVCalculator();
		rvcalc.testRVDiff();
		rvcalc.matrix3 = loaded.matrix3;
		rvcalc.matrix4 = loaded.matrix4;
		double rvxy = rvcalc.calculateRV(rvcalc.matrix1, rvcalc.matrix2);
		double rvmn = rvcalc.calculateRV(rvcalc.matrix3, rvcalc.matrix4);
		assertEquals(0.18674051189166457, rvxy, 1e-12);
		assertEquals(0.01226981750756272, rvmn, 1e-12);
		// Rebuilt from the four blocks, then kept in order: the observed difference itself.
		rvcalc.setCombinedMatrix();
		Integer[] identity = new Integer[20];
		for (int i = 0; i < identity.length; i++)
			identity[i] = i;
		rvcalc.setPermutedMatrix(identity);
		// The identity order reproduces the observed difference, so calculate is true just below
		// it and false at it exactly: 0.18674 - 0.01227 is about 0.17447, and only a threshold
		// under that passes.
		assertTrue(rvcalc.calculate(Math.abs(rvxy - rvmn) - 1e-9));
		assertFalse(rvcalc.calculate(Math.abs(rvxy - rvmn)));
	}

	@Test
	public void createMatrixesWithFileRejectsTooManyRowsAndMissingFile() throws Exception {
		RVCalculator rvcalc = new RVCalculator();
		assertFalse(rvcalc.createMatrixesWithFile(data("too-many-rows.csv")));
		assertFalse(rvcalc.createMatrixesWithFile(new File("no-such-file.csv")));
	}
}
