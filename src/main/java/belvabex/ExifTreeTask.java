package belvabex;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jvnet.winp.WinProcess;

/**
 * Task,
 * -Runs exiftool on the source directories and reads its output
 * -Builds tree nodes from results and inserts into tree model
 * --Applies custom tag formulas as needed
 * --Applies filters as needed, removing non-matching records
 * --Uses string transformation on keywords as needed
 * -Inserts nodes on the Swing Event Dispatch Thread
 */
final class ExifTreeTask extends CancellableThread {

    /**
     * Written only on this worker thread and read in run's finally after runExifTool returns, so
     * it counts entries posted, not nodes already inserted.
     */
    private int processedCount = 0; //Record count. Incremented for each record handed off. Read after processing finishes to update status message.
    /**
     * Touched only from insertNode on the EDT. Each transformed keyword gets exactly one child
     * node per parent.
     */
    private HashMap<DefaultMutableTreeNode, HashMap<String, DefaultMutableTreeNode>> nodeCache = new HashMap<DefaultMutableTreeNode, HashMap<String, DefaultMutableTreeNode>>(); //Child nodes by keyword, for each parent node
    private Runnable doneCallback; //Notifies when processing finished or cancelled
    private String extraArgs; //Extra arguments passed by the caller

    ExifTreeTask(final Runnable doneCallback, final String extraArgs) {
        this.doneCallback = doneCallback;
        this.extraArgs = extraArgs;
    }

    /**
     * Worker body. It collects existing source directories and streams exiftool output into tree
     * entries. Status and the done callback follow whether it finished, failed or was stopped.
     */
    @Override
    public final void run() {

        //Update status bar from task
        StatusBar.getInstance().showStatus("Processing", 0, true);

        try {

            final ArrayList<File> sourceDirs = BelvaBex.getScanFolders();
            final ArrayList<String> dirs = new ArrayList<String>();

            for (File dir : sourceDirs) {
                // Missing paths and plain files are dropped. After cancellation no more
                // directories are added, so an empty list may reach runExifTool.
                if (dir.exists() && dir.isDirectory() && !isCancelled()) dirs.add(dir.getAbsolutePath());
            }
            //Start the tree process
            runExifTool(dirs.toArray(new String[0]));

        } catch (Throwable t) {

            //Display error message dialog on Swing Event Dispatch Thread
            t.printStackTrace();
            // getMessage can be null; an empty string keeps the dialog from showing null.
            final String msg = t.getMessage() != null ? t.getMessage() : "";
            EventQueue.invokeLater(new ErrorDialogTask(msg));

        } finally {
            /**
             * Display status on the status bar
             * If task stopped, display "Process Stopped" instead of processed count
             */
            if (isCancelled()) {
                //Display task stopped message on status bar
                StatusBar.getInstance().showStatus("Process Stopped", 0, false);
            } else {
                //Notify that processing is done and display records processed message on status bar
                EventQueue.invokeLater(new ProcessDoneNotifier());
                // The done event queued just above follows every earlier node insert in the EDT's
                // FIFO queue. This count is of entries posted, some possibly not yet inserted.
                StatusBar.getInstance().showStatus("Processed " + processedCount + " Files", 0, false);
            }
            // Runs on the worker thread in every outcome, before the caller's callback.
            BelvaBex.onProcessingFinished();
            // The callback runs on this worker thread, not the EDT. A GraalHost target gets it
            // under ScriptBridge.lock.
            if (doneCallback != null)
                if (BelvaBex.scriptHost instanceof GraalHost) { //Run callback under the script lock
                    synchronized (ScriptBridge.lock) {
                        doneCallback.run();
                    }
                } else doneCallback.run();
        }

    }

