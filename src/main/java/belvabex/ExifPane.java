/*
 * Shows metadata lines of the form "Name: value" in a singleton Swing panel: tab 0 lists every
 * line, and each later tab lists only the lines named in its user set. combinedUserTags maps each
 * user tab title to names with a trailing colon, and userLists holds one list per user tab, so
 * list i belongs to tab i+1. showTags appends computed tags, fills the main list, keeps the result
 * in allData and filters it into the user lists; the tab actions edit the map and call
 * refreshUserLists with allData. A small evaluator for && and || decides which custom tag rules
 * apply.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;

import org.pushingpixels.substance.api.SubstanceConstants;

public class ExifPane extends JPanel {

	JList allList;
	private static ExifPane instance;
	JTabbedPane tabbedPane;
	private ListCellRenderer renderer;
	/**
	 * The keys are user tab titles in tab order, and the values are tag names ending in a colon,
	 * for example "ISO:".
	 */
	LinkedHashMap<String, ArrayList<String>> combinedUserTags;
	/**
	 * These run parallel to the user tabs: element i shows tab i+1, since tab 0 is the ExifTool
	 * list.
	 */
	ArrayList<JList> userLists;
	/**
	 * Parses DateTimeOriginal values, whose date fields are separated by colons.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	/**
	 * The last list given to showTags, after computed tags were appended; it is null until then.
	 */
	List<String> allData;

	ImageRecord lastLoadedRecord;
	private ImageRecord loadedRecord;

	private ExifPane() {
		setLayout(new BorderLayout());

		allList = new JList();
		renderer = new SubstanceListRenderer();
		allList.setCellRenderer(renderer);
		allList.setModel(new FastListModel());

		tabbedPane = new JTabbedPane();
		tabbedPane.putClientProperty("substancelaf.tabbedPaneContentBorderKind",
		SubstanceConstants.TabContentPaneBorderKind.SINGLE_FULL);
		tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

		// One callback serves every closable tab; only user tab scroll panes get close buttons, in
		// addUserList.
		UserTabCloseCallback closeCallback = new UserTabCloseCallback(this);
		tabbedPane.putClientProperty("substancelaf.tabbedpanecloseCallback",
		closeCallback);

		JScrollPane p = new JScrollPane(allList);
		p.setBorder(BorderFactory.createEmptyBorder());
		tabbedPane.addTab("ExifTool", p);
		// A null map from the prefs means there are no saved user tabs, so none are built.
		LinkedHashMap<String, ArrayList<String>> tabs = AppPrefs.getInstance().getCombinedUserTags();
		if (tabs != null) {
			combinedUserTags = tabs;
		}
		else {
			combinedUserTags = new LinkedHashMap<String, ArrayList<String>>();
		}
		this.userLists = new ArrayList<JList>();
		if (tabs != null) {
			// Key order adds the tabs in the map's order, which keeps userLists index i aligned
			// with tab i+1.
			for (String tabName : combinedUserTags.keySet()) {
				JList userList = new JList();
				userLists.add(userList);
				addUserList(userList, tabName);
			}
		}

		this.add(tabbedPane, BorderLayout.CENTER);
		PaneMouseListener paneMouseListener = new PaneMouseListener(this);
		allList.addMouseListener(paneMouseListener);

		// The saved index is used only if it is below the tab count, so two user tabs allow 0 to
		// 2.
		int selectedTab = AppPrefs.getInstance().getSelectedExifTab();
		if (selectedTab < combinedUserTags.size()+1) {
			tabbedPane.setSelectedIndex(selectedTab);
		}
	}

	private void addUserList(JList userList, String tabName) {
		// All lists share one renderer.
		userList.setCellRenderer(renderer);
		userList.setModel(new FastListModel());

		JScrollPane sp = new JScrollPane(userList);
		sp.setBorder(BorderFactory.createEmptyBorder());
		// Only these scroll panes get the closable mark, so the ExifTool tab shows no close
		// button.
		sp.putClientProperty("substancelaf.tabbedpanehasclosebuttons", Boolean
		.TRUE);
		this.tabbedPane.addTab(tabName, sp);

		// The listener keeps the title, and the user tab actions use it to find their map entry.
		userList.addMouseListener(new ListMouseListener(this, userList, tabName));
	}

	/**
	 * Returns null when the dialog is cancelled or when the user declines, or closes without
	 * answering, the question whether to overwrite an existing file.
	 */
	public final File chooseSaveFile() {
		File file;

		if (AppPrefs.getInstance().isUseNativeChooser() && BelvaBex.nativeDialogAvailable()) {
			FileDialog dialog = new FileDialog(BelvaBex.mainFrame, "Binary File");
			dialog.setMultipleMode(false);
			dialog.setMode(FileDialog.SAVE);
			dialog.setVisible(true);
			File[] itemsArray = dialog.getFiles();
			// The native dialog returns no files when it is cancelled.
			if (itemsArray.length == 0) {
				return null;
			}
			file = itemsArray[0];
		}
		else {
			// The wait cursor covers building and showing the chooser, and it is reset before the
			// cancel check can return.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(false);
			chooser.setApproveButtonText("Save");
			chooser.setDialogTitle("Binary File");
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			boolean cancelled = chooser.showSaveDialog(BelvaBex.mainFrame)
			== JFileChooser.CANCEL_OPTION;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if (cancelled) {
				return null;
			}
			file = chooser.getSelectedFile();
		}
		if (file.exists()) {
			String message = java.text.MessageFormat.format("The file \"{0}\" already exists!\n"
			+ "Do you want to replace it?", new Object[] { file.getName() });
			// Any answer but Yes, closing the dialog included, discards the chosen file.
			if (JOptionPane.showConfirmDialog(BelvaBex.mainFrame, message, "Binary File",
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane
			.YES_OPTION) {
				file = null;
			}
		}
		return file;
	}

	public final void setCombinedUserTags(LinkedHashMap<String, ArrayList<String>> combinedUserTags) {
		if (combinedUserTags != null) {
			this.combinedUserTags = combinedUserTags;
		}
		else {
			this.combinedUserTags = new LinkedHashMap<String, ArrayList<String>>();
		}
		// Removes the old user tabs by deleting tab 1 once per old list, leaving tab 0; this
		// depends on userLists matching the current user tab count.
		for (int i = 0; i < this.userLists.size(); i++) {
			this.tabbedPane.removeTabAt(1);
		}
		userLists = new ArrayList<JList>();
		// The rebuilt lists start empty until updateUserLists runs again, through showTags or
		// refreshUserLists.
		for (String tabName : this.combinedUserTags.keySet()) {
			JList userList = new JList();
			this.userLists.add(userList);
			this.addUserList(userList, tabName);
		}
	}

	public final int getSelectedTabIndex() {
		return this.tabbedPane.getSelectedIndex();
	}

	public final LinkedHashMap<String, ArrayList<String>> getCombinedUserTags() {
		return this.combinedUserTags;
	}

	public final String getTagValue(String tagName) {
		String tag = null;

		// Takes the text after ": " in the first main list line named tagName, so "ISO" with "ISO:
		// 200" gives "200"; it returns null when no line matches.
		for (int i = 0; i < this.allList.getModel().getSize(); i++) {
			String item = (String)this.allList.getModel().getElementAt(i);
			if (item.startsWith(tagName+":")) {
				tag = item.substring(item.indexOf(":") + 2);
				break;
			}
		}
		return tag;
	}

	/**
	 * Replaces bare names in tags, in place, with the full main list line for that name, so
	 * ["ISO"] becomes ["ISO: 200"]. Names without a line stay as they were, and the same list is
	 * returned.
	 */
	public final ArrayList<String> qualifyTags(ArrayList<String> tags) {
		for (int i = 0; i < this.allList.getModel().getSize(); i++) {
			String item = (String)this.allList.getModel().getElementAt(i);
			if (item.indexOf(':') != -1) {
				String tag = item.substring(0, item.indexOf(':'));
				if (tags.contains(tag)) {
					tags.set(tags.indexOf(tag), item);
				}
			}
		}
		return tags;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(300, 200);
	}

	/**
	 * Fills each user list with the lines whose name plus colon is in its tab's set, sorted. Lines
	 * without a colon, such as the section header, never match.
	 */
	private void updateUserLists(List<String> tags) {
		for (int i = 0; i < this.userLists.size(); i++) {
			// The selection is cleared because the items are about to be replaced.
			this.userLists.get(i).clearSelection();
			ArrayList<String> userTags = new ArrayList<String>();
			for (String tag : tags) {

				int index = tag.indexOf(':');
				if (index != -1) {
					// The colon is kept so the name matches the stored form, so "ISO: 200" looks
					// up "ISO:".
					String tagName = tag.substring(0, index + 1);
					if (combinedUserTags.get(this.tabbedPane.getTitleAt(i + 1))
					.contains(tagName)) {
						userTags.add(tag);
					}
				}
			}
			Collections.sort(userTags);
			// An empty tab shows nothing rather than a header on its own.
			if (userTags.size() > 0) {
				userTags.add(0, "-User");
			}
			FastListModel model = (FastListModel) this.userLists.get(i).getModel();
			model.setItems(userTags);
		}
	}

	/**
	 * Appends a "---- BelvaBex ----" section of computed tags, sorted, to tags in place; an empty
	 * list is returned unchanged.
	 */
	public static List<String> appendComputedTags(List<String> tags) {
		// tags must allow add and remove, since the section is written into it.
		if (!tags.isEmpty()) {
			tags.add("---- BelvaBex ----");
			String elapsedTime = null;
			// Compute elapsed time.
			for (String tag : tags) {
				// Only the first DateTimeOriginal line counts; a value that does not parse leaves
				// elapsedTime null, and then no ElapsedTime line is added.
				if (tag.startsWith("DateTimeOriginal:")) {
					tag = tag.substring(tag.indexOf(':') + 2);
					try {
						elapsedTime = PhotoUtils.describeElapsed(dateFormat.parse(tag), null);
					}
					catch (ParseException e) {
						//ignore.
					}
					break;
				}
			}

			// Compute custom tags.
			HashMap<String, ArrayList<CustomTagInfo>> customTags = AppPrefs.getInstance()
			.getCustomTagCache();
			ArrayList<String> userTags = new ArrayList<String>();
			if (customTags != null) {
				ArrayList<String> tagsCopy = new ArrayList<String>();

				for (String tagName : customTags.keySet()) {
					tagsCopy.add(tagName);
				}
				// The label of each group from countTags over the cache keys is looked up as a
				// custom tag name.
				List<NameCount> tagGroups = BelvaBex.countTags(tagsCopy, false);

				for (NameCount group : tagGroups) {
					String customTagName = group.label;
					// tagNames and tagValues are parallel lists that feed the filter expression
					// and the formula.
					ArrayList<String> tagNames = new ArrayList<String>();
					ArrayList<String> tagValues = new ArrayList<String>();
					ArrayList<CustomTagInfo> infos = customTags.get(customTagName);
					// Collects each distinct tag name that any filter of any rule refers to.
					for (CustomTagInfo info : infos) {
						if (info.filters != null) {
							for (ArrayList<Filter> filterList : info.filters) {
								for (Filter filter : filterList) {
									String[] tagsArray = filter.getTags();
									for (String tag : tagsArray) {
										if (!tagNames.contains(tag)) {
											tagNames.add(tag);
										}
									}
								}
							}
						}
					}
					// Values are taken from the image lines and from custom tags computed for
					// earlier groups; a name found in neither gets "-".
					for (String tagName : tagNames) {
						boolean exists = false;
						for (String extag : tags) {
							int index = extag.indexOf(':');
							if (index != -1) {
								String exitem = extag.substring(0, index);
								if (exitem.equals(tagName)) {
									tagValues.add(extag.substring(index+2));
									exists = true;
									break;
								}
							}
						}

						for (String usertag : userTags) {
							int index = usertag.indexOf(':');
							if (index != -1) {
								String exitem = usertag.substring(0, index);
								if (exitem.equals(tagName)) {
									tagValues.add(usertag.substring(index+2));
									exists = true;
									break;
								}
							}
						}
						if (!exists) {
							tagValues.add("-");
						}
					}

					// The first rule whose filters evaluate true sets the value; later rules are
					// skipped, and so are rules without filters, as in the tree build.
					for (CustomTagInfo info : infos) {
						if (info.filters == null) {
							continue;
						}
						// Test for formula.
						if (info.value.startsWith("=")) {
							// For a formula, the text after "=" is passed to invokeSafely together
							// with the collected names and values, but only once the rule's
							// filters evaluate true.
							if (evaluateBooleanExpression(BelvaBex.buildFilterExpression(info.filters, tagNames, tagValues))){
								// Process the formula now.
								Object customValue = BelvaBex.invokeSafely(tagNames.toArray(BelvaBex.EMPTY_ARRAY),
								tagValues.toArray(BelvaBex.EMPTY_ARRAY), info.value.substring(1));
								// A null result adds no line, yet the break below still ends the
								// search for this custom tag.
								if (customValue != null) {
									userTags.add(customTagName + ": " + customValue.toString());
								}
								break;
							}
						}
						else if (evaluateBooleanExpression(BelvaBex.buildFilterExpression(info.filters, tagNames, tagValues))) {
							// Filter is true, so set the custom value.
							userTags.add(customTagName + ": " + info.value);
							break;
						}
					}
				}
			}
			if (elapsedTime != null) {
				userTags.add("ElapsedTime: " + elapsedTime);
			}
			// When nothing was computed, the header is taken out again and tags is left as it was
			// given.
			if (userTags.size() == 0) {
				tags.remove("---- BelvaBex ----");
				return tags;
			}
			// The computed lines are sorted among themselves and placed after the header.
			Collections.sort(userTags);
			tags.addAll(userTags);
			return tags;
		}
		return tags;
	}

	/**
	 * && binds tighter than ||; any other token ranks -1.
	 */
	private static int operatorPrecedence(String operator) {
		if (operator.equals("&&")) {
			return 2;
		}
		else if (operator.equals("||"))
			return 1;
		else {
			return -1;
		}
	}

	/**
	 * Evaluates "true" and "false" tokens joined by && and || with operand and operator stacks,
	 * handling && first. For true || false && false, && is stacked above || and the final loop
	 * computes false && false = false, then true || false = true.
	 */
	public static boolean evaluateBooleanExpression(ArrayList<String> tokens) {
		if (tokens.size() == 1) {
			// Boolean.parseBoolean gives true only for "true", ignoring case.
			return Boolean.parseBoolean(tokens.get(0));
		}

		Stack<String> operands = new Stack<String>();
		Stack<String> operators = new Stack<String>();


		for (String token : tokens) {
			if (token.equals("true") || token.equals("false")) {
				operands.push(token);
			} else {
				// Operators of equal or higher precedence on the stack are reduced first, which
				// makes both operators left-associative.
				while (!operators.isEmpty() && operatorPrecedence(operators.peek()) >= operatorPrecedence(token)) {
					String operator = operators.pop();
					String operand2 = operands.pop();
					String operand1 = operands.pop();
					// Any operator other than && or || produces "false".
					String result = "false";


					if (operator.equals("&&")) {
						result = String.valueOf(Boolean.parseBoolean(operand1) && Boolean.parseBoolean(operand2));
					} else if (operator.equals("||")) {
						result = String.valueOf(Boolean.parseBoolean(operand1) || Boolean.parseBoolean(operand2));
					}
					operands.push(result);
				}
				operators.push(token);
			}
		}

		while (!operators.isEmpty()) {
			String operator = operators.pop();
			String operand2 = operands.pop();
			String operand1 = operands.pop();
			String result = "false";

			if (operator.equals("&&")) {
				result = String.valueOf(Boolean.parseBoolean(operand1) && Boolean.parseBoolean(operand2));
			}
			else if (operator.equals("||")) {
				result = String.valueOf(Boolean.parseBoolean(operand1) || Boolean.parseBoolean(operand2));
			}

			operands.push(result);

		}
		// With an empty token list the operand stack is empty here, and Stack.pop throws
		// EmptyStackException.
		return Boolean.parseBoolean(operands.pop());
	}

	public final void showTags(List<String> tags, ImageRecord loadedRecord) {
		this.lastLoadedRecord = loadedRecord;
		// Computed tags are appended before the main list and allData are set, so the user tabs
		// can also show computed lines.
		tags = ExifPane.appendComputedTags(tags);
		this.allList.clearSelection();
		FastListModel model = (FastListModel) this.allList.getModel();
		model.setItems(tags);
		this.allData = tags;
		updateUserLists(tags);
	}

	/**
	 * Creates the single pane lazily; synchronized, so concurrent first calls build only one.
	 */
	public static synchronized ExifPane getInstance() {
		if (instance == null) {
			instance = new ExifPane();
		}
		return instance;
	}

	public final ImageRecord getLoadedRecord() {
		return loadedRecord;
	}

	public final void setLoadedRecord(ImageRecord loadedRecord) {
		this.loadedRecord = loadedRecord;
	}

	static void exportTagData(ExifPane pane, File file, String tagName) {
		// A null file means the save dialog was cancelled.
		if (file != null) {
			// Starts an ExportTagDataTask for the named tag, passing this pane and the main frame.
			new ExportTagDataTask(pane, new JFrame[] { BelvaBex.mainFrame }, tagName, file).start();
		}
	}

	// Tag names of the selected items, with or without the trailing colon.
	static ArrayList<String> selectedTagNames(JList list, boolean includeColon) {
		Object[] selectedValues = list.getSelectedValues();
		ArrayList<String> tags = new ArrayList<String>();
		for (int i = 0; i < selectedValues.length; i++) {
			String tag = (String)selectedValues[i];
			int index = tag.indexOf(':');
			if (index != -1) {
				if (includeColon) {
					tags.add(tag.substring(0, index + 1));
				}
				else {
					tags.add(tag.substring(0, index));
				}
			}
		}
		return tags;
	}

	/**
	 * These are package entry points to the private updateUserLists and addUserList, called by the
	 * tab actions.
	 */
	static void refreshUserLists(ExifPane pane, List<String> tags) {
		pane.updateUserLists(tags);
	}

	static void addUserTab(ExifPane pane, JList userList, String tabName) {
		pane.addUserList(userList, tabName);
	}

	/**
	 * Starts a RemoveTagsTask for the given names, passing the main frame.
	 */
	static void removeTagsFromCatalog(ArrayList<String> tags) {
		new RemoveTagsTask(new JFrame[] { BelvaBex.mainFrame }, tags).start();
	}

}
