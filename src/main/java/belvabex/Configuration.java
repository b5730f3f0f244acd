/*
 * Builds the two-column Preferences form and keeps each editor in a field so its value can be read
 * back after the dialog closes. The constructor seeds the ExifTool path, extensions, cache, delay
 * and save-filters flag from its parameters, the GraphicsMagick types from BelvaBex.gfxFileTypes,
 * and the rest from the AppPrefs instance. addRow and addCheckbox share one row counter, so the
 * order of their calls alone fixes the order of the form from top to bottom. Only the Browse and
 * Remove buttons act while the panel is shown; every other control just holds input.
 */
package belvabex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The Preferences panel. PreferencesSaver writes its fields to AppPrefs.
 */
public class Configuration extends JPanel {

  JTextField exifToolField;
  JTextField typesField;
  JTextField gfxTypesField;
  JSpinner delaySpinner;
  JCheckBox cacheCheckbox;
  JCheckBox saveFiltersCheckbox;
  JCheckBox backupCheckbox;
  JCheckBox allowUpdatesCheckbox;
  JCheckBox sortTreeCheckbox;
  JCheckBox rolloverCheckbox;
  JCheckBox nativeChooserCheckbox;
  JSpinner exportWidthSpinner;
  JSpinner exportHeightSpinner;
  JCheckBox exportOriginalCheckbox;
  JCheckBox exportExifCheckbox;
  JCheckBox exportPainterCheckbox;
  JTextField updateUrlField;
  public JComboBox dbComboBox;
  /**
   * Next free grid row. Each addRow or addCheckbox call takes one row and advances the counter, so
   * by the end of the constructor the ExifTool row is 0 and the Catalog row is 17.
   */
  private int row;

  /**
   * @param delay the slide show delay in seconds, as AppPrefs stores it
   */
  public Configuration(File exifToolFile, String types, boolean useCache, int delay, boolean saveFilters) {
    AppPrefs prefs = AppPrefs.getInstance();
    setLayout(new GridBagLayout());

    // A null file shows an empty field instead of failing.
    exifToolField = new JTextField(exifToolFile == null ? "" : exifToolFile.getAbsolutePath(), 30);
    JButton browseButton = new JButton(new AbstractAction("Browse...") {
      public void actionPerformed(ActionEvent e) {
        File f = BelvaBex.chooseExifToolFile(Configuration.this, false);
        // A null result from the chooser leaves the current path in place.
        if (f != null) exifToolField.setText(f.getAbsolutePath());
      }
    });
    JPanel exifPanel = new JPanel(new GridBagLayout());
    // These constraints stretch the first cell of a row panel and are reused for the catalog box
    // below; each button gets default constraints and so keeps its own width.
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    exifPanel.add(exifToolField, c);
    exifPanel.add(browseButton, new GridBagConstraints());
    addRow("ExifTool:", exifPanel);

    // comma separated, as the scans pass them to -ext
    typesField = new JTextField(types == null ? "" : types);
    typesField.setToolTipText("Comma separated, e.g. jpg,cr2; empty for all files");
    addRow("File Extensions:", typesField);
    gfxTypesField = new JTextField(BelvaBex.joinWithComma(BelvaBex.gfxFileTypes));
    gfxTypesField.setToolTipText("Comma separated file types decoded with GraphicsMagick, e.g. CR2,NEF");
    addRow("GraphicsMagick Types:", gfxTypesField);
    // SpinnerNumberModel throws if the starting value lies outside 1..3600, so the stored delay is
    // raised to at least 1; for example, a stored 0 shows as 1.
    delaySpinner = new JSpinner(new SpinnerNumberModel(Math.max(1, delay), 1, 3600, 1));
    addRow("Slide Show Delay (s):", delaySpinner);

    cacheCheckbox = addCheckbox("Cache Thumbnails", useCache);
    saveFiltersCheckbox = addCheckbox("Save Filters", saveFilters);
    sortTreeCheckbox = addCheckbox("Order Tree by Date Taken", prefs.isSortTree());
    rolloverCheckbox = addCheckbox("Preview on Rollover", prefs.isRolloverPreview());
    nativeChooserCheckbox = addCheckbox("Use Native File Chooser", prefs.isUseNativeChooser());
    allowUpdatesCheckbox = addCheckbox("Allow Keyword Editing", prefs.isAllowUpdates());
    backupCheckbox = addCheckbox("Keep Originals When Writing Tags", prefs.isBackup());

    // The stored export size must already lie within 1..100000, or the model constructor throws
    // IllegalArgumentException.
    exportWidthSpinner = new JSpinner(new SpinnerNumberModel(prefs.getExportWidth(), 1, 100000, 10));
    addRow("Export Width:", exportWidthSpinner);
    exportHeightSpinner = new JSpinner(new SpinnerNumberModel(prefs.getExportHeight(), 1, 100000, 10));
    addRow("Export Height:", exportHeightSpinner);
    exportOriginalCheckbox = addCheckbox("Export Original Size", prefs.isExportOriginalSize());
    exportExifCheckbox = addCheckbox("Export EXIF", prefs.isExportExif());
    exportPainterCheckbox = addCheckbox("Export with Painter", prefs.isExportPainter());

    updateUrlField = new JTextField(prefs.getUpdateCheckUrl() == null ? "" : prefs.getUpdateCheckUrl());
    addRow("Update Check URL:", updateUrlField);

    // A name typed into the box becomes a new catalog.
    dbComboBox = new JComboBox(prefs.getDbNames().toArray());
    // Being editable also lets setSelectedItem below show the current catalog even when it is not
    // among the listed names.
    dbComboBox.setEditable(true);
    dbComboBox.setSelectedItem(prefs.getCurrentDB());
    JButton removeButton = new JButton(new AbstractAction("Remove") {
      public void actionPerformed(ActionEvent e) {
        // Reads the editor's text rather than the selected item, so a name that was typed but not
        // yet committed is the one removed; the name is trimmed before use.
        Object name = dbComboBox.getEditor().getItem();
        if (name != null)
          new CatalogRemover(Configuration.this, new JFrame[] { BelvaBex.mainFrame }, name.toString().trim()).start();
      }
    });
    removeButton.setToolTipText("Delete the chosen catalog's files");
    JPanel dbPanel = new JPanel(new GridBagLayout());
    dbPanel.add(dbComboBox, c);
    dbPanel.add(removeButton, new GridBagConstraints());
    addRow("Catalog:", dbPanel);
  }

  /**
   * Puts the label in column 0 and the component, stretched across column 1, on the same grid row,
   * then advances the row. For example, with row at 3 the delay label and spinner both land on row
   * 3 and row becomes 4.
   */
  private void addRow(String label, JComponent comp) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = row;
    c.anchor = GridBagConstraints.WEST;
    // The right inset of 10 is the gap between a label and its field.
    c.insets = new Insets(2, 0, 2, 10);
    add(new JLabel(label), c);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = row++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.insets = new Insets(2, 0, 2, 0);
    add(comp, c);
  }

  /**
   * Checkboxes take column 1 only, so they line up with the fields above and leave column 0 empty;
   * they are anchored west instead of stretched.
   */
  private JCheckBox addCheckbox(String text, boolean selected) {
    JCheckBox box = new JCheckBox(text, selected);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = row++;
    c.anchor = GridBagConstraints.WEST;
    add(box, c);
    return box;
  }
}
