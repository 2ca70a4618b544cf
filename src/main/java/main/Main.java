/*
 * Builds a small control panel window on top of LMainWindow and ties it to a MainEngine that plays
 * and records audio over HTTP. InitDialog creates the controls in a fixed array order that the
 * POS_ constants index, lays them out, and hooks mouse handling onto the button panel. It then
 * starts the engine with URLs read from parameters. The engine calls back through the player and
 * recorder notify methods to refresh the two level meters. Mouse clicks on the panel either
 * disconnect or toggle microphone mute, and stop and DestroyDialog both shut the engine down.
 */
package main;

import gui.LAboutBox;
import gui.LDBDisplay;
import gui.LImageDisplayer;
import gui.LMainWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import snd.LDBMC;
import snd.LSoundPlayerNotify;
import snd.LSoundRecorderNotify;
import snd.LSoundTime;

//================================================================================
//
//  Main
//
//================================================================================

public class Main extends LMainWindow implements MouseListener, LSoundPlayerNotify,
		  				LSoundRecorderNotify, ChangeListener {
	
	//--------------------------------------------------------------------------------
	// Defaults
	private static final long serialVersionUID = 1L;
  /**
   * Each row gives a parameter name, its kind and a description, in that order.
   */
  public String [][] getParameterInfo() { return new String [][] {
  	{ "FILE_URL", "url"                  , "the url of the file to download"},
  	{ "BUTTON_TEXT"  , "string enumeration", "button1, button2" },
  	{ "BUTTON_URL"  , "url enumeration"   , "url1, url2" },
	};}

  private int RecordMode;
  
  // Controls
  private JComponent Components[];
  private LDBDisplay dbRecordLevel;  
  private LDBDisplay dbPlayLevel;
  
  // Engine
  private MainEngine engine;

  // Controls Position
  private final int POS_TITLE = 0;
  /**
   * Each POS_ value is the index of the matching entry in the Components array built in
   * InitDialog, so reordering that array means renumbering these.
   */
  private final int POS_CONTROLS = 1;
  private final int POS_PLAYDB = 2;
  private final int POS_RECORDDB = 3;
  private final int POS_PLAYDBICON = 4;
  private final int POS_RECORDDBICON = 5;
  
  // Buttons
  private final int BUTTON_DISCONNECT = 0;
  /**
   * BUTTON_ values are child indices inside the button panel: Disconnect is added first (0) and
   * Mute second (1), so the add order in InitDialog must match.
   */
  private final int BUTTON_MUTE = 1;
  
  // Control Syncronization
  private Object muteLock = new Object();
  
  
  //--------------------------------------------------------------------------------
  // Constructor
  public Main() {

    // For engine loading
    try {
      // Loading these classes by name makes them, and any static setup they have, ready before the
      // engine starts; a missing class is ignored so the window still opens.
      Class.forName("snd.gsm.LGSMEncoder");
    } catch (ClassNotFoundException ex) {
    }    
    try {
      Class.forName("org.tritonus.sampled.convert.SampleRateConversionProvider");
    } catch (ClassNotFoundException ex) {
    }    
      
    // Look and feel
    try {
      // Any failure here leaves the default look and feel in place.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
    }
      
    // Initialize data members
    this.dbRecordLevel = new LDBDisplay();
    // Both meters exist from construction on, so InitDialog can give them a level and place them
    // in the Components array.
    this.dbPlayLevel   = new LDBDisplay();
  }

  //--------------------------------------------------------------------------------
  // CreateDialog
  @Override
  public void InitDialog() {
    JPanel p;
    
    // Create controls with parameters
    p = new JPanel(new GridLayout(1,2,0,0));
    p.add(new JButton("Disconnect"));
    p.add(new JToggleButton("Mute"));
    // Each meter gets its own new LDBMC as its starting level.
    this.dbRecordLevel.SetLevel(new LDBMC());
    this.dbPlayLevel.SetLevel(new LDBMC());
    LImageDisplayer playLevelImage = new LImageDisplayer(this,"/gfx/soundvol.gif",2);
    LImageDisplayer recordLevelImage = new LImageDisplayer(this,"/gfx/miclevel.gif",2);
    
    // Controls object array
    Components = new JComponent[] { new JLabel("User control panel",0),
                                    p,
                                    this.dbPlayLevel,
                                    this.dbRecordLevel,
                                    playLevelImage, 
                                    recordLevelImage, };
    
    // Create controls  
    CreateControls(Components);
    // SetBkColor and MapEventHandlers below both read Components and the panel at POS_CONTROLS, so
    // they can only run after CreateControls has filled them.
    setBackground(Color.lightGray);
    
    // Additional control setup
    LayoutControls();
    ((JComponent)GetControlItem(POS_CONTROLS).getComponent(BUTTON_DISCONNECT)).setToolTipText("Disconnect");
    ((JComponent)GetControlItem(POS_CONTROLS).getComponent(BUTTON_MUTE)).setToolTipText("Mute/Unmute");
    
    SetBkColor(Color.white);
    MapEventHandlers();
    
    // Initialize sound engine    
    String skipLagParam = getParameter("SKIP_LAG");
    // Only a present value equal to "true", ignoring case, turns lag skipping on; "TRUE" gives
    // true, while a missing or other value gives false.
    boolean skipLag = skipLagParam!=null && skipLagParam.equalsIgnoreCase("true");
    // A missing download or upload parameter arrives as null, and MainEngine then skips the player
    // or the recorder.
    engine = new MainEngine(this,this,getParameter("AUDIO_DOWNLOAD_URL"),
    					getParameter("AUDIO_UPLOAD_URL"), skipLag);
    engine.Start();
    
    // Additional Initialization of Controls
    validate();
    // The icons are repainted after validate so they draw at their final positions.
    GetControlItem(POS_RECORDDBICON).repaint();
    GetControlItem(POS_PLAYDBICON).repaint();
  }

  //--------------------------------------------------------------------------------
  // On destruction
  @Override
  public void DestroyDialog() {
    // Shares the engine shutdown with stop.
    engine.Stop();
  }

  //--------------------------------------------------------------------------------
  // Enable/Disable Controls
  @Override
  public void EnableControls() {
  }

  //--------------------------------------------------------------------------------
  // Layout controls
  @Override
  public void LayoutControls() {
    // Places the rows top to bottom in pixels: the title at y 0 with height 20, the record meter
    // at y 35, the play meter at y 56 (35 + 21), and the button panel at y 86 (56 + 30) with
    // height 25, ending at y 111.
    Rectangle rc = getBounds();
    int cx = rc.width;
    int cy = rc.height;
    int y;

    // Items
    MoveControlPixels(POS_TITLE,        0,  0,  cx,  20);
    SetFont          (POS_TITLE,        new Font("Sans", Font.BOLD, 16));
    SetForeground    (POS_TITLE,        Color.blue);
    
    y = 35;
    // Each meter starts at x 20 and spans the remaining width, leaving a 20 pixel column at x 0
    // for its icon on the same row.
    MoveControlPixels(POS_RECORDDB,    20, y, cx-20, 14);
    MoveControlPixels(POS_RECORDDBICON, 0, y,    20, 14);
    
    y += 21;
    MoveControlPixels(POS_PLAYDB,      20, y, cx-20, 14);
    MoveControlPixels(POS_PLAYDBICON,   0, y,    20, 14);
    
    y += 30;
    MoveControlPixels(POS_CONTROLS,     0, y, cx,  25);
    
    // Redraw
    validate();
  }
  
  //--------------------------------------------------------------------------------
  // SetBkColor
  private void SetBkColor(Color c) {
   	// Colours every control in array order, then the button panel and the content pane, so no gap
   	// shows the light grey set earlier.
   	for (int i=0; i<Components.length; i++) {
   		Components[i].setBackground(c);
    }
   	GetControlItem(POS_CONTROLS).setBackground(c);
   	getContentPane().setBackground(c);
  }
  
  //--------------------------------------------------------------------------------
  // About box
  private void CmHelpAbout() {
    LAboutBox.show(this);
  }

  //--------------------------------------------------------------------------------
  // Help page
  private void CmHelp() {
    OpenWebPage(getParameter("FILE_HELP_URL"),true);
  }

  //--------------------------------------------------------------------------------
  // Close window
  public boolean CmClose() {
    // The Disconnect button leads here; it opens the page named by the FILE_MAIN_URL parameter and
    // always reports true.
    OpenWebPage(getParameter("FILE_MAIN_URL"),false);
    return true;
  }

  //--------------------------------------------------------------------------------
  // stateChanged
	@Override
	public void stateChanged(ChangeEvent e) {
	}

	//--------------------------------------------------------------------------------
	// spntfPlay
	@Override
	public void spntfPlay(int nDirection) {
  }
	
	//--------------------------------------------------------------------------------
	// spntfLevel (playback level)
	@Override
	public void spntfLevel(LDBMC db, int nDirection) {
	  // Update spectrum
	  dbPlayLevel.SetLevel(db);
	  // Both icons are redrawn on every level update, so they stay painted alongside the meters.
	  GetControlItem(POS_RECORDDBICON).repaint();
	  GetControlItem(POS_PLAYDBICON).repaint();
	}
	
	//--------------------------------------------------------------------------------
	// spntfStop (on all kind of stop)
	@Override
	public void spntfStop(int nDirection) {
	  // On any playback stop the play meter is cleared before the controls are refreshed.
	  dbPlayLevel.Clear();
	  EnableControls();
	}

	//--------------------------------------------------------------------------------
	// spntfTime
	@Override
	public void spntfTime(LSoundTime time, int nDirection) {
	}
	

	//--------------------------------------------------------------------------------
	// srntfRecord
	@Override
	public void srntfRecord(int nDirection) {
	}
	
	//--------------------------------------------------------------------------------
	// srntfStop (on all kind of stop)
	@Override
	public void srntfStop(int nDirection) {
		// Clear mic level
		dbRecordLevel.Clear();
	}

	//--------------------------------------------------------------------------------
	// srntfTime
	@Override
	public void srntfTime(LSoundTime time, int nDirection) {
	}
	
	//--------------------------------------------------------------------------------
	// srntfLevel (mic level)
	@Override
	public void srntfLevel(LDBMC db, int nDirection) {
	  // Same path as the playback level, but it feeds the microphone meter.
	  dbRecordLevel.SetLevel(db);
	  GetControlItem(POS_RECORDDBICON).repaint();
	  GetControlItem(POS_PLAYDBICON).repaint();
	}

	//--------------------------------------------------------------------------------
	// On mouse events
	@Override
	public void EvMouseMove(MouseEvent e) { }
	@Override
	public void EvMouseOut (MouseEvent e) { }
	@Override
	public void EvMouseDown(MouseEvent e){ }
	@Override
	public void EvMouseUp  (MouseEvent e) { }
	@Override
	public void EvMouseClicked  (MouseEvent e) {
	  // Matches the clicked component by identity against the panel's children; each click is
	  // tested against both buttons.
	  if (GetControlItem(POS_CONTROLS).getComponent(BUTTON_DISCONNECT) == e.getComponent()) {
	    CmClose();
	  }
	  if (GetControlItem(POS_CONTROLS).getComponent(BUTTON_MUTE) == e.getComponent()) {
	    
	    // Toggle mic state
	    synchronized (muteLock) {
	      // The read and the flip happen under muteLock as one step. The button's selected state
	      // is then taken from the engine, not from the click; with no recorder IsMuted stays
	      // false, so Mute always ends up unselected.
	      if (engine.IsMuted()) 
	      	engine.Unmute(); 
	      else 
	      	engine.Mute();
	      ((AbstractButton)GetControlItem(POS_CONTROLS).getComponent(BUTTON_MUTE)).setSelected(engine.IsMuted());
	    }	    
	  }
	}
	
	//--------------------------------------------------------------------------------
	// Map all events
	private void MapEventHandlers()
	{
    // The cast relies on POS_CONTROLS holding the JPanel built in InitDialog; every child button
    // gets this window as its mouse listener.
    JPanel p = (JPanel)GetControlItem(POS_CONTROLS);
    for (int i=0; i<p.getComponentCount(); i++) {
    	((JComponent)p.getComponent(i)).addMouseListener(this);
    }
	}
	
	//--------------------------------------------------------------------------------
	// Control destruction
	@Override
	public void stop() {
		// Halts playback and recording in the same way DestroyDialog does.
		engine.Stop();
	}
  
	//--------------------------------------------------------------------------------
	// main
	public static void main(String[] args) {
		// Only constructs the window: this runs the class loading, look and feel setup and meter
		// creation from the constructor.
		new Main();
	}
}
