/*
 * A fixed-size about window showing a citation request, a credit line and a close button over a
 * background image. Every component is placed by absolute bounds on a null layout. Both the close
 * button and the title-bar close only dispose this window, so the rest of the application keeps
 * running.
 */
package it.af.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RVAbout extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	/**
	 * Holds the frame itself so that the anonymous button listener below can call dispose on it.
	 */
	private RVAbout aboutFrame;

	public RVAbout() {
		this.setResizable(false);
		this.aboutFrame = this;
		this.setTitle("RVComparison");
		// Closing this window with the title bar only disposes it, as the close button below does.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 322);
		contentPane = new JPanel() {

			
			// Draws the image resource, looked up in this class's package, at the panel's top-left
			// corner before normal painting. Because the panel is marked non-opaque,
			// super.paintComponent does not fill the background over the image. The resource is
			// loaded again on every repaint.
			protected void paintComponent(Graphics g)
			{
			    setOpaque(false);
			    URL url = this.getClass().getResource("pesce2.png");
			    Image img    = new ImageIcon(url).getImage();
			    g.drawImage(img, 0,0,null);    
			    super.paintComponent(g);
			}
		};
		
		contentPane.setBackground(new Color(250,250,250));
		
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout each child needs its own setBounds, and those bounds fix its place
		// inside the 450x322 window.
		contentPane.setLayout(null);
		final JButton btnChiudi = new JButton("Close Window");
		btnChiudi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				aboutFrame.dispose();
			}
		});
		JLabel lblCitation = new JLabel("<html><b><i>Rossi C, Bianchi P, Verdi A (2013) </i>  &nbsp;&nbsp;   Resampling-based approaches to study variation in morphological modularity. PLoS ONE 8(7): e69376. doi:10.1371/journal.pone.0069376</b></html>");
		
		
		
		lblCitation.setBounds(30, 36, 387, 68);
		contentPane.add(lblCitation);
		lblCitation.setMaximumSize(new Dimension(393, 16));
		lblCitation.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		btnChiudi.setBounds(67, 253, 315, 29);
		contentPane.add(btnChiudi);
		
		JLabel lblDevelopedBy = new JLabel("<html>Developed by <b>Luca Bianchi</b> (2013) <br>http://profile.example/in/lbianchi </html>");
		lblDevelopedBy.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		lblDevelopedBy.setBounds(30, 212, 393, 29);
		contentPane.add(lblDevelopedBy);
		
		JLabel lblPleaseCiteAs = new JLabel("Please, cite as:");
		lblPleaseCiteAs.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
		lblPleaseCiteAs.setBounds(30, 6, 393, 29);
		contentPane.add(lblPleaseCiteAs);
	}
}
