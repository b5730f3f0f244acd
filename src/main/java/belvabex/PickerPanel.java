package belvabex;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Comma-separated tag entry with an optional "Advanced" picker. The text field always holds the
 * returned value.
 */
public class PickerPanel extends JPanel implements PropertyChangeListener {

  protected JLabel jLabel1;
  protected JTextField jTextField1;
  protected SelectionPanel selectionPanel1;
  protected JLabel linkLabel;

  public PickerPanel(String s) {
    jLabel1 = new JLabel();
    jTextField1 = new JTextField();
    selectionPanel1 = new SelectionPanel();
    linkLabel = new JLabel();
    setLayout(new GridBagLayout());
    jLabel1.setText("Enter a comma-separated list of");
    // Rows: 0 prompt, 1 text field, 2 toggle link, 3 selection panel, which alone takes spare
    // height.
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 0;
    gridBagConstraints13.gridy = 0;
    gridBagConstraints13.anchor = GridBagConstraints.WEST;
    gridBagConstraints13.insets = new Insets(0, 0, 5, 0);
    add(jLabel1, gridBagConstraints13);
    jTextField1.setColumns(65);
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.anchor = GridBagConstraints.WEST;
    gridBagConstraints3.weightx = 1.0D;
    gridBagConstraints3.insets = new Insets(5, 0, 5, 0);
    add(jTextField1, gridBagConstraints3);
    GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    gridBagConstraints14.gridx = 0;
    gridBagConstraints14.gridy = 3;
    gridBagConstraints14.fill = GridBagConstraints.BOTH;
    gridBagConstraints14.weightx = 1.0D;
    gridBagConstraints14.weighty = 1.0D;
    add(selectionPanel1, gridBagConstraints14);
    linkLabel.setText("<html><u>Advanced</u></html>");
    linkLabel.addMouseListener(new PickerPanelMouseListener(this));
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
    add(linkLabel, gridBagConstraints1);
    // The picker starts hidden. The link label reveals it.
    selectionPanel1.setVisible(false);
    jLabel1.setText(jLabel1.getText() + " " + s);
    // Picker changes overwrite the text field and discard anything typed.
    selectionPanel1.addPropertyChangeListener("sc", this);
    jTextField1.addMouseListener(new ContextMenuMouseListener());
  }

  /**
   * Both views start from the same string. Later typing is not fed back to the picker.
   */
  public void setValue(String s, int options) {
    selectionPanel1.setLimit(options);
    selectionPanel1.setTagsFromString(s);
    jTextField1.setText(s);
  }

  public void setItems(List<String> list) {
    selectionPanel1.setAvailableTags(list);
  }

  public String getValue() {
    return jTextField1.getText();
  }

  public void propertyChange(PropertyChangeEvent e) {
    jTextField1.setText(selectionPanel1.joinSelectedTags());
  }

  // Shows or hides the selection panel and resizes the enclosing window to fit.
  static void toggleAdvanced(PickerPanel panel) {
    // The label is chosen from the state before toggling: a visible picker gets hidden, so the
    // link reads Advanced again.
    String s = panel.selectionPanel1.isVisible() ? "<html><u>Advanced</u></html>" : "<html><u>Basic</u></html>";
    panel.selectionPanel1.setVisible(!panel.selectionPanel1.isVisible());
    panel.linkLabel.setText(s);
    // Needs the panel inside a window. pack grows or shrinks that window to fit.
    SwingUtilities.getWindowAncestor(panel).pack();
  }

  static void showHandCursor(PickerPanel panel) {
    panel.linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  static void showDefaultCursor(PickerPanel panel) {
    panel.linkLabel.setCursor(Cursor.getDefaultCursor());
  }
}
