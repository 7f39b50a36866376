package it.af.ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class RVWorker extends SwingWorker<Void, Integer>{
	// Attributes needed to update the dedicated JLabel, JProgressBar and JTextArea
	RVCalculator rvcalc;
	JProgressBar progressBar;
	JTextArea textArea;
	JLabel lblR2;
	JLabel lblR1;
	JLabel lblP;
	private final static String newline = "\n";
	int k;
	JButton btnCalc;
	RVDiff mainFrame;
	double rvdiffabs;
	
	public RVWorker(RVCalculator rvcalc, JProgressBar progressBar, JTextArea textArea, JLabel lblR1, JLabel lblR2, JLabel lblP, int k, JButton btnCalc, double rvdiffabs, RVDiff mainFrame){
		this.rvcalc = rvcalc;
		this.progressBar = progressBar;
		this.textArea = textArea;
		this.lblR2 = lblR2;
		this.lblR1 = lblR1;
		this.lblP = lblP;
		this.k = k;
		this.btnCalc = btnCalc;
		this.mainFrame = mainFrame;
		this.rvdiffabs = rvdiffabs;
	}
	
	//Methods needed to update the dedicated JLabel and JTextArea
	private void updateTextArea(final String text){
		// doInBackground runs off the event thread, so Swing components are only touched through
		// invokeLater.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				textArea.append(text);
			}
		});
	}
	
	private void updateLabel(final String P){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				lblP.setText(P);
			}
		});
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		int nxy = rvcalc.matrix1.getRowDimension();
		int nmn = rvcalc.matrix3.getRowDimension();
		// Indices span the rows of both matrices, so each shuffle mixes rows across the two sets.
		int nt = nxy + nmn;
		// Creating indices vector
		Integer[] indexArray = new Integer[nt];
		for(int i = 0; i < nt; i++){
			indexArray[i] = i;
		}
		int exceedCount = 0;
		// Main loop
		for(int j = 1; j < k+1; j++){
			publish(j);
			// Permutation step
			Collections.shuffle(Arrays.asList(indexArray));
			rvcalc.setPermutedMatrix(indexArray);
			// Counting the permutations whose RV difference exceeds the observed one
			if(rvcalc.calculate(rvdiffabs)){
				exceedCount++;
			}
		}
		/**
		 * Probability computation: fraction of permutations for which
		 * the RV difference exceeded the observed one.
		 */
		double P = RVDiff.roundFourDecimals((double)exceedCount/k);
		updateTextArea("p = " + P + newline + "Done." + newline);
		updateLabel("p = " + P);
		return null;
	}
	
	@Override
	protected void process(List<Integer> chunks){
		for(Integer chunk : chunks){
			// Chunks may be coalesced; values rise with j, so the last one sets the bar.
			progressBar.setValue(chunk);
		}
	}
	
	@Override
	public void done(){
		mainFrame.enableUI();
	}

}
