/*
 * Level meter that draws a prepared image of green and red bands split by separators, then blacks
 * out, for each channel, the part to the right of its level. SetLevel clamps and stores the
 * levels, Clear zeroes the channel count, and each triggers a repaint.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import snd.LDBMC;

public class LDBDisplay extends JPanel
{
	private final int iDBWidth = 180;
	private final int iDBHeight = 25;
	
	private BufferedImage image;
	private int iDB[];
	
	private int nChans = 0;
	
	
	public LDBDisplay()
	{
		iDB = new int[64];
		
		Dimension dim = new Dimension(iDBWidth, iDBHeight);
		setPreferredSize(dim);
		setMinimumSize(dim);
		
		image = new BufferedImage(iDBWidth, iDBHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		
		g.setColor(Color.black);
		g.fillRect(0,0,iDBWidth,iDBHeight);
		
		// green up to the 0 dB mark (36 dB at 3.75 pixels per dB)
		int iGreenWidth = 135;
		int iRedWidth = iDBWidth - iGreenWidth;
		
		// draw bands
		g.setColor(Color.green);
		g.fillRect(0,1,iGreenWidth,iDBHeight - 2);
		g.setColor(Color.red);
		g.fillRect(iGreenWidth,1,iRedWidth,iDBHeight - 2);
		
		// draw separators every 3 pixels
		g.setColor(Color.black);
		for( int i = 0; i < iDBWidth / 3; i++ )
			g.drawLine(i * 3, 1, i * 3, iDBHeight - 2);
	}
	
	public void paintComponent(Graphics g) 
    {
		super.paintComponent(g);
		
		// draw background
		g.setColor(Color.black);
		g.fillRect(0,0,iDBWidth,iDBHeight);
		
		if( nChans == 0 ) {
			return;
		}
		
		// exposes image
		g.drawImage(image, 0, 0, null, null);
		
		// Bars get thinner as channels are added: one channel gives 25 - 2 = 23 pixels, and two
		// give 12 - 3 = 9.
		int heightPerBar = iDBHeight / nChans - (nChans + 1);
		
		// create blackness
		g.setColor(Color.black);
		for( int i = 0; i < nChans; i++ ) {
			// cover the part of the bar above the current level
			int startX = (int) ((iDB[i] + 36) * (iDBWidth / 48f));
			int rectWidth = iDBWidth - startX;
			g.fillRect(startX, i * heightPerBar + 1, rectWidth, heightPerBar);
		}
		
	}
	
	public void Clear()
    {
        nChans = 0;
        repaint();
    }
	   
	public void SetLevel(LDBMC ldbmc)
    {
        nChans = ldbmc.GetChannels();
        // Capped at 64 because iDB holds that many entries.
        if( nChans > 64 )
            nChans = 64;
        for( int i = 0; i < nChans; i++ )
        {
            int db = ldbmc.opindex(i).GetDB();
            if( db > 12 )
                db = 12;
            else
            if( db < -36 )
                db = -36;
            iDB[i] = db;
        }
        repaint();
    }
	

}