    /**
     * Start processing of command line with new process
     */
    private void runExifTool(final String... dirs) throws Exception {

        // Index 0 holds the command array and index 1 the custom tags exiftool prints. The line
        // parsing below depends on that list's size and order.
        final Object[] args = BelvaBex.buildExifArgs(dirs);
        //command line args
        final String[] command = (String[]) args[0];
        //custom tags
        final ArrayList<String> tagOutput = (ArrayList<String>) args[1];
        final Process p = Runtime.getRuntime().exec(command);

        // stderr is drained separately so a full error pipe cannot stall exiftool while stdout is
        // read here.
        PhotoUtils.drainErrorStream(p);

        BufferedReader in = null; //output from exiftool process
        try {

            in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String fileName; //name of file read from process output
            String exifPathRead; //path of file read from process output
            String lastExifPathRead = null; //last path read
            String exifOrient; //orientation value
            String fileType; //file type
            String previewImage; //preview image
            String jpegFromRaw; //full size jpg from raw
            String thumbnailImage; //thumbnail image
            String photoImage; //larger photo image

            // allTags is fixed tags followed by custom tags, and allValues is filled in the same
            // order. An index in one names the same tag in the other.
            final ArrayList<String> allTags = new ArrayList<String>();
            allTags.addAll(BelvaBex.selectedTags);
            allTags.addAll(tagOutput);

            //Group the tags for applying custom tags
            final ArrayList<NameCount> tagGroups = BelvaBex.countTags(allTags, false);

            // Each record is a fixed block of lines: file name, path, orientation, file type and
            // four image fields. Then comes one line per fixed tag and one per custom tag.
            // Example: 3 fixed and 2 custom tags make 13 lines per file. Reading one line too many
            // or too few shifts every later record.
            stream:
            while ((fileName = in.readLine()) != null) {
                //Read the data for one file
                exifPathRead = in.readLine();
                exifOrient = in.readLine();
                fileType = in.readLine();
                previewImage = in.readLine();
                jpegFromRaw = in.readLine();
                thumbnailImage = in.readLine();
                photoImage = in.readLine();

                //Read fixed tags from output
                final ArrayList<String> fixedValues = new ArrayList<String>();
                for (int i = 0; i < BelvaBex.selectedTags.size(); i++) {
                    fixedValues.add(in.readLine());
                }

                int allOccurrenceIndex;
                int occurrenceIndex;
                final ArrayList<String> allValues = new ArrayList<String>();
                allValues.addAll(fixedValues);

                //Read custom tags from exiftool output
                for (int i = 0; i < tagOutput.size(); i++) {
                    allValues.add(in.readLine());
                }

                //Compute custom tags
                allOccurrenceIndex = 0;
                occurrenceIndex = 0;
                // Only the first custom tag definition in a group whose filters match sets the
                // value. Definitions without filters never apply here.
                for (NameCount tag : tagGroups) {
                    ArrayList<CustomTagInfo> definitions = BelvaBex.customTags.get(tag.label);
                    for (CustomTagInfo customTagInfo : definitions) {
                        //Qualify this tag for processing, performing filtering; tags without filters are skipped
                        if (customTagInfo.filters == null) {
                            continue;
                        }
                        final ArrayList<String> filterValues = BelvaBex.buildFilterExpression(customTagInfo.filters, allTags, allValues);
                        //Skip this filter if no matches found
                        if (!ExifPane.evaluateBooleanExpression(filterValues)) {
                            continue;
                        }
                        // Formulas see allValues as already updated by earlier tag groups for this
                        // file, so group order can change results.
                        String customTagValue = null;
                        //Formula - Compute custom tag value - Otherwise, use tag value as is
                        if (customTagInfo.value.startsWith("="))
                            customTagValue = BelvaBex.invokeSafely(allTags.toArray(BelvaBex.EMPTY_ARRAY), allValues.toArray(BelvaBex.EMPTY_ARRAY), customTagInfo.value.substring(1)).toString();
                        else customTagValue = customTagInfo.value;

                        //Update values in fixed and all tag buffers with computed tag value
                        /**
                         * Ex. If 3 instances in tags list and 3rd instance computed, a simple search for indexOf text in list would succeed incorrectly on
                         * first instance and put computed tag value there. Thus, when there is multiple instance, scan for count and substitute right one.
                         */
                        if (BelvaBex.selectedTags.contains(tag.label)) {
                            // Example: selectedTags A, B, A. The first computed A writes slot 0 and
                            // moves occurrenceIndex to 1, so the next A group's search starts past
                            // it.
                            if (PhotoUtils.countOccurrences(BelvaBex.selectedTags, tag.label) > 1) {
                                occurrenceIndex = PhotoUtils.indexOfFrom(BelvaBex.selectedTags, tag.label, occurrenceIndex);
                                fixedValues.set(occurrenceIndex++, customTagValue);
                            } else { //only instance or no instances at all
                                // contains is true, so the tag occurs exactly once here.
                                fixedValues.set(BelvaBex.selectedTags.indexOf(tag.label), customTagValue);
                            }
                        }
                        if (PhotoUtils.countOccurrences(allTags, tag.label) > 1) {
                            allOccurrenceIndex = PhotoUtils.indexOfFrom(allTags, tag.label, allOccurrenceIndex);
                            allValues.set(allOccurrenceIndex++, customTagValue);
                        } else { //only instance or no instances at all
                            allValues.set(allTags.indexOf(tag.label), customTagValue);
                        }
                        break; //stop processing same custom tag if more than one filter set
                    }
                }

                //Cache last path read to check if file path has changed
                if (!exifPathRead.equals(lastExifPathRead)) {
                    lastExifPathRead = exifPathRead;
                }

                //Insert node into tree if all filters matched else skip
                if (BelvaBex.filterGroups != null || BelvaBex.extraFilters.size() > 0) {
                    // The clone is shallow. Appending groups leaves BelvaBex.filterGroups
                    // unchanged while sharing its inner lists.
                    final ArrayList<ArrayList<Filter>> filtergroups = BelvaBex.filterGroups != null ? (ArrayList<ArrayList<Filter>>) BelvaBex.filterGroups.clone() : new ArrayList<ArrayList<Filter>>();
                    //Add custom filter tags from formulas
                    if (BelvaBex.extraFilters.size() > 0) {
                        for (ArrayList<Filter> filtergroup : BelvaBex.extraFilters) filtergroups.add(filtergroup);
                    }
                    //Insert only if matches found
                    if (ExifPane.evaluateBooleanExpression(BelvaBex.buildFilterExpression(filtergroups, allTags, allValues))) {
                        // Only records that pass are counted and posted.
                        final ImageRecord entry = new ImageRecord(fileName, exifPathRead, exifOrient, fileType, previewImage, jpegFromRaw, thumbnailImage, fixedValues, photoImage);
                        processedCount++;
                        postResult(entry); //hand off directly
                    }
                } else { // No filters applied
                    final ImageRecord entry = new ImageRecord(fileName, exifPathRead, exifOrient, fileType, previewImage, jpegFromRaw, thumbnailImage, fixedValues, photoImage);
                    processedCount++;
                    postResult(entry); //hand off directly
                }
                //Stop when interrupted, ending the process manually
                if (isCancelled()) {
                    // For a Windows exe, winp kills the whole process tree, not just the top
                    // process.
                    if (BelvaBex.exifToolFile.getAbsolutePath().endsWith("exe")) {
                        new WinProcess(p).killRecursively();
                    } else p.destroy();
                    break stream;
                }
            }

        } finally {
            if (in != null) in.close();
        }

    }

