/*
 * Provides a Swing trace console. Callers log messages at six levels from fatal to debug_rt; each
 * message can get a localized tag and is appended to a JTextPane in the style for its level. A
 * header combo box sets the highest level still appended. appendLine forwards calls from other
 * threads to the event thread and filters them with hasToLog; _appendLine and append then write
 * the text and trim the oldest lines once more than MAX_LINE_NUMBER lines have been counted. A
 * clickable label clears the pane, and labels and prefixes come from resources keyed by the class
 * name.
 */
package com.zentevo.services.plc.plcprograms.ui.panel;

import com.zentevo.services.plc.plcprograms.images.ImagePool;
import com.zentevo.services.plc.plcprograms.ui.edit.SyntaxStyle;
import com.zentevo.services.plc.plcprograms.utils.PlcProgramsResources;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * A trace console. Renders status messages based upon syntax styling using a
 * JTextPane.
 */
public class PlcProgramConsole extends JPanel {

    /**
     * Foreground colours indexed by level constant; its six entries line up with LEVEL_FATAL to
     * LEVEL_DEBUG_RT and the styles array.
     */
    private static final Color[] LEVEL_COLOR;
    static {
        LEVEL_COLOR = new Color[] {Color.BLACK, Color.RED, Color.ORANGE, Color.BLUE, Color.BLACK, Color.CYAN};
    }

    /**
     * The fatal trace level.
     */
    public static final int LEVEL_FATAL = 0;
    /**
     * The error trace level.
     */
    public static final int LEVEL_ERROR = 1;
    /**
     * The warning trace level.
     */
    public static final int LEVEL_WARN = 2;
    /**
     * The information trace level.
     */
    public static final int LEVEL_INFO = 3;
    /**
     * The debug trace level.
     */
    public static final int LEVEL_DEBUG = 4;
    /**
     * The debug rt trace level.
     */
    public static final int LEVEL_DEBUG_RT = 5;

    /**
     * Highest level that gets appended, changed by the combo box; lines above it are dropped, not
     * merely hidden.
     */
    private int maxLevel = LEVEL_DEBUG_RT;
    /**
     * Lowest level offered in the combo box; it does not filter what is logged.
     */
    private int minLevelVisible = LEVEL_FATAL;
    private String logs = null;

    private JTextPane textPane = new JTextPane();
    /**
     * Filled in the constructor with one style per level, indexed by the level constant.
     */
    private SyntaxStyle[] styles = new SyntaxStyle[6];
    private boolean addPrefix = true;
    private JPanel header = new JPanel();

    private JComboBox jComboTraceLevel = new JComboBox();

    /**
     * Hover border for the label that acts as the clear button; the two below are the pressed
     * border and the 2-pixel padding shown otherwise.
     */
    Border jButtonClearMouseOnBorder = BorderFactory.createEtchedBorder();

    Border jButtonClearMouseClickBorder = BorderFactory.createLoweredBevelBorder();

    Border jButtonClearDefaultBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    JLabel jButtonClear = new JLabel(ImagePool.getImage("rubber.png"));

    JScrollPane scroll = new JScrollPane();


    /**
     * Lines counted since the last trim; _appendLine compares it with MAX_LINE_NUMBER.
     */
    private int lineNumber = 0;
    private Font defaultFont = new Font("Arial", Font.PLAIN, 10);
    /**
     * Once the count exceeds this, each append removes whole lines from about the first tenth of
     * the document.
     */
    private static final int MAX_LINE_NUMBER = 1000;


    /**
     * Default constructor, logging up to the info level.
     */
    public PlcProgramConsole() {
        // Appends INFO and below, and lists only INFO and the two debug levels in the combo box.
        this(LEVEL_INFO, LEVEL_INFO);
    }


