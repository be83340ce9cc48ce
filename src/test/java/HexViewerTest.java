import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives HexViewer as main builds it, on a real display (run under xvfb-run where there is none).
 * Dialogs are answered by the test thread while the action runs on the event thread.
 */
class HexViewerTest
{
    /** 17 bytes: 'a' to 'q', except a byte of 0x80 at index 1 and one of 0x1F at index 2. */
    private static final byte [] DATA = "a\u0000\u0000defghijklmnopq".getBytes ();

    static
    {
        DATA [1] = (byte)0x80;
        DATA [2] = 0x1F;
    }

    @TempDir
    Path dir;

    private HexViewer viewer;
    private JTable table;

    @BeforeEach
    void start () throws Exception
    {
        onEdt (() ->
        {
            viewer = new HexViewer ();
            viewer.show ();
        });
        table = (JTable)get ("jTable1");
    }

    @AfterEach
    void closeAll () throws Exception
    {
        // Disposing also ends a modal dialog that a failed test left open.
        onEdt (() ->
        {
            for (Window window : Window.getWindows ())
                window.dispose ();
        });
    }

    @Test
    void startShowsSevenButtonsEighteenColumnsAndStatusBar ()
    {
        assertTrue (viewer.isShowing ());
        List<String> buttons = new ArrayList<> ();
        for (Component button : ((JPanel)get ("jPanel1")).getComponents ())
            buttons.add (((JButton)button).getText ());
        assertEquals (List.of ("New...", "Open...", "Save As...", "Set Offset", "Insert...",
            "Delete...", "Exit"), buttons);
        assertEquals (18, table.getColumnCount ());
        assertEquals ("Offset 0 F Text", table.getColumnName (0) + " " + table.getColumnName (1)
            + " " + table.getColumnName (16) + " " + table.getColumnName (17));
        assertTrue (((DefaultCellEditor)table.getColumnModel ().getColumn (16).getCellEditor ())
            .getComponent () instanceof HexField);
        assertEquals ("Click Open and select a file to view.", ((JLabel)get ("statusLabel")).getText ());
    }

    @Test
    void openShowsBytesAndMissingFileKeepsState () throws Exception
    {
        open ();
        assertEquals ("0", table.getValueAt (0, 0));
        assertEquals ("61", table.getValueAt (0, 1));
        assertEquals ("80", table.getValueAt (0, 2));
        assertEquals ("1F", table.getValueAt (0, 3));
        assertEquals ("a\uFF80.defghijklmnop", table.getValueAt (0, 17));
        assertEquals ("1", table.getValueAt (1, 0));
        assertEquals ("71", table.getValueAt (1, 1));
        assertNull (table.getValueAt (1, 2));
        assertEquals ("q", table.getValueAt (1, 17));
        assertEquals ("Hex Viewer [data.bin]", viewer.getTitle ());
        for (String button : new String [] {"saveButton", "insButton", "delButton", "offsetButton"})
            assertTrue (((JButton)get (button)).isEnabled (), button);

        assertEquals (List.of ("Cannot Open File"),
            answering (() -> call ("fillAreas", dir + File.separator, "missing.bin"), "OK"));
        assertEquals ("Hex Viewer [data.bin]", viewer.getTitle ());
        assertEquals (17, get ("fileLength"));
        assertEquals ("61", table.getValueAt (0, 1));
    }

    @Test
    void newMakesZeroFileWithOneDotPerByte () throws Exception
    {
        answering (() -> click ("newButton"), "20>OK");
        assertEquals (20, get ("fileLength"));
        assertEquals ("00", table.getValueAt (1, 4));
        assertNull (table.getValueAt (1, 5));
        assertEquals ("................", table.getValueAt (0, 17));
        assertEquals ("....", table.getValueAt (1, 17));
        assertEquals ("Hex Viewer [Unsaved File *]", viewer.getTitle ());
    }

    @Test
    void cellEditStoresTwoDigitsAndRebuildsText () throws Exception
    {
        open ();
        onEdt (() ->
        {
            table.editCellAt (1, 1);
            ((JTextField)table.getEditorComponent ()).setText ("a");
            table.getCellEditor ().stopCellEditing ();
        });
        assertEquals ("0A", table.getValueAt (1, 1));
        assertEquals (".", table.getValueAt (1, 17));
        assertEquals ("Hex Viewer [data.bin *]", viewer.getTitle ());
        // Only byte cells that hold a value can be edited.
        assertFalse (table.isCellEditable (0, 0));
        assertFalse (table.isCellEditable (0, 17));
        assertFalse (table.isCellEditable (1, 2));
    }

