package belvabex;

import java.awt.EventQueue;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Task,
 * -Runs query for catalog database and returns matching results
 * --Applies custom tag formulas as needed
 * --Applies filters as needed, removing non-matching records
 * --Uses string transformation on keywords as needed
 * -Inserts nodes on the Swing Event Dispatch Thread
 */
final class CatalogTreeTask extends CancellableThread {

    /**
     * Written only on the worker thread, including in processRecord, and read in run's finally. It
     * counts posted entries.
     */
    private int processedCount = 0; //Record count. Incremented for each record handed off. Read after processing finishes to update status message.
    /**
     * Used only by insertNode on the EDT; one child per transformed value per parent.
     */
    private HashMap<DefaultMutableTreeNode, HashMap<String, DefaultMutableTreeNode>> nodeCache = new HashMap<DefaultMutableTreeNode, HashMap<String, DefaultMutableTreeNode>>(); //Child nodes by keyword, for each parent node
    private Runnable doneCallback; //Notifies when processing finished or cancelled


    CatalogTreeTask(final Runnable doneCallback) {
        this.doneCallback = doneCallback;
    }

    /**
     * Builds the tag list, queries the catalog, groups result rows by file and posts each passing
     * file. Status and callbacks follow in finally in every outcome.
     */
    @Override
    public final void run() {

        //Update status bar from task
        StatusBar.getInstance().showStatus("Running Query", 0, true);

        Statement statement = null;
        try {
            String lastExifPathRead = null; //last directory read

            //All custom tags to be displayed in tree in order
            final ArrayList<String> allTags = new ArrayList<String>();
            // allTags ends up as fixed tags followed by hidden tags. processRecord builds its
            // values in that same order, so indexes line up.
            allTags.addAll(BelvaBex.selectedTags);

            // The shallow clone keeps BelvaBex.filterGroups unchanged when custom filter groups
            // are appended. It stays null when neither exists, which later means no global
            // filtering.
            ArrayList<ArrayList<Filter>> allTagFilters = BelvaBex.filterGroups != null ? (ArrayList<ArrayList<Filter>>) BelvaBex.filterGroups.clone() : null;
            //Add custom filter tags from formulas
            if (BelvaBex.extraFilters.size() > 0) {
                if (allTagFilters == null) allTagFilters = new ArrayList<ArrayList<Filter>>();
                for (ArrayList<Filter> filtergroup : BelvaBex.extraFilters) {
                    allTagFilters.add(filtergroup);
                }
            }

            //Tags to be read back from database but not displayed
            boolean tagMatch;
            // Tags needed only to evaluate filters. Each is added once, and never one already in
            // selectedTags.
            final ArrayList<String> hiddenTags = new ArrayList<String>();

            //Scan all filters for tags not already displayed
            if (allTagFilters != null)
                for (ArrayList<Filter> filtergroup : allTagFilters) {
                    for (Filter filter : filtergroup) {
                        final String[] tags = filter.getTags();
                        for (String filtertag : tags) {
                            tagMatch = false;
                            //Locate and store values for the filter tag
                            if (hiddenTags.contains(filtertag)) tagMatch = true;
                            if (BelvaBex.selectedTags.contains(filtertag)) tagMatch = true;
                            //Add filter tag to query list
                            if (!tagMatch) {
                                //add filter tag that is not displayed
                                hiddenTags.add(filtertag);
                            }
                        }
                    }
                }

            // A custom tag's filter tags are fetched only if that tag is itself queried, fixed or
            // already hidden when its group is reached. So group order decides which get added.
            if (!BelvaBex.customTags.isEmpty()) {

                //Collect the filter tags of custom tags that are queried
                ArrayList<String> customtagnames = new ArrayList<String>();
                customtagnames.addAll(BelvaBex.customTags.keySet());
                ArrayList<NameCount> tagGroups = BelvaBex.countTags(customtagnames, true);
                String matchingTag = null;

                //Process custom tags and collect the filter tags not displayed
                for (NameCount tag : tagGroups) {
                    matchingTag = tag.label;
                    ArrayList<CustomTagInfo> definitions = BelvaBex.customTags.get(tag.label);
                    for (CustomTagInfo customTagInfo : definitions) {
                        //Process all filters for this tag
                        if (customTagInfo.filters != null) {
                            for (ArrayList<Filter> filtergroup : customTagInfo.filters) {
                                for (Filter filter : filtergroup) {
                                    final String[] tags = filter.getTags();
                                    for (String filtertag : tags) {
                                        tagMatch = false;
                                        //Locate and store values for the filter tag
                                        if (hiddenTags.contains(filtertag)) tagMatch = true;
                                        if (BelvaBex.selectedTags.contains(filtertag)) tagMatch = true;
                                        //Add filter tag to query list only when the custom tag itself is queried
                                        if (!tagMatch && (hiddenTags.contains(matchingTag) || BelvaBex.selectedTags.contains(matchingTag))) {
                                            //add filter tag that is not displayed
                                            hiddenTags.add(filtertag);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //Append hidden tags from filters and custom tags if any
            allTags.addAll(hiddenTags);

            //Process filetypes
            final StringBuilder filetypesql = new StringBuilder();
            // The filter is comma separated, and any "*" entry disables file type filtering.
            // Example: "jpg,cr2" gives " AND FILE.FILETYPE IN ('JPG','CR2') ".
            if (BelvaBex.scanExtensions.trim().length() > 0) {
                final String[] types = PhotoUtils.splitOn(BelvaBex.scanExtensions, ',');
                boolean star = false;
                for (String type : types) {
                    type = type.trim();
                    if (type.equals("*")) {
                        star = true;
                    }
                }
                // Every branch leaves surrounding spaces so the fragment joins the query text
                // before ORDER BY.
                if (star) filetypesql.append(' ');
                else { //extensions exist to match
                    filetypesql.append(" AND FILE.FILETYPE IN (");
                    for (int i = 0; i < types.length; i++) {
                        filetypesql.append('\'');
                        // Values are uppercased, and single quotes are doubled to stay inside the
                        // SQL literal.
                        filetypesql.append(types[i].trim().toUpperCase().replace("'", "''"));
                        filetypesql.append('\'');
                        if (i < types.length - 1) filetypesql.append(',');
                    }
                    filetypesql.append(") ");
                }
            } else filetypesql.append(' '); //query all file types

            Connection con;
            // With no connection nothing is queried, and the finally block still reports 0 files.
            if ((con = BelvaBex.getConnection()) != null) {

                //Create statement
                statement = con.createStatement();

                //Get all filter tags in search order
                int count = 1;
                final StringBuilder tagWhere = new StringBuilder();
                // A copy, because the value indexes in processRecord need every tag of allTags.
                final ArrayList<String> keyTagsExcld = (ArrayList<String>) allTags.clone();
                for (String filtertag : BelvaBex.defaultTags) {
                    // remove drops only the first occurrence of each excluded tag.
                    keyTagsExcld.remove(filtertag);
                }
                // Example: Make and It's become 'Make', 'It''s'.
                for (String keyTag : keyTagsExcld) {
                    tagWhere.append("'");
                    tagWhere.append(keyTag.replace("'", "''"));
                    tagWhere.append("'");
                    if (count < keyTagsExcld.size()) tagWhere.append(", ");
                    count++;
                }


                // The leading comma is added only when there is a list, so the IN list after
                // 'Picture' stays valid.
                if (tagWhere.length() > 0) tagWhere.insert(0, ", ");

                // One row per file and tag. Ordering by DATETIME, then FILE_ID, keeps each file's
                // rows together, which the grouping loop relies on.
                final ResultSet result = statement.executeQuery("SELECT FILE."
                        + "FILE_ID, DIRECTORY, FILENAME, TAG_NAME, VALUE FROM DATA, FILE, TAG WHERE DATA"
                        + ".TAG_ID IN (SELECT TAG.TAG_ID FROM TAG WHERE TAG_NAME IN"
                        + " ('FileName', 'Directory', 'Orientation', 'FileType', 'PreviewImage', 'JpgFromRaw', 'ThumbnailImage', 'Picture'" +
                        tagWhere + ")) "
                        + "AND FILE.FILE_ID = DATA.FILE_ID AND TAG.TAG_ID = DATA.TAG_ID" + filetypesql.toString() + "ORDER BY FILE.DATETIME, FILE.FILE_ID");

                StatusBar.getInstance().showStatus("Processing", 0, true);

                //Tag groups for applying custom tags
                final ArrayList<NameCount> tagGroups = BelvaBex.countTags(allTags, false);

                //Values fetched from query
                String lastFileName = null; //last processed data file name
                String directory = null; //last processed data directory
                chunk:
                {
                    final HashMap<String, String> tagData = new HashMap<String, String>();
                    // -1 marks that no row has been read yet.
                    int filenum = -1;
                    while (result.next()) {

                        final int fileId = result.getInt("FILE_ID");

                        //Process records once iteration passes over file data, iterating through multiple tag data for one file
                        if (filenum == -1) {
                            filenum = fileId;
                        }
                        // When the file ID changes, the previous file is flushed first.
                        // lastFileName and directory still hold that file's values because they
                        // are set only after this block.
                        if (fileId != filenum) {
                            filenum = fileId;

                            //Process tags and insert node into tree
                            lastExifPathRead = processRecord(tagData, directory, lastExifPathRead, allTagFilters, allTags, lastFileName, tagGroups, hiddenTags);

                            //Clear tag hash for next record
                            tagData.clear();
                        }

                        // Store tag data for matching file
                        lastFileName = result.getString("FILENAME");
                        directory = result.getString("DIRECTORY");
                        // If a file has several rows for one tag name, the last one wins.
                        tagData.put(result.getString("TAG_NAME"), result.getString("VALUE"));
                        //Stop when interrupted
                        if (isCancelled()) break chunk;
                    }

                    //Process final record
                    if (directory != null) {
                        processRecord(tagData, directory, lastExifPathRead, allTagFilters, allTags, lastFileName, tagGroups, hiddenTags);
                    }
                } // end chunk scope

            }
        } catch (Throwable t) {

            //Display error message dialog on Swing Event Dispatch Thread
            EventQueue.invokeLater(new CatalogErrorTask(this, t));

        } finally {
            // Closing the statement also closes its result set; the shared connection stays open.
            if (statement != null) try { statement.close(); } catch (SQLException e) { }
            /**
             * Display status on the status bar
             * If task stopped, display "Process Stopped" instead of processed count
             */
            if (isCancelled()) {
                //Display task stopped message on status bar
                StatusBar.getInstance().showStatus("Process Stopped", 0, false);
            } else {
                //Notify that processing is done and display records processed message on status bar
                EventQueue.invokeLater(new CatalogDoneNotifier());
                StatusBar.getInstance().showStatus("Processed " + processedCount + " Files", 0, false);
            }
            // Runs before the callback, and resumeBackgroundScan runs after it, in every outcome.
            BelvaBex.onProcessingFinished();
            if (doneCallback != null)
                if (BelvaBex.scriptHost instanceof GraalHost) { //Run callback under the script lock
                    synchronized (ScriptBridge.lock) {
                        doneCallback.run();
                    }
                } else doneCallback.run();
            BelvaBex.resumeBackgroundScan();
        }
    }

    /**
     * Builds an entry from the tag values of one file, applies custom tags and filters
     * and hands matching entries to the tree
     *
     * @param tagData      tag values from current record
     * @param directory    data directory from current record for which node is created
     * @param lastDir      last directory
     * @param filtergroups filters to search on value, or null
     * @param keyList      all queried tags
     * @param fileName     file name of current record
     * @param tagGroups    tag groups for formula
     * @param hiddenTags   queried tags that are not displayed
     * @return the last directory
     */
    private String processRecord(final HashMap<String, String> tagData,
                                 final String directory,
                                 String lastDir,
                                 final ArrayList<ArrayList<Filter>> filtergroups,
                                 final ArrayList<String> keyList,
                                 final String fileName,
                                 final ArrayList<NameCount> tagGroups,
                                 final ArrayList<String> hiddenTags) {

        String exifOrient;
        String fileType; //file type
        String previewImage; //preview image
        String jpegFromRaw; //full size jpg from raw
        String thumbnailImage; //thumbnail image
        String photoImage; //larger photo image

        // Reset per file. Across tag groups they advance, so repeated tag names fill successive
        // slots.
        int allOccurrenceIndex = 0;
        int occurrenceIndex = 0;

        // Missing tags default to "-", except FileType, which stays null when absent.
        exifOrient = tagData.get("Orientation");
        if (exifOrient == null) exifOrient = "-";
        fileType = tagData.get("FileType");
        previewImage = tagData.get("PreviewImage");
        jpegFromRaw = tagData.get("JpgFromRaw");
        thumbnailImage = tagData.get("ThumbnailImage");
        photoImage = tagData.get("Picture");

        //Read fixed tags from output
        String fixedValue;
        final ArrayList<String> fixedValues = new ArrayList<String>();
        for (int i = 0; i < BelvaBex.selectedTags.size(); i++) {
            fixedValue = tagData.get(BelvaBex.selectedTags.get(i));
            if (fixedValue == null) fixedValue = "-";
            fixedValues.add(fixedValue);
        }

        //Load hidden tag values in order to evaluate filter matches
        String val;
        // Parallel to hiddenTags, with "-" for tags the file lacks.
        final ArrayList<String> filterValues = new ArrayList<String>();
        for (int i = 0; i < hiddenTags.size(); i++) {
            val = tagData.get(hiddenTags.get(i));
            if (val == null) val = "-";
            filterValues.add(val);
        }

        // Fixed values then hidden values, matching keyList's order of fixed then hidden tags.
        final ArrayList<String> allValues = new ArrayList<String>();
        allValues.addAll(fixedValues);
        allValues.addAll(filterValues);

        //Build custom tag fields -- swap fixed and data values with tag formula values
        for (NameCount tag : tagGroups) {
            //apply formulas to tag if filter matches; tags without filters are skipped
            ArrayList<CustomTagInfo> definitions = BelvaBex.customTags.get(tag.label);
            // Only the first definition whose filters match sets the value; definitions without
            // filters never apply.
            for (CustomTagInfo customTagInfo : definitions) {
                if (customTagInfo.filters == null) {
                    continue;
                }
                final ArrayList<String> filterMatchValues = BelvaBex.buildFilterExpression(customTagInfo.filters, keyList, allValues);
                //Skip formula if no filter match
                if (!ExifPane.evaluateBooleanExpression(filterMatchValues)) {
                    continue;
                }

                //Compute custom tag value or otherwise use tag value as is
                String customTagValue = null;
                // A leading = marks a formula, evaluated against values already updated by earlier
                // groups.
                if (customTagInfo.value.startsWith("=")) {
                    customTagValue = BelvaBex.invokeSafely(keyList.toArray(BelvaBex.EMPTY_ARRAY), allValues.toArray(BelvaBex.EMPTY_ARRAY),
                            customTagInfo.value.substring(1
                            )).toString();
                } else {
                    customTagValue = customTagInfo.value;
                }

                //Update values in fixed and all tag buffers with computed tag value
                /**
                 * Requires ability to put value into multiple instances of the same list -- cannot use indexof.
                 * All values match at first instance. When 3rd instance computed, a simple search for indexOf
                 * text in list would succeed on first instance and put computed tag vaule there.
                 * Thus, when there is multiple instance, scan for count and substitute right one.
                 */
                if (BelvaBex.selectedTags.contains(tag.label)) {
                    // Example: selectedTags A, B, A. The first computed A writes slot 0 and moves
                    // occurrenceIndex to 1, so the next A group searches past it.
                    if (PhotoUtils.countOccurrences(BelvaBex.selectedTags, tag.label) > 1) {
                        occurrenceIndex = PhotoUtils.indexOfFrom(BelvaBex.selectedTags, tag.label, occurrenceIndex);
                        fixedValues.set(occurrenceIndex++, customTagValue);
                    } else { //only instance or no instances at all
                        fixedValues.set(BelvaBex.selectedTags.indexOf(tag.label), customTagValue);
                    }
                }
                if (PhotoUtils.countOccurrences(keyList, tag.label) > 1) {
                    allOccurrenceIndex = PhotoUtils.indexOfFrom(keyList, tag.label, allOccurrenceIndex);
                    allValues.set(allOccurrenceIndex++, customTagValue);
                } else { //only instance or no instances at all
                    allValues.set(keyList.indexOf(tag.label), customTagValue);
                }
                //stop processing value if matching tag filter
                break;
            }
        }

        //Cache last path read to check if file path has changed
        if (!directory.equals(lastDir)) {
            lastDir = directory;
        }

        //Insert node into tree if all filters matched else skip
        if (filtergroups != null) {
            //Skip if no matches found
            if (ExifPane.evaluateBooleanExpression(BelvaBex.buildFilterExpression(filtergroups, keyList, allValues)) == false) {
                return lastDir; //resume at next record
            } else {
                // Missing image fields become "-" only here, when building the entry.
                final ImageRecord entry = new ImageRecord(fileName, directory, exifOrient, fileType,
                        previewImage == null ? "-" : previewImage,
                        jpegFromRaw == null ? "-" : jpegFromRaw,
                        thumbnailImage == null ? "-" : thumbnailImage,
                        fixedValues,
                        photoImage == null ? "-" : photoImage);
                processedCount++;
                postResult(entry); //hand off directly
            }
        } else { // No filters applied
            final ImageRecord entry = new ImageRecord(fileName, directory, exifOrient, fileType,
                    previewImage == null ? "-" : previewImage,
                    jpegFromRaw == null ? "-" : jpegFromRaw,
                    thumbnailImage == null ? "-" : thumbnailImage,
                    fixedValues,
                    photoImage == null ? "-" : photoImage);
            processedCount++;
            postResult(entry); //hand off directly
        }
        return lastDir;
    }

    //Hand off work to Swing on the EDT
    private void postResult(final ImageRecord entry) {
        // Queued per entry so inserts run on the EDT in query order.
        EventQueue.invokeLater(new CatalogNodeInsertTask(this, entry));
    }

    /**
     * Runs on the EDT through CatalogErrorTask. Two known SQL messages, matched by text, get a
     * specific dialog and no stack trace.
     */
    protected static void showError(Throwable t) {
        final String msg = t.getMessage() != null ? t.getMessage() : "";
        //Show message dialog for SQL exceptions
        if (t instanceof SQLException) {
            if (msg.indexOf("not found") != -1) {
                JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Catalog empty. Please import files into the catalog.");
                return;
            }
            if (msg.indexOf("Unsupported database file") != -1) {
                JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Catalog created with older version of Belvabex. Please rebuild the image catalog.",
                        "Catalog Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        t.printStackTrace();
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Error building tree. See console for more details (CTRL+SHIFT+C).\n" + msg);
    }

    /**
     * Must be run by the Swing Event Dispatch Thread.
     * Inserts into tree based on node path and adds node to the cache if not present.
     *
     * @param entry image record
     */
    protected final void insertNode(final ImageRecord entry) {
        // No cancellation check here, so entries queued before a stop are still inserted.
        boolean expandRoot = false; //expand image tree if true ( expandRoot is true if new keyword inserted relative to root )
        final ImageTree tree = ImageTree.getInstance();
        final DefaultTreeModel treemod = ImageTree.getTreeModel();
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) treemod.getRoot();
        DefaultMutableTreeNode parent = root;
        DefaultMutableTreeNode node;

        // The leaf keeps the entry but not its keyword list.
        final ArrayList<String> keywordList = entry.keywords;
        entry.keywords = null;
        int levelCount = 0;

        for (String currValue : keywordList) {
            // selectedTagFormats is keyed by depth from 0.
            if (BelvaBex.selectedTagFormats.get(levelCount) != null) { //apply transform if any
                currValue = BelvaBex.formatDate(BelvaBex.selectedTagFormats.get(levelCount), currValue);
            }
            levelCount++;

            // Get cached node; store if not in cache
            if (nodeCache.get(parent) == null) {
                nodeCache.put(parent, new HashMap<String, DefaultMutableTreeNode>());
            }
            node = nodeCache.get(parent).get(currValue);
            if (node == null) {
                node = new DefaultMutableTreeNode(currValue);
                nodeCache.get(parent).put(currValue, node); //add value

                final int childCount = parent.getChildCount();
                // A new child goes before the first sibling that compareNumericAware ranks below
                // it, otherwise at the end.
                if (childCount != 0) {
                    DefaultMutableTreeNode child = null;
                    String keywordChild = null;
                    int strcomp = 0;
                    outer:
                    for (int i = 0; i < childCount; i++) {

                        child = (DefaultMutableTreeNode) treemod.getChild(parent, i);
                        keywordChild = (String) child.getUserObject();
                        //Use string comparision with numerical awareness
                        strcomp = PhotoUtils.compareNumericAware(currValue, keywordChild);
                        //Must be sorted! Insert preceding node in a sorted list.
                        if (strcomp > 0) {
                            //Keyword >> keywordchild -- index i
                            treemod.insertNodeInto(node, parent, i);
                            ThumbnailPanel.getInstance().onNodeAdded(parent, node);
                            // Only a new child of the root triggers expanding row 0.
                            if (parent.equals(root)) expandRoot = true; //expand if parent of root
                            break outer;
                        }
                        if (i == childCount - 1) {
                            //Keyword >> keywordchild -- index i + 1
                            treemod.insertNodeInto(node, parent, i + 1);
                            ThumbnailPanel.getInstance().onNodeAdded(parent, node);
                            if (parent.equals(root)) expandRoot = true; //expand if parent of root
                        }
                    }
                } else {
                    //Add first child node
                    treemod.insertNodeInto(node, parent, 0);
                    ThumbnailPanel.getInstance().onNodeAdded(parent, node);
                    if (parent.equals(root)) expandRoot = true; //expand if parent of root
                }
            }
            //descend
            parent = node;
        }

        //Create and add leaf
        node = new DefaultMutableTreeNode(entry);
        // Leaves are appended unsorted, keeping query order under their node.
        treemod.insertNodeInto(node, parent, parent.getChildCount());
        ThumbnailPanel.getInstance().onNodeAdded(parent, node);
        if (parent.equals(root)) expandRoot = true; //expand if parent of root
        if (expandRoot) tree.expandRow(0); //expand tree

    }

}
