/*
 * Component that draws one image, loaded either from a class resource or from a URL. It reports
 * the image's size as its preferred size, or 100 by 100 when no image loaded. The image is
 * centered vertically and either centered or right-aligned horizontally.
 */
package gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JComponent;

public class LImageDisplayer extends JComponent
{
	public static final int RIGHT = 1;
	public static final int CENTER = 2;
	
	private Image img = null;
	private int align = CENTER;
	
	private static final long serialVersionUID = -3608879465177753557L;
	
	public void paint(Graphics g) 
	{	
        super.paint(g);
		if(img != null)
			switch(align)
			{
			case RIGHT:
				g.drawImage(img, getWidth() - img.getWidth(null) , (getHeight() - img.getHeight(null)) / 2, null);
				break;
			
			case CENTER:
				g.drawImage(img, (getWidth() - img.getWidth(null)) / 2, (getHeight() - img.getHeight(null)) / 2, null);
				break;
			}
				
	}
	
	public LImageDisplayer(JApplet applet, String fileName, int align)
	{
		this(applet, fileName);
		setAlign(align);
	}
	
	public LImageDisplayer(String url, int align)
	{
		this(url);
		setAlign(align);
	}
	
	/**
	 * The whole resource is read and passed to createImage.
	 */
	public LImageDisplayer(JApplet applet, String fileName) 
	{	
		byte byte_content[] = null;
		int nResult = 0;
    	
    	BufferedInputStream in = new BufferedInputStream( applet.getClass().getResourceAsStream(fileName) );
        if( in != null )
        {
            try {
            	byte_content = in.readAllBytes();
            	nResult = byte_content.length;
				in.close();
            } catch(IOException e) {
            }
            
            // A read failure or an empty resource leaves img null, which paint skips.
            if( nResult <= 0 )
            {
                return;
            }
            
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			img = toolkit.createImage(byte_content);
        }
	}

	public LImageDisplayer(String url)
	{
		super();
		
		try
		{
			// MalformedURLException is an IOException, so a bad address is caught below as well
			// and leaves img null.
			URL urlm = new URL(url);
			img = ImageIO.read(urlm);
		}
		catch(IOException ie)
		{
		}
	}

	public Dimension getPreferredSize()
	{
		if(img == null)
			return new Dimension(100, 100);
		else
			return new Dimension(img.getWidth(null), img.getHeight(null));
	}
	
	public int getAlign()
	{
		return align;
	}

	public void setAlign(int align)
	{
		this.align = align;
	}
}