    @Test
    void saveAsWritesTheTableBytes () throws Exception
    {
        open ();
        onEdt (() ->
        {
            table.setValueAt ("ff", 0, 1);
            call ("dumpAreas", dir + File.separator, "out.bin");
        });
        byte [] expected = DATA.clone ();
        expected [0] = (byte)0xFF;
        assertArrayEquals (expected, Files.readAllBytes (dir.resolve ("out.bin")));
        assertEquals ("Hex Viewer [out.bin]", viewer.getTitle ());
    }

    @Test
    void hexFieldRefusesNonHexAndThirdDigit () throws Exception
    {
        // On the event thread, as typing is, so that the caret follows each insert.
        onEdt (() ->
        {
            HexField field = new HexField (2);
            field.replaceSelection ("g");
            field.replaceSelection ("a");
            field.replaceSelection ("Bc");
            assertEquals ("a", field.getText ());
            field.replaceSelection ("B");
            field.replaceSelection ("1");
            assertEquals ("aB", field.getText ());
        });
    }

    @Test
    void insertAddsZeroBytesBeforeOrAfterSelection () throws Exception
    {
        open ();
        select (0, 2);
        answering (() -> click ("insButton"), "2>OK", "Before");
        assertEquals (19, get ("fileLength"));
        assertEquals ("61 00 00 80", row0 (4));
        assertEquals ("opq", table.getValueAt (1, 17));
        select (0, 1);
        answering (() -> click ("insButton"), "1>OK", "After");
        assertEquals ("61 00 00 00 80", row0 (5));
        assertEquals ("Hex Viewer [data.bin *]", viewer.getTitle ());
    }

    @Test
    void deleteRemovesBytesFromSelectionAfterConfirmation () throws Exception
    {
        open ();
        select (0, 2);
        assertEquals (List.of ("Delete Bytes", "Delete Bytes"),
            answering (() -> click ("delButton"), "3>OK", "Yes"));
        assertEquals (14, get ("fileLength"));
        assertEquals (1, table.getRowCount ());
        assertEquals ("aefghijklmnopq", table.getValueAt (0, 17));
        assertEquals ("Hex Viewer [data.bin *]", viewer.getTitle ());
    }

    @Test
    void setOffsetMovesTheStatusBarReference () throws Exception
    {
        open ();
        select (0, 3);
        onEdt (() -> click ("offsetButton"));
        select (1, 1);
        assertEquals ("Offset (from 0x2): 0xe Value: 0x71 (113)",
            ((JLabel)get ("statusLabel")).getText ());
    }

    @Test
    void cancelOnUnsavedChangesStays () throws Exception
    {
        answering (() -> click ("newButton"), "20>OK");
        Runnable close =
            () -> viewer.dispatchEvent (new WindowEvent (viewer, WindowEvent.WINDOW_CLOSING));
        List<Runnable> leaving = List.of (close, () -> click ("exitButton"),
            () -> click ("newButton"), () -> click ("openButton"));
        // New and Open stop at the question: no length dialog and no file dialog follows.
        for (Runnable leave : leaving)
            assertEquals (List.of ("File Has Been Modified"), answering (leave, "Cancel"));
        // Yes, then cancelling the save dialog, stays as well: the changes are still unsaved.
        for (Runnable leave : leaving)
            assertEquals (List.of ("File Has Been Modified", "Save File As..."),
                answering (leave, "Yes", "FileDialog"));
        assertTrue (viewer.isShowing ());
        assertEquals (20, get ("fileLength"));
        assertEquals ("Hex Viewer [Unsaved File *]", viewer.getTitle ());
    }

