/*
 * Views and edits a binary file in a Swing window as a table of 16 hex bytes per row, with a row
 * address column and a text column. Each button handler checks the selection or asks for a number,
 * then calls fillAreas, insertBytes or deleteBytes, which build a fresh cell array and hand it to
 * the model through setNewData, or dumpAreas, which writes the cells out. Between load and save
 * the bytes exist only as cell strings, so fileLength has to equal the number of filled byte
 * cells. The modified flag, shared by the handlers and the inner model, decides whether New, Open
 * and Exit first offer to save.
 */
import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class HexViewer extends JFrame
{
    /**
     * Holds every byte as a two-digit hex string; no separate byte array is kept once a file is
     * loaded or created.
     */
    private HexTableModel tableModel = new HexTableModel();
    /**
     * Directory plus file name of the last file opened or saved; while it is null the status bar
     * shows the open prompt when nothing is selected. New leaves it as it was.
     */
    private String currentFile;
    /**
     * Name shown in the title by updateCaption; set to "Unsaved File" by New.
     */
    private String fileName;
    /**
     * Number of bytes held; insertBytes, deleteBytes, dumpAreas and the Delete range check size
     * their arrays and loops from it, so it has to match the filled byte cells.
     */
    private int fileLength = 0;
    /**
     * Byte index chosen with Set Offset; the status bar reports each selected byte's index minus
     * this value. Opening or creating a file leaves it as it was.
     */
    private int offset = 0;
    /**
     * Set by any cell edit, insert, delete or New; only a dumpAreas or fillAreas that runs to its
     * end clears it, which is why the save prompts read it again after saving.
     */
    private boolean modified = false;

    private JPanel jPanel1;
    private JButton newButton;
    private JScrollPane jScrollPane1;
    private JButton exitButton;
    private JTable jTable1;
    private JButton offsetButton;
    private JLabel statusLabel;
    private JButton delButton;
    private JButton openButton;
    private JButton saveButton;
    private JTextField cellEdit;
    private JButton insButton;

    /** Creates new form HexViewer */
    public HexViewer()
    {
        // The title is replaced by updateCaption once a file is opened or created.
        super("Hex Viewer");
        initComponents ();
    }

    /**
     * Builds the table, the button bar and the status bar and wires each listener to its handler.
     * The model has to be set on the table before the column loop, because the table creates its
     * 18 columns from the model's getColumnCount and getColumn would throw on an index the table
     * does not have.
     */
    private void initComponents ()//GEN-BEGIN:initComponents
    {
        cellEdit = new JTextField ();
        jScrollPane1 = new JScrollPane ();
        jTable1 = new JTable ();
        jPanel1 = new JPanel ();
        newButton = new JButton ();
        openButton = new JButton ();
        saveButton = new JButton ();
        offsetButton = new JButton ();
        insButton = new JButton ();
        delButton = new JButton ();
        exitButton = new JButton ();
        statusLabel = new JLabel ();

        cellEdit.setColumns (2);
        cellEdit.setText ("jTextField1");
        cellEdit.setToolTipText ("Enter only hexadecimal digits.");
        // exitForm alone decides on closing: Swing must not hide the frame when it returns on
        // Cancel.
        setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
        // Routes the window's close button through the same save prompt as Exit.
        this.addWindowListener (new WindowAdapter()
        {
            public void windowClosing (WindowEvent evt)
            {
                exitForm (evt);
            }
        }
                               );

        
        jScrollPane1.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jTable1.setFont (new Font ("Monospaced", Font. PLAIN, 12));
        jTable1.setModel (tableModel);
        // With row selection also left on, allowing column selection makes a click select a single
        // cell, which every handler reads back through getSelectedRow and getSelectedColumn.
        jTable1.setColumnSelectionAllowed (true);
        jTable1.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
      
        
        // Moving within one row changes only the column selection, and moving within one column
        // only the row selection, so both selection models report to the same handler to keep the
        // status bar current.
        ListSelectionModel rowSM = jTable1.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener()
                                       {
                                           public void valueChanged(ListSelectionEvent e)
                                           {
                                               jTable1SelectionChanged(e);
                                           }
                                       }
                                      );
        
        ListSelectionModel colSM = jTable1.getColumnModel().getSelectionModel();
        colSM.addListSelectionListener(new ListSelectionListener()
                                       {
                                           public void valueChanged(ListSelectionEvent e)
                                           {
                                               jTable1SelectionChanged(e);
                                           }
                                       }
                                      );
        
        TableColumn column = null;
        // Widths: 100 for the address column 0, 200 for the text column 17, 50 for each byte
        // column.
        for (int i = 0; i < 18; i++)
        {
            column = jTable1.getColumnModel().getColumn(i);
            
            switch (i)
            {
            case 0:
                column.setPreferredWidth(100);
                break;
            case 17:
                column.setPreferredWidth(200);
                break;
            default:
                column.setPreferredWidth(50);
            }
        }
        
        // One HexField instance, built with 2, is shared by a DefaultCellEditor on each byte
        // column 1 to 16; columns 0 and 17 keep the default editor, but isCellEditable refuses
        // them.
        HexField hexEditField = new HexField(2);
        for(int i = 1; i < jTable1.getColumnCount()-1; i++)
        {
            jTable1.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(hexEditField));
        }
        jScrollPane1.setViewportView (jTable1);
        
        getContentPane ().add (jScrollPane1, BorderLayout. CENTER);
        
        // One row of seven cells, one per button.
        jPanel1.setLayout (new GridLayout (1, 7));
        
        newButton.setMnemonic ('N');
        newButton.setText ("New...");
        newButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                newButtonActionPerformed (evt);
            }
        }
                                    );
        
        jPanel1.add (newButton);
        
        openButton.setMnemonic ('O');
        openButton.setText ("Open...");
        openButton.setToolTipText ("Opens a file of your choice.");
        openButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                openButtonActionPerformed (evt);
            }
        }
                                     );
        
        jPanel1.add (openButton);
        
        saveButton.setMnemonic ('S');
        saveButton.setText ("Save As...");
        saveButton.setToolTipText ("Saves the current file with a given name.");
        // Save, Set Offset, Insert and Delete stay disabled until fillAreas or New has filled the
        // table; both of those enable all four.
        saveButton.setEnabled (false);
        saveButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                saveButtonActionPerformed (evt);
            }
        }
                                     );
        
        jPanel1.add (saveButton);
        
        offsetButton.setMnemonic ('e');
        offsetButton.setText ("Set Offset");
        offsetButton.setToolTipText ("Set this byte as the reference point for calculating offsets.");
        offsetButton.setEnabled (false);
        offsetButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                offsetButtonActionPerformed (evt);
            }
        }
                                       );
        
        
        jPanel1.add (offsetButton);
        
        insButton.setMnemonic ('I');
        insButton.setText ("Insert...");
        insButton.setToolTipText ("Insert bytes into the file.");
        insButton.setEnabled (false);
        insButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                insButtonActionPerformed (evt);
            }
        }
                                    );
        
        
        jPanel1.add (insButton);
        
        delButton.setMnemonic ('D');
        delButton.setText ("Delete...");
        delButton.setToolTipText ("Delete bytes from the file.");
        delButton.setEnabled (false);
        delButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                delButtonActionPerformed (evt);
            }
        }
                                    );
        
        
        jPanel1.add (delButton);
        
        exitButton.setMnemonic ('x');
        exitButton.setText ("Exit");
        exitButton.setToolTipText ("Exits HexViewer. Changes will not be saved.");
        exitButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                exitButtonActionPerformed (evt);
            }
        }
                                     );
        
        
        jPanel1.add (exitButton);
        
        getContentPane ().add (jPanel1, BorderLayout. NORTH);
        
        statusLabel.setFont (new Font ("Dialog", Font. PLAIN, 12));
        statusLabel.setText ("Click Open and select a file to view.");
        statusLabel.setBorder (new EtchedBorder ());
        // jTable1SelectionChanged rewrites this label on each selection change.
        getContentPane ().add (statusLabel, BorderLayout. SOUTH);
        
        // Sizes the frame from the preferred widths set above.
        pack ();
    }
