/*
 * A position control over a sound: an int value and maximum to read and set, change listeners to
 * add and remove, enabling, and the Swing component that shows it.
 */
package gui;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

//================================================================================
//
//  LWaveForm - a position control over a sound
//
//================================================================================

public interface LWaveForm {
  public void addChangeListener(ChangeListener cl);
  public void removeChangeListener(ChangeListener cl);
  public int getMaximum();
  public void setMaximum(int max);
  public void setValue(int val);
  public int getValue();
  public JComponent getGUI();
  public void setEnabled(boolean b);
}