    /**
     * Hand off work to Swing on the EDT
     * @param object the node to be inserted into tree
     */
    private void postResult(final Object object) {
        // Each entry is queued separately, so tree inserts happen on the EDT in output order.
        EventQueue.invokeLater(new NodeInsertTask(this, object));
    }

    /**
     * Must be run by the Swing Event Dispatch Thread.
     * Inserts into tree based on node path and adds node to the cache if not present.
     *
     * @param object image record
     */
    protected final void insertNode(final Object object) {
        // Inserts still queued when the task is stopped are ignored.
        if (!isCancelled()) {
            boolean expandRoot = false; //expand image tree if true ( expandRoot is true if new keyword inserted relative to root )
            final ImageTree tree = ImageTree.getInstance();
            final DefaultTreeModel treemod = ImageTree.getTreeModel();
            final DefaultMutableTreeNode root = (DefaultMutableTreeNode) treemod.getRoot();
            DefaultMutableTreeNode parent = root;
            DefaultMutableTreeNode node;
            final ImageRecord entry = (ImageRecord) object;
            final ArrayList<String> keywordList = entry.keywords;
            // The leaf keeps the entry but not its keyword list.
            entry.keywords = null;
            int levelCount = 0;
            for (String keyword : keywordList) {
                // selectedTagFormats is keyed by depth from 0, so the first keyword uses transform 0.
                if (BelvaBex.selectedTagFormats.get(levelCount) != null) { //apply transform if any
                    keyword = BelvaBex.formatDate(BelvaBex.selectedTagFormats.get(levelCount), keyword);
                }
                levelCount++;
                // Get cached node.
                if (nodeCache.get(parent) == null) {
                    // Keys are transformed keywords, so two raw keywords that transform alike
                    // share one node.
                    nodeCache.put(parent, new HashMap<String, DefaultMutableTreeNode>());
                }
                node = nodeCache.get(parent).get(keyword);
                if (node == null) { //Failed to return node result from cache
                    node = new DefaultMutableTreeNode(keyword);
                    nodeCache.get(parent).put(keyword, node); //add keyword to cache
                    final int childCount = parent.getChildCount();
                    // A new child goes before the first sibling that compareNumericAware ranks
                    // below it, otherwise at the end. Example: siblings c, a and a new b that
                    // ranks between them give c, b, a.
                    if (childCount != 0) {
                        DefaultMutableTreeNode child = null;
                        String keywordChild = null;
                        int strcomp = 0;
                        outer:
                        for (int i = 0; i < childCount; i++) {
                            child = (DefaultMutableTreeNode) treemod.getChild(parent, i);
                            keywordChild = (String) child.getUserObject();
                            strcomp = PhotoUtils.compareNumericAware(keyword, keywordChild); //use string comparision with numerical awareness
                            //Nodes must be sorted! Insert preceding node in a sorted list.
                            if (strcomp > 0) {
                                treemod.insertNodeInto(node, parent, i); //keyword >> keywordchild -- index i
                                ThumbnailPanel.getInstance().onNodeAdded(parent, node);
                                // Only a new child of the root triggers expanding row 0.
                                if (parent.equals(root)) expandRoot = true; //expand if parent of root
                                break outer;
                            }
                            if (i == childCount - 1) {
                                treemod.insertNodeInto(node, parent, i + 1); //keyword >> keywordchild -- index i + 1
                                ThumbnailPanel.getInstance().onNodeAdded(parent, node);
                                if (parent.equals(root)) expandRoot = true; //expand if parent of root
                            }
                        }
                    } else {
                        treemod.insertNodeInto(node, parent, 0); //add first child node
                        ThumbnailPanel.getInstance().onNodeAdded(parent, node);
                        if (parent.equals(root)) expandRoot = true; //expand if parent of root
                    }
                }
                parent = node; //descend
            }
            // Leaves are appended, not sorted, so files stay in exiftool output order under their
            // keyword node.
            node = new DefaultMutableTreeNode(entry); //create and add leaf
            treemod.insertNodeInto(node, parent, parent.getChildCount());
            ThumbnailPanel.getInstance().onNodeAdded(parent, node);
            if (parent.equals(root)) expandRoot = true; //expand if parent of root
            // Row 0 is the root row.
            if (expandRoot) tree.expandRow(0); //expand tree

        }
    }

}
