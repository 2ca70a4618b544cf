package gui;

import gen.LProcess;
import gen.LProcessInterface;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

//================================================================================
//
//  LProcessDialog - Dialog for LProcessInterface
//
//================================================================================

public class LProcessDialog implements LProcessInterface {
	//--------------------------------------------------------------------------------
	// Members
	private JDialog dialog;
	private Component parentComponent;
	private JProgressBar progressBar;
	private JLabel lblStatus1, lblStatus2;
	
	/**
	 * Set by window close, the Cancel button or Escape, and never reset, so once set every later
	 * IsToStop or Wait call on this instance reports a stop.
	 */
	private boolean cancelFlag = false;
	
	//--------------------------------------------------------------------------------
	// Constructor
	public LProcessDialog(Component parentComponent) {
		dialog = new JDialog();
		this.parentComponent = parentComponent;

		// Closing the window must not hide it; it only raises the cancel flag, and Run hides the
		// dialog once the process returns.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
				handleCloseDialog();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent mouseevent) {
				handleCloseDialog();
			}
		});
		cancel.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					handleCloseDialog();
				}
			}
		});
		// The 0..100 range matches the rate*100 scaling in SetProgress.
		progressBar = new JProgressBar(0,100);
		lblStatus1  = new JLabel("");
		lblStatus2  = new JLabel("");
	  dialog.getContentPane().setLayout(null);
	  dialog.getContentPane().add(lblStatus1);
	  dialog.getContentPane().add(lblStatus2);
	  dialog.getContentPane().add(progressBar);
	  dialog.getContentPane().add(cancel);
	  dialog.setBounds(250,150,250,150);
	  
	  // Place components
	  Rectangle bounds = dialog.getBounds();
	  int w = bounds.width;
	  int y = bounds.height;
	  
	  // Rows are stacked upward from the bottom. With the 250x150 bounds, the cancel button sits
	  // at y=70, x=162, the bar at y=45, status 2 at y=20 and status 1 at y=2.
	  y -= 80;
	  cancel.setBounds(w-88, y, 80, 20);
	  y -= 25;
	  progressBar.setBounds(4,y,w-12, 20);
	  y -= 25;
	  lblStatus2.setBounds(4,y,w-4,20);
	  y -= 18;
	  lblStatus1.setBounds(4,y,w-4,20);
	}
	
	//--------------------------------------------------------------------------------
	// Cancel request (close, cancel button or escape)
	final void handleCloseDialog() {
		cancelFlag = true;
	}
	
	//--------------------------------------------------------------------------------
	// Implementation of LProcessInterface	
	@Override
	public boolean IsToStop() {
		// Create shortcut for event queue
		EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
		
		// Dispatch event to controls while canceling is not done
		while(!cancelFlag) {
			
			// Check if there are events
			AWTEvent evt = eq.peekEvent();
			// No pending event and no cancel yet, so the process continues.
			if (evt==null)
				return false;
				
			// Get the event from queue
			try {
				evt = eq.getNextEvent();
			} catch (InterruptedException ex) {
				// An interruption is ignored; the loop checks the flag and the queue again.
				continue;
			}
			
			// A dirty edit of EventQueue.dispatchEvent
		  if (evt instanceof ActiveEvent) {
		      ((ActiveEvent)evt).dispatch();
		  } else {
		  	// Events whose source is neither a Component nor a MenuComponent are taken off the
		  	// queue but not delivered.
		  	Object source = evt.getSource();
		  	
  			// Dispatch the event by source component
  			if (source instanceof Component) {
  					((Component)source).dispatchEvent(evt);
  			} else if (source instanceof MenuComponent) {
  					((MenuComponent)source).dispatchEvent(evt);
  			}
		  }
		}
		// Reached only when cancelFlag is set, either before the call or by an event dispatched in
		// the loop.
		return true;
	}

	@Override
	public void SetProgress(double rate) {
		// The rate is a fraction: 0.37 gives 37. Results outside 0..100 are clamped by the bar's
		// model.
		progressBar.setValue((int)(rate*100));
	}

	@Override
	public void SetStatus(int nLevel, String status) {
		// Only levels 0 and 1 have a label; other levels are ignored.
		switch(nLevel) {
			case 0: lblStatus1.setText(status); break;
			case 1: lblStatus2.setText(status); break;
		}
	}

	@Override
	public boolean Wait(int ms) {
    // Wait until time is over or cancel of dialog
    while (ms > 0) {
        // Each step sleeps 100 ms even when less remains, so ms=250 sleeps three times (300 ms).
        // ms<=0 returns true without checking for a cancel.
        int n = ms;
        if (n > 100) n = 100;
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
        ms -= n;
        // Pending events are pumped after each step, so a cancel ends the wait within about 100
        // ms.
        if (IsToStop()) return false;
    }
    return true;
	}
	
	//--------------------------------------------------------------------------------
	// Other methods

	/**
	 * Run process
	 * @param p process to run
	 * @param sTitle dialog title
	 * @return Result of process, false for breaking or errors
	 */
	public boolean Run(LProcess p, String sTitle) {
		// Disable parent
		parentComponent.setEnabled(false);
		
		// Set window title
		dialog.setTitle(sTitle);

		// Show window
		dialog.setVisible(true);
		
		// Execution here...
		boolean success = (p.Process(this)==0);
		
		// Close windows
		dialog.setVisible(false);
		
		// Enable parent and return
		parentComponent.setEnabled(true);
		// True only when Process returned 0.
		return success;
	}
}
