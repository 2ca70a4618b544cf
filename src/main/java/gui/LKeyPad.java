/*
 * Phone-style keypad panel of twelve buttons in a 4 by 3 grid. setupPanel creates the buttons at
 * the indices given by the KEY constants and registers the panel as each one's listener.
 * actionPerformed maps the clicked button back to its index by reference and hands it to
 * CmKeyPressed, which prints the key's digit or symbol.
 */
package gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class LKeyPad extends JPanel implements ActionListener 
{
	/**
	 * Each constant is both the button's index in keys and its position in the grid, filled row by
	 * row: 1 2 3, 4 5 6, 7 8 9, then * 0 #.
	 */
	private final int KEY_1			= 0;
	private final int KEY_2			= 1;
	private final int KEY_3			= 2;
	private final int KEY_4			= 3;
	private final int KEY_5			= 4;
	private final int KEY_6			= 5;
	private final int KEY_7			= 6;
	private final int KEY_8			= 7;
	private final int KEY_9			= 8;
	private final int KEY_STAR		= 9;
	private final int KEY_0			= 10;
	private final int KEY_HASH		= 11;
    private final int NUM_KEYS		= 12;
	
	private JButton[] keys;
	
	public LKeyPad()
	{
		super();
		
		setupPanel();
	
	}

    
    public void actionPerformed(ActionEvent e)
    {
        // Stays -1 if the source is not one of the keys, which CmKeyPressed ignores through its
        // default case.
        int iKeyIndex = -1;
        for (int i = 0; i < NUM_KEYS; i++)
            if (e.getSource() == keys[i]) 
            {  
            	iKeyIndex = i;  
            	break;
            }
        CmKeyPressed(iKeyIndex);
    }
    
    /**
     * Public, so a key can be triggered directly; an index outside 0 to 11 has no effect.
     */
    public void CmKeyPressed(int iKeyIndex)
    {
        switch (iKeyIndex)
        {
            case KEY_1:       System.out.println("1");          break;
            case KEY_2:       System.out.println("2");          break;
            case KEY_3:       System.out.println("3");          break;
            case KEY_4:       System.out.println("4");          break;
            case KEY_5:       System.out.println("5");          break;
            case KEY_6:       System.out.println("6");          break;
            case KEY_7:       System.out.println("7");          break;
            case KEY_8:       System.out.println("8");          break;
            case KEY_9:       System.out.println("9");          break;
            case KEY_STAR:    System.out.println("*");          break;
            case KEY_0:       System.out.println("0");          break;
            case KEY_HASH:    System.out.println("#");          break;
            default:                                            break;
        }
    }
    
    private void setupPanel()
    {	
        GridLayout grid = new GridLayout();
        grid.setRows(4);
        grid.setColumns(3);
        grid.setVgap(8);
        grid.setHgap(8);
        setLayout(grid);

    
        // Each label is HTML with the letters on the first line and the digit below in a larger
        // bold font, the same layout used for all twelve keys.
        String htmlStart = "<html><center>";
        String fontTag = "<br><font size=+1><b>";
        String htmlEnd = "</b></font></center></html>";
        
        keys = new JButton[ NUM_KEYS ];
        
        keys[ KEY_1 ] = new JButton( htmlStart + " "    + fontTag + "1"		+ htmlEnd );
        keys[ KEY_2 ] = new JButton( htmlStart + "ABC"  + fontTag + "2"		+ htmlEnd );
        keys[ KEY_3 ] = new JButton( htmlStart + "DEF"  + fontTag + "3"		+ htmlEnd );
        keys[ KEY_4 ] = new JButton( htmlStart + "GHI"  + fontTag + "4"		+ htmlEnd );
        keys[ KEY_5 ] = new JButton( htmlStart + "JKL"  + fontTag + "5"		+ htmlEnd );
        keys[ KEY_6 ] = new JButton( htmlStart + "MNO"  + fontTag + "6"		+ htmlEnd );
        keys[ KEY_7 ] = new JButton( htmlStart + "PQRS" + fontTag + "7"		+ htmlEnd );
        keys[ KEY_8 ] = new JButton( htmlStart + "TUV"  + fontTag + "8"		+ htmlEnd );
        keys[ KEY_9 ] = new JButton( htmlStart + "WXYZ" + fontTag + "9"		+ htmlEnd );
        keys[ KEY_STAR  ] = new JButton( htmlStart + "DEL"	 + fontTag + "*"	+ htmlEnd );
        keys[ KEY_0     ] = new JButton( htmlStart + " "   + fontTag + "0"		+ htmlEnd );
        keys[ KEY_HASH  ] = new JButton( htmlStart + "ENTER" + fontTag + "#"	+ htmlEnd );
       
        int i = 0;
       	for( i = 0; i < NUM_KEYS; i++)
       	{
       		keys[i].addActionListener(this);
       		// Adding in index order is what puts each button in its grid cell, since GridLayout
       		// fills rows left to right.
       		add(keys[i]);
       	}
        
    }
}
