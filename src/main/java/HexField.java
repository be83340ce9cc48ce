import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that holds at most a given number of hexadecimal digits. HexViewer uses it as the
 * cell editor of the byte columns, with two digits.
 */
public class HexField extends JTextField
{
    /**
     * Creates a field that takes up to digits hex digits and is digits columns wide.
     */
    public HexField (final int digits)
    {
        super (digits);
        // The check sits in the document, so typed and pasted text both pass through it.
        setDocument (new PlainDocument ()
        {
            public void insertString (int offs, String str, AttributeSet a)
                throws BadLocationException
            {
                if (str == null) return;
                // The whole insert is refused if it holds a non-hex character or would make the
                // field longer than digits.
                if (getLength () + str.length () > digits || !str.matches ("[0-9A-Fa-f]*"))
                    return;
                super.insertString (offs, str, a);
            }
        }
                     );
    }
}
