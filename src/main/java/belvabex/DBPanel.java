/*
 * Builds the body of the catalog import dialog: an instruction, an underlined "Advanced" label, a
 * hidden tag-selection area, and the Clear Catalog and Apply Filters checkboxes. The starting
 * state comes from BelvaBex.knownTags and AppPrefs. The label's mouse listener receives this panel
 * and calls the static helpers, which switch the selection area on and off and change the cursor.
 * Callers read the public checkboxes and the included and excluded tag lists after the dialog
 * closes.
 */
package belvabex;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DBPanel extends JPanel {

  public JCheckBox dropCheckbox;
  public JCheckBox filterCheckbox;
  private JLabel instructionLabel;
  private JLabel hintLabel;
  JLabel linkLabel;
  JPanel selectPanel;
  private SelectionPanel tagSelectionPanel;

  public DBPanel() {
    instructionLabel = new JLabel();
    linkLabel = new JLabel();
    selectPanel = new JPanel();
    tagSelectionPanel = new SelectionPanel();

    hintLabel = new JLabel();
    filterCheckbox = new JCheckBox();
    dropCheckbox = new JCheckBox();

    // Rows of the outer grid: 0 instruction, 1 link, 2 selection area, 3 Clear Catalog, 4 Apply
    // Filters.
    this.setLayout(new GridBagLayout());

    instructionLabel.setFont(BelvaBex.uiFont);
    instructionLabel.setText("<html><p>Files are imported based on your current folders and file extensions. " +
                             "It may take a while to import a large collection.</p></html>");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Adds 175 pixels of internal width to the instruction label, and the weight lets it take the
    // spare horizontal space.
    gridBagConstraints.ipadx = 175;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 1.0;
    this.add(instructionLabel, gridBagConstraints);
    instructionLabel.getAccessibleContext().setAccessibleName("");

    linkLabel.setText("<html><u>Advanced</u></html>");
    linkLabel.addMouseListener(new LinkLabelMouseListener(this));
    GridBagConstraints gridBagConstraintsAdv = new GridBagConstraints();
    gridBagConstraintsAdv.gridx = 0;
    gridBagConstraintsAdv.gridy = 1;
    gridBagConstraintsAdv.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraintsAdv.weightx = 1.0;
    gridBagConstraintsAdv.weighty = 1.0;
    gridBagConstraintsAdv.insets = new Insets(10, 0, 0, 0);
    this.add(linkLabel, gridBagConstraintsAdv);

    selectPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraintsSel = new GridBagConstraints();
    gridBagConstraintsSel.gridx = 0;
    // Inside selectPanel the hint sits in row 0 and the tag lists in row 1.
    gridBagConstraintsSel.gridy = 1;
    gridBagConstraintsSel.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraintsSel.ipadx = 350;
    gridBagConstraintsSel.weightx = 1.0;
    gridBagConstraintsSel.weighty = 1.0;
    gridBagConstraintsSel.insets = new Insets(10, 0, 0, 0);
    selectPanel.add(tagSelectionPanel, gridBagConstraintsSel);

    hintLabel.setText("<html><p>You can optionally choose which tags are included in the catalog (the " +
                      "list on the right). Including only tags you're interested in will improve " +
                      "performance.</p><p><b>HINT:</b> Hold down shift while pressing the arrows to " +
                      "include only tags required for your current configuration.</p></html>");
    GridBagConstraints gridBagConstraintsHint = new GridBagConstraints();
    gridBagConstraintsHint.gridx = 0;
    gridBagConstraintsHint.gridy = 0;
    gridBagConstraintsHint.fill = GridBagConstraints.BOTH;
    gridBagConstraintsHint.anchor = GridBagConstraints.WEST;
    gridBagConstraintsHint.insets = new Insets(10, 0, 0, 0);
    selectPanel.add(hintLabel, gridBagConstraintsHint);

    GridBagConstraints gridBagConstraintsSelPanel = new GridBagConstraints();
    gridBagConstraintsSelPanel.gridx = 0;
    gridBagConstraintsSelPanel.gridy = 2;
    gridBagConstraintsSelPanel.fill = GridBagConstraints.BOTH;
    gridBagConstraintsSelPanel.weightx = 1.0;
    gridBagConstraintsSelPanel.weighty = 1.0;
    this.add(selectPanel, gridBagConstraintsSelPanel);

    filterCheckbox.setText("Apply Filters");
    GridBagConstraints gridBagConstraintsImp = new GridBagConstraints();
    gridBagConstraintsImp.gridx = 0;
    gridBagConstraintsImp.gridy = 4;
    gridBagConstraintsImp.anchor = GridBagConstraints.WEST;
    gridBagConstraintsImp.insets = new Insets(5, 0, 10, 0);
    this.add(filterCheckbox, gridBagConstraintsImp);

    dropCheckbox.setText("Clear Catalog");
    GridBagConstraints gridBagConstraintsMode = new GridBagConstraints();
    gridBagConstraintsMode.gridx = 0;
    // Clear Catalog is added after Apply Filters but sits above it, because its gridy is 3.
    gridBagConstraintsMode.gridy = 3;
    gridBagConstraintsMode.anchor = GridBagConstraints.WEST;
    gridBagConstraintsMode.insets = new Insets(15, 0, 0, 0);
    this.add(dropCheckbox, gridBagConstraintsMode);

    tagSelectionPanel.toggleExplicitHack();
    // The selection area starts hidden until the link is clicked.
    selectPanel.setVisible(false);
    // With no saved tag list, all known tags start as included. Otherwise the known tags are
    // offered as available and the saved list is restored as included.
    if(AppPrefs.getInstance().getIncludedTagList() == null) {
      tagSelectionPanel.moveTagsToSelected(BelvaBex.knownTags);
    } else {
      tagSelectionPanel.setAvailableTags(BelvaBex.knownTags);
      tagSelectionPanel.moveTagsToSelected(AppPrefs.getInstance().getIncludedTagList());
    }
    // The checkbox starts from the saved filter preference; Clear Catalog starts unchecked.
    filterCheckbox.setSelected(AppPrefs.getInstance().isFilterDB());
  }

  /**
   * Included tags are the selected list, and excluded tags are the available list.
   */
  public final ArrayList<String> getIncludedTags() {
    return tagSelectionPanel.getSelectedTags();
  }
  public final ArrayList<String> getExcludedTags() {
    return tagSelectionPanel.getAvailableTags();
  }

  // shows or hides the advanced tag selection and resizes the window
  static void toggleAdvanced(DBPanel panel) {
    // The new label is chosen from the visibility before the toggle: a visible area is hidden and
    // the link then reads "Advanced". The panel must already be inside a window for pack to resize
    // it.
    String label = panel.selectPanel.isVisible() ? "Advanced" : "Basic";
    panel.selectPanel.setVisible(!panel.selectPanel.isVisible());
    panel.linkLabel.setText("<html><u>" + label + "</u></html>");
    SwingUtilities.getWindowAncestor(panel).pack();
  }

  /**
   * The hand cursor over the link, set on entry and reset on exit, shows that it can be clicked.
   */
  static void showHandCursor(DBPanel panel) {
    panel.linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  static void showDefaultCursor(DBPanel panel) {
    panel.linkLabel.setCursor(Cursor.getDefaultCursor());
  }

}
