/*
 * Abstract applet base that keeps its controls in a panel with no layout manager and addresses
 * each by its position there. Subclasses supply the dialog setup and teardown and the mouse
 * handlers. start schedules run on the Swing event thread, which calls InitDialog, and destroy
 * calls DestroyDialog. The mouse methods forward each event to the matching Ev handler. The index
 * helpers cast the control they find, so the type at an index must match the helper used.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public abstract class LMainWindow extends JApplet implements Runnable
{
	public static final String COPYRIGHT_INFO = "WebDictate v 1.00 (c) Acme Audio Works"; 
	
	public abstract void InitDialog();
	public abstract void DestroyDialog();
    public abstract void EnableControls();	 
    public abstract void LayoutControls();
    public abstract void EvMouseClicked(MouseEvent e);
    public abstract void EvMouseMove(MouseEvent e);
    public abstract void EvMouseOut(MouseEvent e);
    public abstract void EvMouseDown(MouseEvent e);
    public abstract void EvMouseUp(MouseEvent e);
	    
	/**
	 * The index is the position given by CreateControls, so this only works after CreateControls
	 * has replaced the content pane.
	 */
	public JComponent GetControlItem( int index )
	{
		return (JComponent) this.getContentPane().getComponent(index);
	}
	
	public void CreateControls( JComponent comps[]) 
	{
		JPanel pane = new JPanel();
		// With no layout manager, each control keeps a zero size until MoveControlPixels gives it
		// bounds.
		pane.setLayout( null );
		int index = 0;
		for(index = 0; index < comps.length; index++)
			pane.add(comps[index], index);
		this.setContentPane(pane);
	}
	
	public void MoveControlPixels( int index, int x, int y, int width, int height )
	{
		GetControlItem(index).setBounds(x, y, width, height );
	}
	
	public void SetControlBorder( int index, Border border )
	{
		GetControlItem(index).setBorder( border );
	}
	
	/**
	 * Expects the control at index 0 to be a JLabel.
	 */
	public void SetAppIcon( Icon icon )
	{
		((JLabel) GetControlItem(0) ).setIcon( icon );
	}
	
	public void SetBackgroundColor( int index, Color color )
	{
		GetControlItem( index ).setBackground( color );
	}
	
	public void SetForeground( int index, Color color )
	{
		GetControlItem( index ).setForeground( color );
	}
	
	public void SetFont( int index, Font font )
	{
		GetControlItem( index ).setFont( font );
	}
	
	public void OpenWebPage( String pageAddr, boolean newWindow )
	{
		URL url = null;
	
		try
		{
			url = new URL( pageAddr );
		}
		catch( MalformedURLException md )
		{
			// A malformed address is ignored with no message.
			return;
		}
		
		// "_blank" opens a new browser window, and "_top" replaces the whole current page.
		if( newWindow )
			getAppletContext().showDocument( url, "_blank" );
		else
			getAppletContext().showDocument( url, "_top" );
	}
	
	public void OpenNCHWebPage( String pageName, boolean newWindow )
	{
		// The page name plus ".html" is appended to a fixed site prefix, so "help" opens help.html
		// there.
		OpenWebPage("http://vendor.example/" + pageName + ".html", newWindow );
	}
		
	public void SBInit(  int index, int x, int y, int width )
	{
		// Resets the slider to a 0 to 100 range at position 0.
		JSlider slider = (JSlider) GetControlItem( index );
		slider.setMinimum( 0 );
		slider.setMaximum( 100 );
		slider.setValue( 0 );
	}
	public void SBSetPosition( int index, int slpos )
	{
		((JSlider) GetControlItem( index )).setValue( slpos );
	}
	
	public void SetToggleButtonImage( JToggleButton checkBox, String imgFile )
	{
		ImageIcon icon = new ImageIcon( getImage( this.getDocumentBase(), imgFile ) );
		checkBox.setIcon( icon );
	}
	public void SetToggleButtonImage( int index, String imgFile )
	{
		SetToggleButtonImage((JToggleButton)GetControlItem( index ), imgFile );
	}
	
	public void SetToggleButtonCheck( JToggleButton checkBox, boolean select )
	{
		checkBox.setSelected(select);
	}
		
	public void SetButtonCheck( JButton checkBox, boolean select )
	{
		checkBox.setSelected(select);
	}
	public void SetButtonImage( JButton checkBox, String imgFile )
	{
		ImageIcon icon = new ImageIcon( getImage( this.getDocumentBase(), imgFile ) );
		checkBox.setIcon( icon );
	}
	public void SetButtonImage( int index, String imgFile )
	{
		SetButtonImage( (JButton) GetControlItem( index ), imgFile );
	}
	
	public void SetText( int index, String text )
	{
		SetText( (JLabel) GetControlItem( index ), text );
	}
	
	public void SetText( JLabel label, String text )
	{
		label.setText( text );
	}
	
	public void PopupBoxInfo( String info, String title )
	{
		// The dialog is centered on the content pane and blocks until closed.
		JOptionPane.showMessageDialog(getContentPane(), info, title, 
					JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void PopupBoxError( String info, String title )
	{
		JOptionPane.showMessageDialog(getContentPane(), info, title,
	                JOptionPane.ERROR_MESSAGE);
	}
	
	public boolean PopupBoxConfirmOK( String info, String title )
	{
		 Object[] options = {"Yes", "No"};
		    
		    int n = JOptionPane.showOptionDialog(getContentPane(),
		    		info, title, 
		    		JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]); 
		    // Only Yes returns true; No, or closing the dialog (which gives CLOSED_OPTION),
		    // returns false.
		    if( n == JOptionPane.YES_OPTION )
		    	return true;
		    else
		    	return false;
	}

	public void init() 
	{	
    }

    public void start()
    {
    	// invokeLater runs InitDialog on the event thread, and each call to start schedules it
    	// again.
    	SwingUtilities.invokeLater(this);
    } 
    
    public void run()
    {
    	InitDialog();
    }

    public void stop() 
    {	
    }

    public void destroy() 
    {	
    	DestroyDialog();
    }

    //Adapts and distributes notifications to applets.
    public void mouseClicked(MouseEvent e) 
    {
        EvMouseClicked(e);
        // EnableControls follows click events only, not the other mouse events.
        EnableControls();
    }

    public void mouseEntered(MouseEvent e){
    	EvMouseMove(e);
    }

    public void mouseExited(MouseEvent e){
    	EvMouseOut(e);
    }

    public void mousePressed(MouseEvent e){
    	EvMouseDown(e);
    }

    public void mouseReleased(MouseEvent e){
    	EvMouseUp(e);
    }
    
    public String getAppletInfo() {
    	// Returns the fixed info string defined above.
    	return COPYRIGHT_INFO;
    }
	
}
