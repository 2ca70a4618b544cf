/*
 * Wraps a Swing JSlider behind the LWaveForm interface. Every method forwards straight to the
 * slider, and getGUI hands out the slider itself so it can be placed in a layout.
 */
package gui;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

//================================================================================
//
//  LWaveFormSlider
//
//================================================================================

public class LWaveFormSlider implements LWaveForm {
	/**
	 * Public and final, so callers can reach the slider directly; any change made that way is what
	 * the LWaveForm getters then read back.
	 */
	public final JSlider slider;
	
  public LWaveFormSlider() {
	  this(0,100,0);
  }
  
  /**
   * The no-argument constructor delegates here with the range 0 to 100 and a start value of 0.
   */
  public LWaveFormSlider(int min, int max, int value) {
    slider = new JSlider(min, max, value);
  }

  @Override
  public void addChangeListener(ChangeListener cl) {
  	slider.addChangeListener(cl);
  }

  @Override
  public void removeChangeListener(ChangeListener cl) {
    slider.removeChangeListener(cl);
  }

  @Override
  public int getMaximum() {
    return slider.getMaximum();
  }

  @Override
  public void setMaximum(int max) {
    slider.setMaximum(max);
  }

  @Override
  public void setValue(int val) {
    slider.setValue(val);
  }

  @Override
  public int getValue() {
    return slider.getValue();
  }

  @Override
  public JComponent getGUI() {
    return slider;
  }

  @Override
  public void setEnabled(boolean b) {
    slider.setEnabled(b);
  }
}
