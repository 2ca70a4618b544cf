/*
 * Shows a modal about dialog with a splash image above a right-aligned OK button. The dialog is
 * built on the first call and kept in a static field, so later calls only show it again.
 * setVisible(true) blocks until the OK click hides it.
 */
package gui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class LAboutBox
{
	private static JDialog dialog; 
	
	 
	private LAboutBox() {
		// Nothing, disabled constructor 
	}
	
	public static void show(final Applet applet)
	{
		if( dialog == null ) {
			dialog = new JDialog();
			dialog.setModal(true);
			
			// The image path is resolved against the applet's document base, and ImageIcon waits
			// for loading, so the width and height read below are known.
			Image image = new ImageIcon(applet.getImage(applet.getDocumentBase(), "gfx/splash.png")).getImage();
			
			JPanel imagePanel = new JPanel()
					{
						private final Dimension dimension = new Dimension(image.getWidth(null), image.getHeight(null));
						public Dimension getMinimumSize() 
						{
							return dimension;
						}
						public Dimension getPreferredSize() 
						{
							return dimension;
						}
						public void paint(Graphics g)
						{
							g.drawImage(image, 0, 0, this);
						}
					};
			
			JButton button = new JButton("OK");
			button.addMouseListener( new MouseAdapter() {
				
				// Hiding instead of disposing keeps the cached dialog reusable for the next call.
				public void mouseClicked(MouseEvent event) {
					dialog.setVisible(false);
				}});
			
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(button);
			
			Container contentPane = dialog.getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(imagePanel, BorderLayout.NORTH);
			contentPane.add(buttonPanel, BorderLayout.SOUTH);

			dialog.pack();
			dialog.setResizable(false);
		}
		dialog.setVisible(true);
	}
}
