/*
 * The main window parses a chosen data file into an RVCalculator as soon as it is picked and marks
 * it valid or invalid. Run Test asks for a permutation count, shows each group's observed RV and
 * their absolute difference, then hands the permutation test to an RVWorker together with the
 * progress bar, log area, labels and button. disableUI and enableUI bracket the run with a wait
 * cursor, progress bar and disabled button. Reset replaces the calculator and clears every result
 * label and the log.
 */
package it.af.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class RVDiff extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JMenuBar menuBar;
	private JMenu mnFile;
	private JMenuItem mntmOpenFile1;
	private JMenuItem mntmExit;
	private JFileChooser fc;
	private static final String newline = "\n";
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JPanel panel_1;
	private JLabel lblInputFile;
	private JLabel lblFileName1;
	final JButton btnCalcRvDiff;
	private JLabel lblR1;
	private JLabel lblR2;
	private JLabel lblP;
	private JLabel lblDiff;
	private RVDiff mainFrame;
	private JLabel lblValidFile1;
	/**
	 * Set only by the last file choice that was approved; it gates Run Test.
	 */
	private boolean isValid1;
	File file1;
	RVCalculator rvcalc;
	private JMenuItem mntmReset;
	/**
	 * Permutation count from the latest Run Test, used both as the worker's count and as the
	 * progress bar maximum.
	 */
	int k = 0;
	private JProgressBar progressBar;
	private JMenuItem mntmAbout;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					RVDiff frame = new RVDiff();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public RVDiff() {
		setBackground(new Color(250,250,250));
		this.setResizable(false);
		this.setTitle("RVComparison");
		// Sets the JVM-wide default locale, so the rounding helpers format with '.' as the decimal
		// separator that Double.valueOf can parse back.
		Locale.setDefault(Locale.ENGLISH);
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 350);
		mainFrame = this;

		menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		mnFile = new JMenu("File");
		menuBar.add(mnFile);

		mntmOpenFile1 = new JMenuItem("Open File");
		mntmOpenFile1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int returnVal = fc.showOpenDialog(RVDiff.this);
				// Approving a file re-parses it into the same calculator at once. Cancelling keeps
				// the previous file and its validity.
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					file1 = fc.getSelectedFile();
					textArea.append("Opening File 1: " + file1.getName() + "." + newline);
					lblFileName1.setText(file1.getName());
					textArea.setCaretPosition(textArea.getDocument().getLength());
					isValid1 = checkValidity(file1, 1);
				} else {
					textArea.append("Open command cancelled by user." + newline);
				}
			}
		});
		mnFile.add(mntmOpenFile1);
		
		mntmExit = new JMenuItem("Exit");
		mntmExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.exit(0);
			}
		});

		mntmReset = new JMenuItem("Reset");
		mntmReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});
		mnFile.add(mntmReset);

		mntmAbout = new JMenuItem("About");
		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openAbout();
			}
		});
		mnFile.add(mntmAbout);
		mnFile.add(mntmExit);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		scrollPane = new JScrollPane();
		contentPane.add(scrollPane, BorderLayout.SOUTH);

		textArea = new JTextArea();
		textArea.setRows(5);
		scrollPane.setViewportView(textArea);

		panel_1 = new JPanel(){
			protected void paintComponent(Graphics g)
			{
			    setOpaque(false);
			    URL url = this.getClass().getResource("ratto2.png");
			    Image img    = new ImageIcon(url).getImage();
			    g.drawImage(img, 0,0,null);    
			    super.paintComponent(g);
			}
		};
		panel_1.setBorder(new LineBorder(Color.LIGHT_GRAY, 1, true));
		contentPane.add(panel_1, BorderLayout.CENTER);
		panel_1.setLayout(null);
		// The panel has not been laid out yet at this point, so both sizes print as 0.
		System.out.println(panel_1.getWidth() + " " + panel_1.getHeight());

		lblInputFile = new JLabel("Input File:");
		lblInputFile.setBounds(6, 6, 76, 16);
		panel_1.add(lblInputFile);

		lblFileName1 = new JLabel("");
		lblFileName1.setBounds(79, 6, 293, 16);
		panel_1.add(lblFileName1);

		lblValidFile1 = new JLabel("invalid");
		lblValidFile1.setForeground(Color.RED);
		lblValidFile1.setBounds(384, 6, 50, 16);
		lblValidFile1.setVisible(false);
		panel_1.add(lblValidFile1);

		btnCalcRvDiff = new JButton("Run Test");
		btnCalcRvDiff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean isNumber = true;
				if (isValid1){
					try{
						// Cancelling the dialog yields null, which parseInt rejects with
						// NumberFormatException, so a cancel is reported as an invalid number.
						k = Integer.parseInt(JOptionPane.showInputDialog(RVDiff.this, "Number of Permutations:", 0));
					} catch (NumberFormatException e1){
						isNumber = false;
					}
					textArea.append("Calculation start.\n");
				} 
				// When the file is invalid, isNumber stays true and control reaches the
				// invalid-file branch.
				if (isValid1 && isNumber){
					// disableUI only queues its changes, so they show after this handler returns.
					disableUI(k);
					// The observed RVs are computed on the event thread from the unpermuted
					// quadrants.
					double rvxy = rvcalc.calculateRV(rvcalc.matrix1,rvcalc.matrix2);
					textArea.append("RV group 1 : " + roundThreeDecimals(rvxy) + "\n");
					lblR1.setText("RV group 1 = " + roundThreeDecimals(rvxy));
					double rvmn = rvcalc.calculateRV(rvcalc.matrix3, rvcalc.matrix4);
					textArea.append("RV group 2 : " + roundThreeDecimals(rvmn) + "\n");
					lblR2.setText("RV group 2 = " + roundThreeDecimals(rvmn));
					// The button stays disabled until enableUI runs.
					btnCalcRvDiff.setEnabled(false);
					// Rounding happens before the value becomes the test threshold, so permuted
					// differences are compared with it. For example, 0.12345 becomes 0.123.
					double rvdiffabs = roundThreeDecimals(Math.abs(rvxy - rvmn));
					textArea.append("Difference in RV between groups: " + rvdiffabs + "\n");
					lblDiff.setText("Difference in RV = " + rvdiffabs);
					textArea.append("Running the permutation test for difference in RV. Please, wait.\n");
					RVDiff.this.repaint();
					RVWorker rvw = new RVWorker(rvcalc, progressBar, textArea, lblR1, lblR2, lblP, k, btnCalcRvDiff, rvdiffabs, mainFrame);
					try{
						rvw.execute();
					}  catch (Exception e1) {
						textArea.append("Calculation Error\n");
						JOptionPane.showMessageDialog(RVDiff.this, "Calculation Error");
					}
				} else if (!isNumber) {
					textArea.append("Error: Insert a valid number\n");
					JOptionPane.showMessageDialog(RVDiff.this, "Error: Insert a valid number");
				} else {
					textArea.append("Error: Invalid file\n");
					JOptionPane.showMessageDialog(RVDiff.this, "Error: Please, load a valid file");
				}
			}
		});
		btnCalcRvDiff.setBounds(6, 170, 117, 29);
		panel_1.add(btnCalcRvDiff);

		lblP = new JLabel("");
		lblP.setBounds(18, 120, 254, 16);
		panel_1.add(lblP);

		lblR2 = new JLabel("");
		lblR2.setBounds(18, 62, 254, 16);
		panel_1.add(lblR2);

		lblR1 = new JLabel("");
		lblR1.setBounds(18, 34, 254, 16);
		panel_1.add(lblR1);

		progressBar = new JProgressBar();
		progressBar.setBounds(157, 170, 246, 26);
		panel_1.add(progressBar);

		lblDiff = new JLabel("");
		lblDiff.setBounds(18, 92, 254, 16);
		panel_1.add(lblDiff);

		progressBar.setVisible(false);

		fc = new JFileChooser();
		rvcalc = new RVCalculator();
		isValid1 = false;
	}

	/**
	 * The label becomes visible whatever the result: green "Valid" on success, red "invalid" on
	 * failure.
	 */
	private boolean checkValidity(File file, int num){
		// Parses into the shared calculator, so a failed parse can leave its fields partly
		// overwritten. The returned false keeps Run Test blocked.
		boolean res = rvcalc.createMatrixesWithFile(file);
		if (res) {
			lblValidFile1.setForeground(Color.GREEN);
			lblValidFile1.setText("Valid");
		} else {
			lblValidFile1.setForeground(Color.RED);
			lblValidFile1.setText("invalid");
		}
		lblValidFile1.setVisible(true);
		return res;
	}

	/**
	 * The matrices are nulled on the old calculator before a fresh one takes its place. The Run
	 * Test button and the progress bar are not touched.
	 */
	private void reset(){
		rvcalc.matrix1 = null;
		rvcalc.matrix2 = null;
		rvcalc.matrix3 = null;
		rvcalc.matrix4 = null;
		rvcalc.combinedMatrix = null;
		rvcalc = null;
		rvcalc = new RVCalculator();
		isValid1 = false;
		textArea.setText("");
		file1 = null;
		lblValidFile1.setForeground(Color.RED);
		lblValidFile1.setText("invalid");
		lblValidFile1.setVisible(false);
		lblR1.setText("");
		lblR2.setText("");
		lblP.setText("");
		lblDiff.setText("");
		lblFileName1.setText("");
	}

	/**
	 * Every call opens a new about window, so several can be open at once.
	 */
	private void openAbout(){
		RVAbout aboutFrame = new RVAbout();
		aboutFrame.setVisible(true);
	}
	
	/**
	 * Queued on the event thread, it sets the wait cursor and shows the progress bar scaled to k
	 * steps.
	 */
	private void disableUI(final int k){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				progressBar.setVisible(true);
				progressBar.setMaximum(k);
			}
		});
	}
	
	/**
	 * Reverses disableUI and also re-enables Run Test. Since the work goes through invokeLater, it
	 * can be called from any thread.
	 */
	public void enableUI() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisible(false);
				progressBar.setValue(0);
				btnCalcRvDiff.setEnabled(true);
				setCursor(null);
			}
		});
	}
	
	/**
	 * Formats to at most two fractional digits and parses the text back, so 1.23456 becomes 1.23.
	 * The parse depends on the English default locale set in the constructor.
	 */
	static double roundTwoDecimals(double d) {
    	DecimalFormat twoDForm = new DecimalFormat("#.##");
    		return Double.valueOf(twoDForm.format(d));
    }
		
	/**
	 * Same method with three digits: 0.123456 becomes 0.123.
	 */
	static double roundThreeDecimals(double d) {
    		DecimalFormat threeDForm = new DecimalFormat("#.###");
    		return Double.valueOf(threeDForm.format(d));
   	}

	/**
	 * Same method with four digits: 0.123456 becomes 0.1235.
	 */
	static double roundFourDecimals(double d) {
    	DecimalFormat fourDForm = new DecimalFormat("#.####");
    	return Double.valueOf(fourDForm.format(d));
	}
}
