/*
 * Builds a JavaScript editor panel for a dialog. The panel holds a syntax-highlighting text area
 * with code folding in a scroll pane, an error strip on the trailing edge, a toolbar of find,
 * replace and go-to-line actions, and a status label at the bottom. The find and replace dialogs
 * share one search context, so options like match case carry over between them. Both dialogs
 * report back through searchEvent, which runs the search on the text area and writes the outcome
 * to the status bar. The toolbar binds each action's accelerator in the focused window's input
 * map, so the shortcuts work wherever focus is in the dialog.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.fife.rsta.ui.GoToDialog;
import org.fife.rsta.ui.SizeGripIcon;
import org.fife.rsta.ui.search.FindDialog;
import org.fife.rsta.ui.search.ReplaceDialog;
import org.fife.rsta.ui.search.SearchEvent;
import org.fife.rsta.ui.search.SearchListener;
import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;
import org.fife.ui.rtextarea.SearchResult;

/**
 * A panel that contains a text area for editing JavaScript source and an error
 * strip.
 */
public class JSPanel extends JPanel implements SearchListener {

    RSyntaxTextArea textArea;

    FindDialog findDialog;
    ReplaceDialog replaceDialog;
    private StatusBar statusBar;

    /**
     * Owner dialog, passed to the find, replace and go-to-line dialogs so that they open over it.
     */
    Dialog dialog;

    public JSPanel(Dialog dialog) {
        this.dialog = dialog;

        // Create and initialize the search dialogs
        findDialog = new FindDialog(dialog, this);
        replaceDialog = new ReplaceDialog(dialog, this);

        // This ties the properties of the two dialogs together (match case,
        // regex, etc.).
        SearchContext context = findDialog.getSearchContext();
        replaceDialog.setSearchContext(context);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Minimum and preferred size are both 900 by 600, so the layout is asked not to shrink the
        // panel below its starting size.
        setMinimumSize(new Dimension(900, 600));
        setPreferredSize(new Dimension(900, 600));
        setLayout(new BorderLayout());

        // Create a toolbar with searching actions.
        ShortcutJToolBar toolBar = new ShortcutJToolBar();
        toolBar.setFloatable(false);
        Action a = new ShowFindDialogAction();
        // These names are action-map keys, and the input map points each accelerator keystroke at
        // its key.
        toolBar.addShortcut(a, "findaction");
        a = new ShowReplaceDialogAction();
        toolBar.addShortcut(a, "replaceaction");
        a = new GoToLineAction();
        toolBar.addShortcut(a, "gotoaction");

        add(toolBar, BorderLayout.NORTH);

        textArea = new RSyntaxTextArea(20, 60);
        textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JAVASCRIPT);
        textArea.setCodeFoldingEnabled(true);

        RTextScrollPane sp = new RTextScrollPane(textArea);
        // With no constraint, BorderLayout puts the scroll pane in CENTER, so it takes whatever
        // space the toolbar, error strip and status bar leave.
        add(sp);
        add(new ErrorStrip(textArea), BorderLayout.LINE_END);

        statusBar = new StatusBar();
        add(statusBar, BorderLayout.SOUTH);

