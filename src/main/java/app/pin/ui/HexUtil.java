/*
 * Converts binary values to and from text and validates user codes: toText and toBytes form the
 * Base64 pair the rest of the package relies on, while toHex gives lowercase hexadecimal.
 */
package app.pin.ui;

import android.annotation.SuppressLint;

import org.bouncycastle.util.encoders.Base64;

public final class HexUtil
{
    public static String toText(final byte[] bytes)
    {
        return new String(Base64.encode(bytes));
    }

    @SuppressLint("NewApi")
    public static boolean isBlank(String content)
    {
        if (content == null) return true;
        // Only null and the empty string count as blank; whitespace alone does not.
        if (content.isEmpty())
        {
            return true;
        }
        return false;
    }


    public static String toHex(byte[] binary)
    {
        final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        final char[] answer = new char[binary.length << 1];

        int index = 0;
        for (byte b : binary)
        {
            // Masking with 0xf undoes sign extension, so byte -1 becomes "ff".
            answer[index++] = hexChars[0xf & (b >>> 4)];
            answer[index++] = hexChars[0xf & b];
        }

        return new String(answer);
    }

    public static byte[] toBytes(String hex)
    {
        if (isBlank(hex))
        {
            // Blank input yields an empty array, never null.
            return new String("").getBytes();
        }
        return Base64.decode(hex.getBytes());
    }

    public static boolean isValidCode(String code)
    {
        // Accepts 6 to 12 ASCII letters or digits in either case; "abc123" passes, "ab12" fails on
        // length and "abc-12" on the hyphen.
        boolean length = code.length() >= 6 && code.length() <= 12;

        if (length)
        {
            boolean invalidCode = false;
            char[] codeArr = code.toUpperCase().toCharArray();

            for (int i = 0; i < codeArr.length; i++)
            {
                char c = codeArr[i];

                boolean tkmCode = (c >= 'A' && c <= 'Z')
                        || (c >= '0' && c <= '9');

                if (!tkmCode)
                {
                    invalidCode = true;
                    break;
                }
            }

            return !invalidCode && !code.contains(" ");
        }

        return length;
    }
}