//GEN-END:initComponents

    private void exitButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_exitButtonActionPerformed
    {
        // Asks only when there are unsaved changes; otherwise exits at once.
        if (modified)
        {
            // showConfirmDialog returns 0 for Yes, 1 for No, 2 for Cancel and -1 when the dialog
            // is closed; the last two reach default and return.
            switch (JOptionPane
                    .showConfirmDialog (
                        this,
                        "The file has been changed.\n\nDo you want to save the changes?",
                        "File Has Been Modified",
                        JOptionPane. YES_NO_CANCEL_OPTION,
                        JOptionPane. QUESTION_MESSAGE
                    ))
            {
            // Falls through into case 1 once the changes are saved. A cancelled or failed save
            // leaves modified set and returns without exiting.
            case 0:
                FileDialog myFileDialog = new FileDialog (this, "Save File As...",
                    FileDialog. SAVE);
                myFileDialog.show ();
                // getFile is null when the user cancels the save dialog, so modified stays set and
                // the check below returns.
                if (myFileDialog.getFile () != null)
                {
                    myFileDialog.setVisible (false);
                    dumpAreas (myFileDialog.getDirectory (), myFileDialog
                        .getFile ());
                }
                if (modified)
                    return;
            case 1:
                   break;
            default : return;
            }
        }
        System.exit (0);
    }//GEN-LAST:event_exitButtonActionPerformed

    private void delButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_delButtonActionPerformed
    {
        // A byte must be selected: a row, a column from 1 to 16 and a non-null cell, since cells
        // after the last byte of the file are null.
        if (jTable1.getSelectedRow () == -1 ||
                jTable1.getSelectedColumn () < 1 || jTable1.getSelectedColumn () > 16 ||
                tableModel.getValueAt(jTable1.getSelectedRow(), jTable1.getSelectedColumn()) == null)
        {
            JOptionPane.showMessageDialog (this, "Select a byte to delete from."
                , "Cannot Delete", JOptionPane. ERROR_MESSAGE);
            return;
        }
        String temp = JOptionPane
                      .showInputDialog (
                          this,
                          "Enter the number of bytes to delete:",
                          "Delete Bytes",
                          JOptionPane. QUESTION_MESSAGE
                      );
        // null means the input dialog was cancelled.
        if (temp == null)
            return;
        int numBytes = 0;
        try
        {
            // Non-numeric text and out-of-range counts share one error path through
            // NumberFormatException.
            numBytes = Integer.parseInt (temp);
            // The run may not pass the end of the file. Example: fileLength 40 and the cell in row
            // 2, column 3, which is index 16*2+3-1 = 34, allow at most 40-34 = 6 bytes.
            if (numBytes < 1 || numBytes > fileLength -
                    (16 * jTable1.getSelectedRow () + jTable1.getSelectedColumn () - 1))
                throw new NumberFormatException ();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog (this, "Invalid number entered.\n" +
                "Please enter a number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int answer = JOptionPane.showOptionDialog (this,
                "Are you sure you want to delete these bytes?",
                "Delete Bytes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                null, null, null);

        // Direction 1 is the only value deleteBytes acts on; deletion starts at the selected byte
        // and runs forward.
        if (answer == JOptionPane.YES_OPTION)
            deleteBytes (numBytes, 1, jTable1.getSelectedRow (),
                jTable1.getSelectedColumn ());
    }//GEN-LAST:event_delButtonActionPerformed

    private void insButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_insButtonActionPerformed
    {
        // Same selection check as Delete.
        if (jTable1.getSelectedRow () == -1 ||
                jTable1.getSelectedColumn () < 1 || jTable1.getSelectedColumn () > 16 ||
                tableModel.getValueAt(jTable1.getSelectedRow(), jTable1.getSelectedColumn()) == null)
        {
            JOptionPane.showMessageDialog (this, "Select a byte to insert at."
                , "Cannot Insert", JOptionPane. ERROR_MESSAGE);
            return;
        }
        String temp = JOptionPane
                      .showInputDialog (
                          this,
                          "Enter the number of bytes to insert:",
                          "Insert Bytes",
                          JOptionPane. QUESTION_MESSAGE
                      );
        if (temp == null)
            return;
        int numBytes = 0;
        try
        {
            numBytes = Integer.parseInt (temp);
            // No upper bound: any count of one or more grows the file by that many zero bytes.
            if (numBytes < 1)
                throw new NumberFormatException ();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog (this, "Invalid number entered.\n" +
                "Please enter a number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Object [] options =
        {
            "Before", "After", "Cancel"
        };
        // The option index is the direction: Before returns 0 and After returns 1, which
        // insertBytes adds to the selected index; Cancel returns 2, the same value as
        // CANCEL_OPTION.
        int direction = JOptionPane.showOptionDialog (this,
                "Insert bytes before or after current cell?",
                "Before or After", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options [2]);

        if (direction == JOptionPane.CANCEL_OPTION || direction == JOptionPane.CLOSED_OPTION)
            return;
        // Example: index 34 with After and 3 bytes puts zeros at 35, 36 and 37.
        insertBytes (numBytes, direction, jTable1.getSelectedRow (),
            jTable1.getSelectedColumn ());
    }//GEN-LAST:event_insButtonActionPerformed

    private void saveButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_saveButtonActionPerformed
    {
        FileDialog myFileDialog = new FileDialog (this, "Save File As...",
            FileDialog. SAVE);
        // Writes wherever the user picks; dumpAreas shows its own error dialog on failure.
        myFileDialog.show ();
        if (myFileDialog.getFile () != null)
        {
            myFileDialog.setVisible (false);
            dumpAreas (myFileDialog.getDirectory (), myFileDialog.getFile ());
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    private void openButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_openButtonActionPerformed
    {
        FileDialog myFileDialog = null;
        // Same save prompt as Exit; a save that clears modified, or No, goes on to the open
        // dialog.
        if (modified)
        {
            switch (JOptionPane
                    .showConfirmDialog (
                        this,
                        "The file has been changed.\n\nDo you want to save the changes?",
                        "File Has Been Modified",
                        JOptionPane. YES_NO_CANCEL_OPTION,
                        JOptionPane. QUESTION_MESSAGE
                    ))
            {
            // Falls through into case 1 once the changes are saved. A cancelled or failed save
            // leaves modified set and returns before the open dialog.
            case 0:
                myFileDialog = new FileDialog (this, "Save File As...",
                    FileDialog. SAVE);
                myFileDialog.show ();
                if (myFileDialog.getFile () != null)
                {
                    myFileDialog.setVisible (false);
                    dumpAreas (myFileDialog.getDirectory (), myFileDialog.getFile ());
                }
                if (modified)
                    return;
            case 1:
                   break;
            default : return;
            }
        }
        myFileDialog = new FileDialog (this, "Open File...", FileDialog. LOAD);
        myFileDialog.show ();
        // getFile is null on Cancel, leaving the current table as it was.
        if (myFileDialog.getFile () != null)
        {
            myFileDialog.setVisible (false);
            fillAreas (myFileDialog.getDirectory (), myFileDialog.getFile ());
        }
    }//GEN-LAST:event_openButtonActionPerformed

    private void newButtonActionPerformed (ActionEvent evt)//GEN-FIRST:event_newButtonActionPerformed
    {
        // Same save prompt as Exit; a save that clears modified, or No, goes on to the size
        // prompt.
        if (modified)
        {
            switch (JOptionPane
                    .showConfirmDialog (
                        this,
                        "The file has been changed.\n\nDo you want to save the changes?",
                        "File Has Been Modified",
                        JOptionPane. YES_NO_CANCEL_OPTION,
                        JOptionPane. QUESTION_MESSAGE
                    ))
            {
            // Falls through into case 1 once the changes are saved. A cancelled or failed save
            // leaves modified set and returns before the new file is made.
            case 0:
                FileDialog myFileDialog = new FileDialog (this, "Save File As...",
                    FileDialog. SAVE);
                myFileDialog.show ();
                if (myFileDialog.getFile () != null)
                {
                    myFileDialog.setVisible (false);
                    dumpAreas (myFileDialog.getDirectory (), myFileDialog
                        .getFile ());
                }
                if (modified)
                    return;
            case 1:
                   break;
            default : return;
            }
        }
        String temp = JOptionPane
                      .showInputDialog (
                          this,
                          "Enter the length of the new file (in bytes):",
                          "Create New File",
                          JOptionPane. QUESTION_MESSAGE
                      );
        // null means the input dialog was cancelled.
        if (temp == null)
            return;
        int numBytes = 0;
        try
        {
            numBytes = Integer.parseInt (temp);
            if (numBytes < 1)
                throw new NumberFormatException ();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog (this, "Invalid number entered.\n" +
                "Please enter a number.", "Invalid Number", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // One row per 16 bytes plus one, so when numBytes is a multiple of 16 the last row stays
        // all null. Example: 20 bytes give 2 rows, the second holding 4 bytes.
        Object [][] data = new Object [numBytes / 16 + 1][18];
        String hexString = "";
        for (int i = 0; i < numBytes; i++)
        {
            if (i % 16 == 0)
            {
                // The row address is i in hex with its last digit dropped, since the column header
                // supplies that digit: i = 0x120 gives "12", and i = 0 gives "0", whose cut is
                // empty and is set back to "0".
                hexString = Integer.toHexString (i)
                            .toUpperCase ();
                hexString = hexString.substring (0, hexString.length () - 1);
                if (hexString.equals ("")) hexString = "0";
                data [i / 16] [0] = hexString;
            }
            data [i / 16] [i % 16 + 1] = "00";
            // The text cell is written once per row, at its 16th byte or the file's last; zero
            // bytes all show as ".", so 20 bytes end with "....".
            if (i % 16 == 15 || i == numBytes - 1)
                data [i / 16] [17] = "................".substring (0, i % 16 + 1);
        }
        tableModel.setNewData(data);
        saveButton.setEnabled(true);
        insButton.setEnabled(true);
        delButton.setEnabled(true);
        offsetButton.setEnabled(true);
        // Set together with the new data so later saves, inserts and deletes read the right number
        // of cells.
        fileLength = numBytes;
        // Marked modified so that leaving prompts for a save; currentFile keeps any earlier path.
        modified = true;
        fileName = "Unsaved File";
        updateCaption();
    }//GEN-LAST:event_newButtonActionPerformed

    private void offsetButtonActionPerformed(ActionEvent evt)
    {
        // Same selection check as Delete and Insert.
        if (jTable1.getSelectedRow () == -1 ||
                jTable1.getSelectedColumn () < 1 || jTable1.getSelectedColumn () > 16 ||
                tableModel.getValueAt(jTable1.getSelectedRow(), jTable1.getSelectedColumn()) == null)
        {
            JOptionPane.showMessageDialog (this, "Select a byte to set offset from."
                , "Cannot Set Offset", JOptionPane. ERROR_MESSAGE);
            return;
        }
        // Byte index of the selection: row 3, column 5 gives 48+4 = 52 (0x34).
        offset = 16 * jTable1.getSelectedRow() + jTable1.getSelectedColumn() - 1;
    }

    /** Exit the Application */
    final void exitForm (WindowEvent evt)
    {
        // Same save prompt and answers as the Exit button; windowClosing calls this method.
        if (modified)
        {
            switch (JOptionPane
                    .showConfirmDialog (
                        this,
                        "The file has been changed.\n\nDo you want to save the changes?",
                        "File Has Been Modified",
                        JOptionPane. YES_NO_CANCEL_OPTION,
                        JOptionPane. QUESTION_MESSAGE
                    ))
            {
            // Falls through into case 1 once the changes are saved. A cancelled or failed save
            // leaves modified set and returns with the window open.
            case 0:
                FileDialog myFileDialog = new FileDialog (this, "Save File As...",
                    FileDialog. SAVE);
                myFileDialog.show ();
                if (myFileDialog.getFile () != null)
                {
                    myFileDialog.setVisible (false);
                    dumpAreas (myFileDialog.getDirectory (), myFileDialog
                        .getFile ());
                }
                if (modified)
                    return;
            case 1:
                   break;
            default : return;
            }
        }
        System.exit (0);
    }

    /**
     * Rewrites the status bar each time a selection change settles, whether it came from the row
     * or the column model.
     */
    private void jTable1SelectionChanged (ListSelectionEvent e)
    {
        // Ignore extra messages.
        if (e.getValueIsAdjusting ()) return;
        // The source is whichever model fired, so emptiness is judged on that model alone.
        ListSelectionModel lsm = (ListSelectionModel)e.getSource ();
        if (lsm.isSelectionEmpty ())
        {
            if (currentFile == null)
                statusLabel.setText ("Click Open... and select a file to view.");
            else
                statusLabel.setText (currentFile + " Length: 0x" + Integer
                    .toHexString (fileLength) + " (" + fileLength + ") bytes.");
        }
        else
        {
            try
            {
                int selectedRow = jTable1.getSelectedRow ();
                int selectedCol = jTable1.getSelectedColumn ();
                // Row text first: row 0x12 gives "Offset: 0x120 to 0x12F selected."; for a byte
                // column it is replaced below.
                statusLabel.setText ("Offset: 0x" + Integer.toHexString
                    (selectedRow) + "0 to 0x" + Integer.toHexString
                    (selectedRow) + "F selected.");
                // Example: offset 0x10 and row 2, column 4, which is index 35 (0x23), show 0x13
                // from 0x10, and a value "7F" shows as (127). A null cell makes toString throw
                // NullPointerException before setText runs, and text that is not hex throws
                // NumberFormatException; both are caught, so the row text stays.
                if (selectedCol > 0 && selectedCol < 17)
                    statusLabel.setText ("Offset (from 0x" + Integer.toHexString
                        (offset) + "): 0x" + Integer.toHexString
                        (selectedRow * 16 + (selectedCol - 1) -
                            offset) + " Value: 0x" + jTable1.getModel ()
                        .getValueAt (selectedRow, selectedCol) +
                        " (" + Integer.parseInt (
                            jTable1.getModel ()
                            .getValueAt (selectedRow, selectedCol).toString (), 16) +
                        ")");
            }
                catch (NumberFormatException nfe)
                {}
                catch (NullPointerException npe)
                {}
            }
        }

    private void updateCaption ()
    {
        // Appends " *" while modified, e.g. "Hex Viewer [data.bin *]".
        setTitle ("Hex Viewer [" + fileName + (modified ? " *" : "") + "]");
    }

    /**
     * Builds a new cell array fileLength+number bytes long, copying old cells and putting "00" in
     * number cells starting at the selected index plus direction (0 before, 1 after). j counts the
     * zeros written so far, so an old byte at index k lands at k before the gap and at k+number
     * after it; the source is read at i-j.
     */
    public void insertBytes (int number, int direction, int selRow, int selCol)
    {
        Object [][] newData = new Object [(fileLength + number) / 16 + 1][18];
        int j = 0;
        boolean inserting = false;
        String hexString = "";
        String charString = "";
        for (int i = 0; i < fileLength + number; i++)
        {
            if (i % 16 == 0)
            {
                // Row address built as in New.
                hexString = Integer.toHexString (i).toUpperCase ();
                hexString = hexString.substring (0, hexString.length () - 1);
                if (hexString.equals ("")) hexString = "0";
                newData [i / 16] [0] = hexString;
                charString = "";
            }
            // Example: fileLength 20, index 2 selected, After, number 2: positions 3 and 4 become
            // "00", and position 5 reads old index 3 once j is 2.
            if (i == selRow * 16 + selCol - 1 + direction)
                inserting = true;
            if (inserting)
            {
                hexString = "00";
                if (++j == number)
                    inserting = false;
            }
            else
                hexString = tableModel.getValueAt ((i - j) / 16, (i - j) % 16 + 1).toString ().toUpperCase ();
            newData [i / 16] [i % 16 + 1] = hexString;
            // A char is never negative, so only the test below 32 picks a dot; the cast
            // sign-extends, so bytes 0x80 to 0xFF are added as chars U+FF80 to U+FFFF.
            if ((char)tableModel.hexStringToByte (hexString) < 32 && (char)tableModel.hexStringToByte (hexString) > -1)
                charString += ".";
            else
                charString += (char)tableModel.hexStringToByte (hexString);
            // The text cell is stored at the 16th byte of a row or at the last byte of the new
            // file.
            if (i % 16 == 15 || i == fileLength + number - 1)
                newData [i / 16] [17] = charString;
        }
        fileLength += number;
        modified = true;
        tableModel.setNewData(newData);
        updateCaption ();
    }

    /**
     * Removes number bytes starting at the selected index; any direction but 1 returns before
     * changing anything. j counts the bytes skipped so far, so old byte i is written at new index
     * i-j, and row addresses and text follow the new positions.
     */
    public void deleteBytes (int number, int direction, int selRow, int selCol)
    {
        Object [][] newData = new Object [(fileLength - number) / 16 + 1][18];
        int j = 0;
        boolean deleting = false;
        String hexString = "";
        String charString = "";
        if (direction != 1) return;
        for (int i = 0; i < fileLength; i++)
        {
            // Example: fileLength 20, delete 3 from index 5: old 5, 6 and 7 are skipped, old 8
            // becomes new 5 and the new length is 17.
            if (i == selRow * 16 + selCol - 1)
                deleting = true;
            if (deleting)
            {
                if (++j == number)
                    deleting = false;
                continue;
            }
            // A new row starts when the new index, not the old one, reaches a multiple of 16.
            if ((i - j) % 16 == 0)
            {
                hexString = Integer.toHexString (i - j).toUpperCase ();
                hexString = hexString.substring (0, hexString.length () - 1);
                if (hexString.equals ("")) hexString = "0";
                newData [(i - j) / 16] [0] = hexString;
                charString = "";
            }
            // The source cell is read at the old index i.
            hexString = tableModel.getValueAt (i / 16, i % 16 + 1).toString ().toUpperCase ();
            newData [(i - j) / 16] [(i - j) % 16 + 1] = hexString;
            if ((char)tableModel.hexStringToByte (hexString) < 32 && (char)tableModel.hexStringToByte (hexString) > -1)
                charString += ".";
            else
                charString += (char)tableModel.hexStringToByte (hexString);
            // Text is stored at the 16th byte of a new row or at the last byte that remains.
            if ((i - j) % 16 == 15 || i - j == fileLength - number - 1)
                newData [(i - j) / 16] [17] = charString;
        }
        if (newData [newData.length - 1] [17] == null && !charString.equals (""))
            newData [newData.length - 1] [17] = charString;
        fileLength -= number;
        modified = true;
        tableModel.setNewData(newData);
        updateCaption ();
    }

    /**
     * Turns the byte cells back into bytes and writes them to directory + file, joined with no
     * separator added. An open or write failure shows a dialog and returns before modified is
     * cleared, which is how the save prompts tell that a save did not happen.
     */
    private void dumpAreas (String directory, String file)
    {
        // Null parts mean no file was picked.
        if (directory == null || file == null) return;
        byte [] contents = new byte [fileLength];
        int row = 0;
        int col = 0;
        // Walks cells left to right and top to bottom: col counts 0 to 15 over model columns 1 to
        // 16 and row advances on each wrap, so exactly fileLength cells are read.
        for (int i = 0; i < fileLength; i++)
        {
            if (col == 16)
            {
                row++;
                col = 0;
            }
            // E.g. "FF" becomes (byte) -1.
            contents [i] = tableModel.hexStringToByte (tableModel
                .getValueAt (row, col + 1).toString ());
            col++;
        }
        FileOutputStream outFile;
        try
        {
            outFile = new FileOutputStream (directory + file);
        }
        catch (FileNotFoundException fnfe)
        {
            JOptionPane.showMessageDialog (this, "Cannot open/create file:\n" +
                directory + file, "Cannot Save File", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try
        {
            // The finally block below closes the stream after either outcome.
            outFile.write (contents);
        }
        catch (IOException ioe)
        {
            JOptionPane.showMessageDialog (this, "Cannot write to file:\n" +
                directory + file, "Cannot Save File", JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally
        {
            try
            {
                outFile.close ();
            }
            catch (IOException closeException)
            {
                JOptionPane.showMessageDialog (this, "Cannot close file:\n" +
                    directory + file, "Cannot Save File", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Reached after the write; the saved path becomes the current file and the title drops its
        // mark.
        currentFile = directory + file;
        fileName = file;
        fileLength = contents.length;
        modified = false;
        updateCaption ();
    }

    /**
     * Reads a whole file into a fresh cell array and resets the bookkeeping fields. An open or
     * read failure shows a dialog and returns before any field or the table changes.
     */
    private void fillAreas (String directory, String file)
    {
        if (directory == null || file == null) return;
        FileInputStream inFile;
        try
        {
            inFile = new FileInputStream (directory + file);
        }
        catch (FileNotFoundException fnfe)
        {
            JOptionPane.showMessageDialog (this, "Cannot open file:\n" +
                directory + file, "Cannot Open File", JOptionPane.ERROR_MESSAGE);
            return;
        }
        byte [] contents;
        try
        {
            // Reads to the end of the file, however many reads that takes. The byte count shown
            // afterwards is this buffer's length.
            contents = inFile.readAllBytes ();
        }
        catch (IOException ioe)
        {
            JOptionPane.showMessageDialog (this, "Cannot read from file:\n" +
                directory + file, "Cannot Open File", JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally
        {
            try
            {
                inFile.close ();
            }
            catch (IOException closeException)
            {
                JOptionPane.showMessageDialog (this, "Cannot close file:\n" +
                    directory + file, "Cannot Open File", JOptionPane.ERROR_MESSAGE);
            }
        }
        currentFile = directory + file;
        fileName = file;
        fileLength = contents.length;
        modified = false;
        // Rows as in New: contents.length/16 + 1, so an empty file gives one all-null row and
        // fileLength 0.
        Object [][] data = new Object [contents.length / 16 + 1][18];
        String hexString = "";
        String charString = "";
        for (int i = 0; i < contents.length; i++)
        {
            if (i % 16 == 0)
            {
                hexString = Integer.toHexString (i).toUpperCase ();
                hexString = hexString.substring (0, hexString.length () - 1);
                if (hexString.equals ("")) hexString = "0";
                data [i / 16] [0] = hexString;
                charString = "";
            }
            // Integer.toHexString sign-extends a byte: 5 gives "5", padded to "05"; -1 gives
            // "FFFFFFFF", cut to its last two digits "FF".
            hexString = Integer.toHexString (contents [i]).toUpperCase ();
            if (hexString.length () == 1) hexString = "0" + hexString;
            else if (hexString.length () > 2)
                hexString = hexString.substring (hexString.length () - 2, hexString.length ());
            data [i / 16] [i % 16 + 1] = hexString;
            // Same dot rule as insertBytes; the cast maps 0x80 to 0xFF onto U+FF80 to U+FFFF.
            if ((char)contents [i] < 32 && (char)contents [i] > -1)
                charString += ".";
            else
                charString += (char)contents [i];
            if (i % 16 == 15 || i == contents.length - 1)
                data [i / 16] [17] = charString;
        }
        // The table is filled before the buttons that act on it are enabled.
        tableModel.setNewData(data);
        saveButton.setEnabled(true);
        insButton.setEnabled(true);
        delButton.setEnabled(true);
        offsetButton.setEnabled(true);
        updateCaption ();
    }

    /**
     * Holds the whole file as rows of 18 cells: the row address, 16 two-digit hex bytes and the
     * row's text. Cells past the end of the file hold null. It is an inner class so that a cell
     * edit can mark the file as modified.
     */
    class HexTableModel extends AbstractTableModel
    {
        /**
         * Starts with no rows, so the table shows only headers until a file is loaded or created.
         */
        private Object [][] data = new Object [0][18];

        public int getRowCount ()
        {
            return data.length;
        }

        public int getColumnCount ()
        {
            return 18;
        }

        /**
         * Byte columns are named by their hex digit, so a row label and a column name read
         * together as the byte's address.
         */
        public String getColumnName (int col)
        {
            if (col == 0) return "Offset";
            if (col == 17) return "Text";
            // Columns 1 to 16 become "0" to "F".
            return Integer.toHexString (col - 1).toUpperCase ();
        }

        public Object getValueAt (int row, int col)
        {
            // A click selects the column before the row, so the status bar first asks for row -1;
            // null there reads as no byte, like a cell past the end of the file.
            if (row < 0) return null;
            return data [row] [col];
        }

        /** Only byte cells that hold a value can be edited. */
        public boolean isCellEditable (int row, int col)
        {
            // The address column, the text column and null cells past the end of the file are
            // read-only.
            return col > 0 && col < 17 && data [row] [col] != null;
        }

        /**
         * Stores an edited byte as two upper-case hex digits, rebuilds the row's text and marks
         * the file as modified.
         */
        public void setValueAt (Object value, int row, int col)
        {
            // Pads short input: "a" becomes "0A".
            String hexString = value.toString ().toUpperCase ();
            while (hexString.length () < 2) hexString = "0" + hexString;
            data [row] [col] = hexString;
            // The same rule as fillAreas: a char below 32 shows as ".".
            String charString = "";
            // Rebuilds the row's text from its first cell up to the first null cell, so a short
            // last row gets a short text.
            for (int i = 1; i < 17 && data [row] [i] != null; i++)
            {
                char c = (char)hexStringToByte (data [row] [i].toString ());
                charString += c < 32 ? '.' : c;
            }
            data [row] [17] = charString;
            // modified and updateCaption belong to the enclosing frame.
            modified = true;
            updateCaption ();
            // Repaints the row so the rebuilt text cell shows.
            fireTableRowsUpdated (row, row);
        }

        /**
         * Replaces the whole data. A data change, not a structure change, keeps the column widths
         * and cell editors that initComponents set.
         */
        public void setNewData (Object [][] newData)
        {
            data = newData;
            // Tables listening to this model reload every cell.
            fireTableDataChanged ();
        }

        /** Returns the byte of a hex string, for example "FF" gives (byte) 0xFF. */
        public byte hexStringToByte (String hexString)
        {
            // parseInt gives 0 to 255 for two digits; the cast folds 128 to 255 onto -128 to -1.
            return (byte)Integer.parseInt (hexString, 16);
        }
    }

    /**
     * Builds the frame and shows it; the window listener and exitForm handle shutting down.
     */
    public static void main (String args [])
    {
        (new HexViewer ()).show ();
    }

}