    /**
     * Constructor allowing fine tuning of trace list.
     */
    public PlcProgramConsole(int minLevel, int maxLevel) {
        super();
        // Instanciate styles
        styles[LEVEL_FATAL] = new SyntaxStyle(LEVEL_COLOR[LEVEL_FATAL], null, false, false, false, "Arial", 10);
        styles[LEVEL_ERROR] = new SyntaxStyle(LEVEL_COLOR[LEVEL_ERROR], null, false, true, false, "Arial", 10);

        styles[LEVEL_WARN] = new SyntaxStyle(LEVEL_COLOR[LEVEL_WARN], null, false, true, false, "Arial", 10);

        styles[LEVEL_INFO] = new SyntaxStyle(LEVEL_COLOR[LEVEL_INFO], null, false, false, false, "Arial", 10);

        styles[LEVEL_DEBUG] = new SyntaxStyle(LEVEL_COLOR[LEVEL_DEBUG], null, false, true, false, "Arial", 10);

        styles[LEVEL_DEBUG_RT] = new SyntaxStyle(LEVEL_COLOR[LEVEL_DEBUG_RT], null, false, true, false, "Arial", 10);

        // Both must be set before _initTraceLevelList, which reads them to fill and select the
        // combo box.
        this.maxLevel = maxLevel;
        this.minLevelVisible = minLevel;

        _initTraceLevelList();

        scroll.getViewport().add(textPane);
        // Header
        header.setLayout(new GridBagLayout());
        int index = 0;
        // Columns are numbered by index in order: icon, level label, combo box, clear button. Only
        // the icon column has weight, so the other controls are pushed to the right.
        header.add(new JLabel(ImagePool.getImage("console.png")),
                new GridBagConstraints(index++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        // Level
        header.add(new JLabel(getBundle("max_level_label")), new GridBagConstraints(index++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        header.add(jComboTraceLevel, new GridBagConstraints(index++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        // Clear button
        jButtonClear.setBorder(jButtonClearDefaultBorder);
        header.add(jButtonClear, new GridBagConstraints(index++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        // The label acts as a button: a click clears the pane, and the border shows hover and
        // press states.
        jButtonClear.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent theEvent) {
                clear();
            }


            public void mousePressed(MouseEvent theEvent) {
                jButtonClear.setBorder(jButtonClearMouseClickBorder);
            }


            public void mouseReleased(MouseEvent theEvent) {
                // Release restores the default border even while the pointer is still over the
                // label.
                mouseExited(theEvent);
            }


            public void mouseEntered(MouseEvent theEvent) {
                jButtonClear.setBorder(jButtonClearMouseOnBorder);
            }


            public void mouseExited(MouseEvent theEvent) {
                jButtonClear.setBorder(jButtonClearDefaultBorder);
            }
        });
        // Layout
        setLayout(new GridBagLayout());
        // The header stretches horizontally only; the scroll pane takes all remaining space.
        add(header, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
                0), 0, 0));
        add(scroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }


    public boolean hasToLog(int level) {
        // Accepts any non-negative level up to maxLevel; e.g. with maxLevel INFO, WARN (2) passes
        // and DEBUG (4) is dropped.
        if (maxLevel >= level && level >= 0) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Lists levels from minLevelVisible upward and selects the entry of maxLevel. When maxLevel is
     * not listed, index, which counts only FATAL, ERROR and WARN entries, points at INFO when INFO
     * is listed, and otherwise at the first entry.
     */
    private void _initTraceLevelList() {
        int index = 0;
        if (minLevelVisible <= LEVEL_FATAL) {
            jComboTraceLevel.addItem(new TraceLevel(LEVEL_FATAL, getBundle("label_fatal")));
            index++;
        }
        if (minLevelVisible <= LEVEL_ERROR) {
            jComboTraceLevel.addItem(new TraceLevel(LEVEL_ERROR, getBundle("label_error")));
            index++;
        }
        if (minLevelVisible <= LEVEL_WARN) {
            jComboTraceLevel.addItem(new TraceLevel(LEVEL_WARN, getBundle("label_warn")));
            index++;
        }
        if (minLevelVisible <= LEVEL_INFO) {
            jComboTraceLevel.addItem(new TraceLevel(LEVEL_INFO, getBundle("label_info")));
        }
        if (minLevelVisible <= LEVEL_DEBUG) {
            jComboTraceLevel.addItem(new TraceLevel(LEVEL_DEBUG, getBundle("label_debug")));
        }
        if (minLevelVisible <= LEVEL_DEBUG_RT) {
            jComboTraceLevel.addItem(new TraceLevel(LEVEL_DEBUG_RT, getBundle("label_debug_rt")));
        }
        for (int i = 0; i < jComboTraceLevel.getItemCount(); i++) {
            if (((TraceLevel) jComboTraceLevel.getItemAt(i)).id == maxLevel) {
                index = i;
            }
        }
        jComboTraceLevel.setSelectedIndex(index);
        // Add a listener
        jComboTraceLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent theEvent) {
                Object obj = jComboTraceLevel.getSelectedItem();
                if (obj instanceof TraceLevel) {
                    maxLevel = ((TraceLevel)obj).id;
                }
            }
        });
    }


    /**
     * Each level method tags the message through prefixMsg, then hands it to appendLine, which may
     * defer it to the event thread.
     */
    public void debug_rt(String theMessage) {
        appendLine(LEVEL_DEBUG_RT, prefixMsg(LEVEL_DEBUG_RT, theMessage));
    }


    public void debug(String theMessage) {
        appendLine(LEVEL_DEBUG, prefixMsg(LEVEL_DEBUG, theMessage));
    }


    public void info(String theMessage) {
        appendLine(LEVEL_INFO, prefixMsg(LEVEL_INFO, theMessage));
    }


    public void warn(String theMessage) {
        appendLine(LEVEL_WARN, prefixMsg(LEVEL_WARN, theMessage));
    }


    public void error(String theMessage) {
        appendLine(LEVEL_ERROR, prefixMsg(LEVEL_ERROR, theMessage));
    }


    public void fatal(String theMessage) {
        appendLine(LEVEL_FATAL, prefixMsg(LEVEL_FATAL, theMessage));
    }


    /**
     * Takes any int: an unknown level gets the ' ??? : ' prefix, and hasToLog drops negative ones.
     */
    public void log(int theLevel, String theMessage) {
        appendLine(theLevel, prefixMsg(theLevel, theMessage));
    }


    private String prefixMsg(int theLevel, String theMessage) {
        // With addPrefix false the message passes through unchanged.
        if (addPrefix) { return getPrefixedMessage(theMessage, theLevel); }
        return theMessage;
    }


    /**
     * Adds the tag relevant to the trace level at the beginning of the
     * considered message.
     * 
     * @param theMessage
     *            the text message to tag.
     * @param theTraceLevel
     *            the trace level relative to the message.
     * @return The tagged messages with the message tag.
     */
    public static String getPrefixedMessage(String theMessage, int theTraceLevel) {
        // A known level gets its resource prefix plus a space before the message; an unknown level
        // gets a fixed marker instead. E.g. WARN with "x" gives the prefix_warn text, a space and
        // "x".
        String msg = null;
        switch (theTraceLevel) {
            case LEVEL_FATAL:
                msg = new StringBuffer(getBundle("prefix_fatal")).append(' ').append(theMessage).toString();
                break;
            case LEVEL_ERROR:
                msg = new StringBuffer(getBundle("prefix_error")).append(' ').append(theMessage).toString();
                break;
            case LEVEL_WARN:
                msg = new StringBuffer(getBundle("prefix_warn")).append(' ').append(theMessage).toString();
                break;
            case LEVEL_INFO:
                msg = new StringBuffer(getBundle("prefix_info")).append(' ').append(theMessage).toString();
                break;
            case LEVEL_DEBUG:
                msg = new StringBuffer(getBundle("prefix_debug")).append(' ').append(theMessage).toString();
                break;
            case LEVEL_DEBUG_RT:
                msg = new StringBuffer(getBundle("prefix_debug_rt")).append(' ').append(theMessage).toString();
                break;
            default:
                msg = new StringBuffer(" ??? : ").append(theMessage).toString();
                break;
        }
        return msg;
    }


    /**
     * Clear the all logs and reset the text pane.
     */
    public void clear() {
        // Only the document text is reset; lineNumber keeps its count.
        textPane.setText("");
    }


    /**
     * Returns the logs.
     * 
     * @return a String containing the logs.
     */
    public String getLogs() {
        // Once trimming has run, this holds only the most recent lines.
        return textPane.getText();
    }


    protected synchronized void appendLine(final int theLevel, final String theString) {
        // Lines come from the communication threads too: the document is changed on the event thread.
        if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
            // invokeLater runs posted calls in order, so lines from one thread keep their
            // sequence.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    appendLine(theLevel, theString);
                }
            });
            return;
        }
        // Filtering runs on the event thread, so a level chosen in the meantime also applies to
        // lines already queued.
        if (hasToLog(theLevel)) {
            _appendLine(styles[theLevel], theString);
        }
    }


    /**
     * Scrolls the JScrollPane of this console to the last line.
     */
    public void scrollToLastLine() {
        if (scroll != null) {
            JScrollBar vertical = scroll.getVerticalScrollBar();
            // Setting the maximum value moves the view to the bottom of the text.
            if (vertical != null) vertical.setValue(vertical.getMaximum());
        }
    }


    protected void _appendLine(SyntaxStyle theStyle, String theString) {
        Color bg = theStyle.getBackground();
        // A style without a background uses the pane's background.
        if (bg == null) {
            bg = textPane.getBackground();
        }
        append(theStyle.getForeground(), bg, theStyle.isUnderline(), theStyle.getFont(), theString);
        // The newline is written black in the default font so line breaks do not carry the message
        // styling.
        append(Color.black, textPane.getBackground(), false, defaultFont, "\n");
        // The trim takes the first tenth of the text and cuts through its last newline, so only
        // whole lines go. E.g. in a 50,000-character document it examines 5,000 characters; if the
        // last newline there is at 4,987, characters 0 to 4,987 are removed. When that tenth has
        // no newline after position 0, nothing is removed.
        if (lineNumber > MAX_LINE_NUMBER) {
            try {
                int len = textPane.getDocument().getLength();
                String text = textPane.getDocument().getText(0, len / 10);
                int index = text.lastIndexOf('\n');
                index++;
                if (index > 1) {
                    textPane.getDocument().remove(0, index);
                }
                // Recount the remaining lines
                lineNumber = 0;
                // The search starts at pos+1 and the final failed search also counts, so
                // lineNumber ends as the number of newlines after position 0 plus one.
                int pos = 0;
                len = textPane.getDocument().getLength();
                text = textPane.getDocument().getText(0, len);
                while (pos != -1) {
                    pos = text.indexOf('\n', pos + 1);
                    lineNumber++;
                }
            }
            catch (BadLocationException ex) {
                // On a location error the trace is printed and the document stays as it is at that
                // point.
                ex.printStackTrace();
            }
        }
        else {
            lineNumber++;
        }
    }


    protected void append(Color theColor, Color theBackground, boolean underline, Font font, String text) {
        if (theBackground == null) {
            // Falls back to the panel's background.
            theBackground = this.getBackground();
        }
        // Each attribute is merged separately (replace false) into the input attributes at the
        // caret, which replaceSelection then applies to the inserted text.
        StyleContext sc = StyleContext.getDefaultStyleContext();
        AttributeSet fgaset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, theColor);
        AttributeSet bgaset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Background, theBackground);
        // Bold, italic and family come from the Font; its size is not applied.
        AttributeSet boaset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Bold, new Boolean(font.isBold()));
        AttributeSet itaset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Italic, new Boolean(font.isItalic()));
        AttributeSet unaset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Underline, underline);
        AttributeSet faaset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.FontFamily, font.getFamily());
        int len = textPane.getDocument().getLength();
        // Moving the caret to the end first makes replaceSelection append, instead of inserting at
        // the user's caret or replacing a selection.
        textPane.setCaretPosition(len);
        textPane.setCharacterAttributes(fgaset, false);
        textPane.setCharacterAttributes(boaset, false);
        textPane.setCharacterAttributes(bgaset, false);
        textPane.setCharacterAttributes(itaset, false);
        textPane.setCharacterAttributes(unaset, false);
        textPane.setCharacterAttributes(faaset, false);
        textPane.replaceSelection(text);
    }


    /**
     * The Class TraceLevel. Handles the trace levels displayed in the list of the
     * jComboTraceLevel.
     * 
     * @see javax.swing.JComboBox
     */
    class TraceLevel {

        /** The id. */
        public int id = -1;

        /** The label. */
        public String label = null;


        /**
         * Instantiates a new trace level.
         * 
         * @param theId
         *            the id
         * @param theLabel
         *            the label
         */
        public TraceLevel(int theId, String theLabel) {
            id = theId;
            label = theLabel;
        }


        /*
         * @see java.lang.Object#toString()
         */
        public String toString() {
            // The combo box shows this label for each entry.
            return this.label;
        }
    }


    /**
     * Cached Class for resource lookups, filled by getBundle on first use.
     */
    static Class consoleClass = null;


    /**
     * Builds the key as the fully qualified class name, a dot and theKey; e.g. max_level_label
     * becomes com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramConsole.max_level_label.
     */
    private static String getBundle(String theKey) {
        Class c = consoleClass;
        if (c == null) {
            try {
                c = Class.forName("com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramConsole");
            }
            catch (ClassNotFoundException e) {
                // A missing class is rethrown as an Error, so callers need no checked exception
                // handling.
                throw new NoClassDefFoundError(e.getMessage());
            }
            consoleClass = c;
        }
        return PlcProgramsResources.getString(new StringBuffer(c.getName()).append('.').append(theKey).toString());
    }

}
