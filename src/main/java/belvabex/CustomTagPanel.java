/*
 * Form used by the custom tag dialogs to edit a tag name, a tag value and a set of filter groups.
 * A caller passes the starting tag and value (null leaves that field empty), may call setFilters,
 * shows the panel in a confirm dialog and then reads getCustomTag, getTagValue and getFilters. All
 * filter editing is passed on to a MainFilterPanel.
 */
package belvabex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CustomTagPanel extends JPanel {
	public CustomTagPanel(String customTag, String tagValue) {
		super();
		// The fields are created in initComponents, so it must run before the setText calls below
		// or they would throw NullPointerException.
		initComponents();
		if (customTag != null)
			customTagField.setText(customTag);
		if (tagValue != null)
			tagValueField.setText(tagValue);
		customTagField.addMouseListener(new ContextMenuMouseListener());
		tagValueField.addMouseListener(new ContextMenuMouseListener());
	}

	public final void setFilters(ArrayList<ArrayList<Filter>> filters) {
		this.filterPanel.setFilterGroups(filters);
	}

	public final ArrayList<ArrayList<Filter>> getFilters() {
		return this.filterPanel.getFilterGroups();
	}

	/**
	 * The text is returned as typed, without trimming, so an empty field gives "", and callers use
	 * that string as the map key.
	 */
	public final String getCustomTag() {
		return this.customTagField.getText();
	}

	public final String getTagValue() {
		return this.tagValueField.getText();
	}

	private void initComponents() {
		customTagLabel = new JLabel();
		customTagField = new JTextField();
		tagValueLabel = new JLabel();
		tagValueField = new JTextField();
		filterPanel = new MainFilterPanel();
		helpLabel = new JLabel();

		// The rows are 0 for the tag, 1 for the value, 2 for the help label and 3 for the filters.
		// The help label is added last, but its gridy of 2 places it above the filter panel.
		setLayout(new GridBagLayout());
			customTagLabel.setText("Custom Tag:");
			GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.gridx = 0;
			gbc1.gridy = 0;
			gbc1.anchor = GridBagConstraints.EAST;
			gbc1.insets = new Insets(0, 0, 5, 5);
			add(customTagLabel, gbc1);

			gbc1 = new GridBagConstraints();
			gbc1.gridx = 1;
			gbc1.gridy = 0;
			gbc1.fill = GridBagConstraints.HORIZONTAL;
			gbc1.anchor = GridBagConstraints.WEST;
			gbc1.insets = new Insets(0, 0, 5, 0);
			add(customTagField, gbc1);

			tagValueLabel.setText("Tag Value:");
			gbc1 = new GridBagConstraints();
			gbc1.gridx = 0;
			gbc1.gridy = 1;
			gbc1.anchor = GridBagConstraints.EAST;
			gbc1.insets = new Insets(0, 0, 0, 5);
			add(tagValueLabel, gbc1);

			gbc1 = new GridBagConstraints();
			gbc1.gridx = 1;
			gbc1.gridy = 1;
			gbc1.fill = GridBagConstraints.HORIZONTAL;
			gbc1.anchor = GridBagConstraints.WEST;
			add(tagValueField, gbc1);

			gbc1 = new GridBagConstraints();
			gbc1.gridx = 0;
			gbc1.gridy = 3;
			gbc1.gridwidth = 2;
			gbc1.fill = GridBagConstraints.BOTH;
			// Only the filter panel has weights, so it takes all extra space when the dialog
			// grows, while the labels and fields keep their preferred height.
			gbc1.weightx = 1;
			gbc1.weighty = 1;
			gbc1.insets = new Insets(10, 0, 0, 0);
			add(filterPanel, gbc1);

			helpLabel.setText("The \"Tag Value\" will be displayed in the tree if the following filter is true.");
			gbc1 = new GridBagConstraints();
			gbc1.gridx = 0;
			gbc1.gridy = 2;
			gbc1.gridwidth = 2;
			gbc1.fill = GridBagConstraints.HORIZONTAL;
			gbc1.insets = new Insets(15, 0, 0, 0);
			add(helpLabel, gbc1);

		// end of component initializations
	}

	private MainFilterPanel filterPanel;
	private JLabel customTagLabel;
	private JTextField customTagField;
	private JLabel tagValueLabel;
	private JTextField tagValueField;
	private JLabel helpLabel;
}
