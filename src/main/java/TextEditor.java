/**
 * A one-line text field typed with the phone's keys: 1 phone number, 2 name, 3 comment.
 */
public class TextEditor
{
    byte type;
    int maxLength;
    StringBuffer text = new StringBuffer();

    public TextEditor(byte type, int maxLength)
    {
        this.type = type;
        this.maxLength = maxLength;
    }

    public void doNothing()
    {
    }

    public String getText()
    {
        return text.toString();
    }

    public void clear()
    {
        text.setLength(0);
    }

    /**
     * Types the key's character, or deletes the last one on '*'; other keys are ignored.
     */
    public void handleKey(int code)
    {
        char ch = (char) code;

        if (code == '*')
        {
            if (text.length() > 0)
            {
                text.setLength(text.length() - 1);
            }
        }
        else if (code > 0 && text.length() < maxLength
            && (Character.isDigit(ch)
                || (type != 1 && (Character.isLowerCase(ch) || Character.isUpperCase(ch) || ch == ' '))))
        {
            text.append(ch);
        }
    }
}