    @Test
    void errorsForMissingSelectionAndBadCounts () throws Exception
    {
        open ();
        // Open clears the selection.
        assertEquals (List.of ("Cannot Insert"), answering (() -> click ("insButton"), "OK"));
        select (1, 5);
        assertEquals (List.of ("Cannot Delete"), answering (() -> click ("delButton"), "OK"));
        select (1, 0);
        assertEquals (List.of ("Cannot Set Offset"), answering (() -> click ("offsetButton"), "OK"));

        select (0, 2);
        assertEquals (List.of ("Insert Bytes", "Invalid Number"),
            answering (() -> click ("insButton"), "0>OK", "OK"));
        assertEquals (List.of ("Delete Bytes", "Invalid Number"),
            answering (() -> click ("delButton"), "abc>OK", "OK"));
        // From index 1, only 16 of the 17 bytes remain.
        assertEquals (List.of ("Delete Bytes", "Invalid Number"),
            answering (() -> click ("delButton"), "17>OK", "OK"));
        assertEquals (List.of ("Create New File", "Invalid Number"),
            answering (() -> click ("newButton"), "x>OK", "OK"));
        assertEquals (17, get ("fileLength"));
        assertEquals ("Hex Viewer [data.bin]", viewer.getTitle ());
    }

    private void open () throws Exception
    {
        Files.write (dir.resolve ("data.bin"), DATA);
        onEdt (() -> call ("fillAreas", dir + File.separator, "data.bin"));
    }

    private void select (int row, int col) throws Exception
    {
        onEdt (() -> table.changeSelection (row, col, false, false));
    }

    /** The first count byte cells of row 0, separated by spaces. */
    private String row0 (int count)
    {
        List<String> cells = new ArrayList<> ();
        for (int col = 1; col <= count; col++)
            cells.add ((String)table.getValueAt (0, col));
        return String.join (" ", cells);
    }

    /**
     * Runs action on the event thread and answers the dialogs it opens, one step each: "text>Button"
     * types text into the dialog's field, then presses the button; "Button" only presses it;
     * "FileDialog" closes the file dialog with no file chosen. Returns the titles of the dialogs.
     */
    private List<String> answering (Runnable action, String... steps) throws Exception
    {
        CountDownLatch done = new CountDownLatch (1);
        SwingUtilities.invokeLater (() ->
        {
            try
            {
                action.run ();
            }
            finally
            {
                done.countDown ();
            }
        });
        List<String> titles = new ArrayList<> ();
        for (String step : steps)
        {
            if (step.equals ("FileDialog"))
            {
                Dialog fileDialog = (Dialog)showing (FileDialog.class);
                titles.add (fileDialog.getTitle ());
                onEdt (() -> fileDialog.setVisible (false));
                continue;
            }
            JDialog dialog = (JDialog)showing (JDialog.class);
            titles.add (dialog.getTitle ());
            String [] parts = step.split (">");
            onEdt (() ->
            {
                if (parts.length == 2)
                    ((JTextField)find (dialog, JTextField.class, null)).setText (parts [0]);
                ((AbstractButton)find (dialog, JButton.class, parts [parts.length - 1])).doClick ();
            });
        }
        assertTrue (done.await (10, TimeUnit.SECONDS), "a dialog was left open after " + titles);
        return titles;
    }

    private static Window showing (Class<?> type) throws InterruptedException
    {
        for (int tries = 0; tries < 200; tries++)
        {
            for (Window window : Window.getWindows ())
                if (type.isInstance (window) && window.isShowing ())
                    return window;
            Thread.sleep (50);
        }
        throw new AssertionError ("no " + type.getSimpleName () + " opened");
    }

    /** The first component of the given type, and with the given text where text is not null. */
    private static Component find (Container container, Class<?> type, String text)
    {
        for (Component child : container.getComponents ())
        {
            if (type.isInstance (child)
                    && (text == null || text.equals (((AbstractButton)child).getText ())))
                return child;
            if (child instanceof Container)
            {
                Component found = find ((Container)child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void onEdt (Runnable action) throws Exception
    {
        SwingUtilities.invokeAndWait (action);
    }

    private void click (String button)
    {
        ((JButton)get (button)).doClick ();
    }

    /** Reads a private field of the viewer; its visibility stays as it is. */
    private Object get (String name)
    {
        try
        {
            java.lang.reflect.Field field = HexViewer.class.getDeclaredField (name);
            field.setAccessible (true);
            return field.get (viewer);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError (e);
        }
    }

    /** Calls a private (directory, file) method of the viewer, such as fillAreas. */
    private void call (String name, String directory, String file)
    {
        try
        {
            java.lang.reflect.Method method =
                HexViewer.class.getDeclaredMethod (name, String.class, String.class);
            method.setAccessible (true);
            method.invoke (viewer, directory, file);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError (e);
        }
    }
}