        Color bg = UIManager.getColor("TextArea.background").brighter().brighter().brighter();
        textArea.setBackground(bg);
    }


    public final String getText() {
        return textArea.getText();
    }


    public final void setText(String text) {
        textArea.setText(text);
        // Moves the caret to the start so that newly loaded text is shown from its first line.
        textArea.setCaretPosition(0);
    }


    public String getSelectedText() {
        return textArea.getSelectedText();
    }


    /**
     * Handles requests from the find and replace dialogs. Each type runs the matching SearchEngine
     * call on the text area, and a miss from find or replace gives look-and-feel error feedback.
     * The result then picks the status text. A hit reports the marked count. MARK_ALL with no hit
     * reports marks only if there are any, and otherwise clears the label. Any other miss reads
     * "Text not found".
     */
    public void searchEvent(SearchEvent e) {

        SearchEvent.Type type = e.getType();
        SearchContext context = e.getSearchContext();
        SearchResult result;

        switch (type) {
            // The default covers MARK_ALL and any type not listed, so result is always assigned
            // before it is read below.
            default: // MARK_ALL
                result = SearchEngine.markAll(textArea, context);
                break;
            case FIND:
                result = SearchEngine.find(textArea, context);
                if (!result.wasFound()) {
                    UIManager.getLookAndFeel().provideErrorFeedback(textArea);
                }
                break;
            case REPLACE:
                result = SearchEngine.replace(textArea, context);
                if (!result.wasFound()) {
                    UIManager.getLookAndFeel().provideErrorFeedback(textArea);
                }
                break;
            case REPLACE_ALL:
                result = SearchEngine.replaceAll(textArea, context);
                // Replace all reports its count in a message dialog before the status text is set.
                JOptionPane.showMessageDialog(null,
                        result.getCount() + " occurrences replaced.");
                break;
        }

        String text;
        // For example, a FIND that hits with five occurrences marked shows "Text found;
        // occurrences marked: 5".
        if (result.wasFound()) {
            text = "Text found; occurrences marked: " + result.getMarkedCount();
        } else if (type == SearchEvent.Type.MARK_ALL) {
            if (result.getMarkedCount() > 0) {
                text = "Occurrences marked: " + result.getMarkedCount();
            } else {
                text = "";
            }
        } else {
            text = "Text not found";
        }
        statusBar.setMessage(text);
    }

    private class ShortcutJToolBar extends JToolBar {

        /**
         * Adds the action as a toolbar button. When the action has an accelerator, its keystroke
         * is also bound under name in the WHEN_IN_FOCUSED_WINDOW input map. Actions without an
         * accelerator get only the button.
         */
        public final JButton addShortcut(Action action, String name) {
            JButton b = super.add(action);
            if (action.getValue(Action.ACCELERATOR_KEY) != null) {
                this.getActionMap().put(name, action);
                this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                        (KeyStroke) action.getValue(Action.ACCELERATOR_KEY),
                        name);
            }
            return b;
        }
    }

    private class ShowFindDialogAction extends AbstractAction {

        public ShowFindDialogAction() {
            super("Find...");
            getToolkit().getMenuShortcutKeyMask();
            // Ctrl+F opens find; ShortcutJToolBar.addShortcut binds this keystroke.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Hides the replace dialog first, so only one search dialog is open at a time.
            if (replaceDialog.isVisible()) {
                replaceDialog.setVisible(false);
            }
            findDialog.setVisible(true);
        }
    }

    private class ShowReplaceDialogAction extends AbstractAction {

        public ShowReplaceDialogAction() {
            super("Replace...");
            getToolkit().getMenuShortcutKeyMask();
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                    KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            if (findDialog.isVisible()) {
                findDialog.setVisible(false);
            }
            replaceDialog.setVisible(true);
        }
    }

    /**
     * Action for bringing up the "go to line" dialog box.
     */
    private class GoToLineAction extends AbstractAction {

        public GoToLineAction() {
            super("Go To Line...");
            getToolkit().getMenuShortcutKeyMask();
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (findDialog.isVisible()) {
                findDialog.setVisible(false);
            }
            if (replaceDialog.isVisible()) {
                replaceDialog.setVisible(false);
            }
            // A new go-to dialog is built on each use, owned by the panel's dialog. The local name
            // hides the outer dialog field, so the qualifier JSPanel.this is needed.
            GoToDialog dialog = new GoToDialog(JSPanel.this.dialog);
            // Limits input to existing lines, from 1 through the text area's line count.
            dialog.setMaxLineNumberAllowed(textArea.getLineCount());
            dialog.setVisible(true);
            int line = dialog.getLineNumber();
            if (line > 0) {
                try {
                    textArea.setCaretPosition(textArea.getLineStartOffset(line - 1));
                } catch (BadLocationException ble) {
                    // If the offset lookup fails, the code gives error feedback and prints the
                    // trace, and the caret stays where it was.
                    UIManager.getLookAndFeel().provideErrorFeedback(textArea);
                    ble.printStackTrace();
                }
            }
        }
    }

    /**
     * The status bar sitting at the bottom of the dialog.
     */
    private static class StatusBar extends JPanel {

        private JLabel label;

        public StatusBar() {
            label = new JLabel("Ready");
            setLayout(new BorderLayout());
            add(label, BorderLayout.LINE_START);
            add(new JLabel(new SizeGripIcon()), BorderLayout.LINE_END);
        }

        public final void setMessage(String message) {
            label.setText(message);
        }
    }
}
