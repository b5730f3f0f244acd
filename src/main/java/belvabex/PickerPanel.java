/*
 * Panel for editing a comma-separated tag list. A text field holds the value, and a
 * SelectionPanel, hidden until the Advanced link is clicked, lets the user pick tags instead. When
 * the selection panel fires its "sc" property, the text field is rewritten from the selected tags.
 * setValue pushes one string into both parts, and setItems supplies the tags the selection panel
 * offers.
 */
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

public class PickerPanel extends JPanel implements PropertyChangeListener {

  protected JLabel promptLabel;
  protected JTextField tagsField;
  protected SelectionPanel selectionPanel;
  protected JLabel linkLabel;

  /**
   * The argument is added to the end of the fixed prompt text to say what the list holds.
   */
  public PickerPanel(String s) {
    promptLabel = new JLabel();
    tagsField = new JTextField();
    selectionPanel = new SelectionPanel();
    linkLabel = new JLabel();
    setLayout(new GridBagLayout());
    promptLabel.setText("Enter a comma-separated list of");
    GridBagConstraints labelConstraints = new GridBagConstraints();
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 0;
    labelConstraints.anchor = GridBagConstraints.WEST;
    labelConstraints.insets = new Insets(0, 0, 5, 0);
    add(promptLabel, labelConstraints);
    // Sixty-five columns sets the field's preferred width, and weightx 1.0 lets it stretch across
    // the panel.
    tagsField.setColumns(65);
    GridBagConstraints fieldConstraints = new GridBagConstraints();
    fieldConstraints.gridx = 0;
    fieldConstraints.gridy = 1;
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    fieldConstraints.anchor = GridBagConstraints.WEST;
    fieldConstraints.weightx = 1.0D;
    fieldConstraints.insets = new Insets(5, 0, 5, 0);
    add(tagsField, fieldConstraints);
    GridBagConstraints panelConstraints = new GridBagConstraints();
    panelConstraints.gridx = 0;
    // The grid rows run prompt 0, field 1, link 2 and selection panel 3, so the link shows above
    // the panel even though the panel is added first.
    panelConstraints.gridy = 3;
    panelConstraints.fill = GridBagConstraints.BOTH;
    panelConstraints.weightx = 1.0D;
    panelConstraints.weighty = 1.0D;
    add(selectionPanel, panelConstraints);
    linkLabel.setText("<html><u>Advanced</u></html>");
    linkLabel.addMouseListener(new PickerPanelMouseListener(this));
    GridBagConstraints linkConstraints = new GridBagConstraints();
    linkConstraints.gridx = 0;
    linkConstraints.gridy = 2;
    linkConstraints.fill = GridBagConstraints.HORIZONTAL;
    linkConstraints.insets = new Insets(0, 0, 5, 0);
    add(linkLabel, linkConstraints);
    // The panel starts hidden, which matches the initial "Advanced" link text that toggleAdvanced
    // switches.
    selectionPanel.setVisible(false);
    promptLabel.setText(promptLabel.getText() + " " + s);
    // Only the "sc" property is observed, so other property changes on the selection panel leave
    // the text field as it is.
    selectionPanel.addPropertyChangeListener("sc", this);
    tagsField.addMouseListener(new ContextMenuMouseListener());
  }

  /**
   * The limit is set before the tags are loaded into the selection panel. The text field receives
   * the string unchanged.
   */
  public void setValue(String s, int limit) {
    selectionPanel.setLimit(limit);
    selectionPanel.setTagsFromString(s);
    tagsField.setText(s);
  }

  public void setItems(List<String> list) {
    selectionPanel.setAvailableTags(list);
  }

  /**
   * Returns the field text as it stands. Text typed into the field is not copied back to the
   * selection panel.
   */
  public String getValue() {
    return tagsField.getText();
  }

  public void propertyChange(PropertyChangeEvent e) {
    tagsField.setText(selectionPanel.joinSelectedTags());
  }

  // Shows or hides the selection panel and resizes the enclosing window to fit.
  static void toggleAdvanced(PickerPanel panel) {
    // The link text is chosen from the state before the switch. A visible panel becomes hidden and
    // the link reads Advanced again; a hidden panel becomes visible and the link reads Basic. pack
    // then sizes the window to the new layout.
    String s = panel.selectionPanel.isVisible() ? "<html><u>Advanced</u></html>" : "<html><u>Basic</u></html>";
    panel.selectionPanel.setVisible(!panel.selectionPanel.isVisible());
    panel.linkLabel.setText(s);
    SwingUtilities.getWindowAncestor(panel).pack();
  }

  /**
   * Both cursor helpers change only the link label's cursor.
   */
  static void showHandCursor(PickerPanel panel) {
    panel.linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  static void showDefaultCursor(PickerPanel panel) {
    panel.linkLabel.setCursor(Cursor.getDefaultCursor());
  }
}
