/*
 * Restricts song names to printable Latin-1 characters, minus a caller-given set of illegal ones.
 * As an InputFilter it strips disallowed characters from text entering an EditText.
 * hasIllegalChars applies the same test to a whole string, and normalizeName tidies spacing and
 * length before names are compared.
 */
package com.valmetro.soundparty.android.shared.songlist;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class SongNameFilter implements InputFilter
{
    private final String illegalChars;

    public SongNameFilter(String illegalChars)
    {
        this.illegalChars = illegalChars;
    }

    // Printable Latin-1 characters that are not listed as illegal
    private boolean isAllowedChar(char ch)
    {
        // Example: é (0xE9) passes, while a tab (9), DEL (0x7F) or € (0x20AC) is rejected.
        return illegalChars.indexOf(ch) == -1 && ch >= 32 && ch != 0x7F && ch <= 255;
    }

    public boolean hasIllegalChars(String word)
    {
        // Returns true at the first disallowed character; an empty string gives false.
        for (int i = 0; i < word.length(); i++)
        {
            if (!isAllowedChar(word.charAt(i)))
            {
                return true;
            }
        }

        return false;
    }

    public String normalizeName(String name)
    {
        // No-break spaces become plain spaces first because String.trim only removes characters up
        // to U+0020, so trailing no-break spaces would otherwise survive.
        name = name.replace('\u00A0', ' ');
        name = name.trim();
        // A 250-character name is cut to its first 200 characters; one of exactly 200 characters
        // is kept whole.
        if (name.length() > 200)
        {
            name = name.substring(0, 200);
        }

        return name;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        boolean keepOriginal = true;
        StringBuilder sb = new StringBuilder(end - start);

        // Example: typing a, tab, b yields "ab".
        for (int i = start; i < end; i++)
        {
            char ch = source.charAt(i);
            if (isAllowedChar(ch))
            {
                sb.append(ch);
            }
            else
            {
                // Don't keep copy of original
                keepOriginal = false;
            }
        }

        if (keepOriginal)
        {
            // Returning null tells the EditText to accept the input unchanged.
            return null;
        }

        // Styled input gets a SpannableString with the source's spans copied onto it; plain input
        // gets the bare StringBuilder.
        if (source instanceof Spanned)
        {
            SpannableString sp = new SpannableString(sb);
            TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
            return sp;
        }

        return sb;
    }
}
