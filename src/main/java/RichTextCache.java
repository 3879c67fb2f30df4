import javax.microedition.lcdui.Graphics;

/**
 * Caches rich-text layout data so that text only has to be wrapped
 * once; subsequent repaints are drawn directly from the cache.
 */
public final class RichTextCache
{
    /** Number of cache slots. */
    public static int cacheSize = 6;

    // Per-slot cache entries (kept parallel)
    private static long[]       m_cacheTime   = null;   // last access time (LRU)
    private static String[]     m_cacheText   = null;   // cached source text
    private static int[][]      m_cacheParam  = null;   // the two default colours
    private static boolean[]    m_cacheDone   = null;   // wrapping finished?
    private static int[]        m_cacheWidths  = null;   // wrap width
    private static String[][][] m_cacheLines  = null;   // wrapped lines
    private static int[][][]    m_cacheFlags  = null;   // per-word rendering flags
    private static int[][][]    m_cacheColors = null;   // colour when focused
    private static int[][][]    m_cacheColors2 = null;  // colour when not focused
    public  static int[]        m_colors      = new int[0]; // colour lookup table

    /** Allocate the cache arrays once at start-up. */
    public static void initCache()
    {
        // Must run before the first drawRichText call. The arrays are sized from cacheSize at this
        // moment, so a later change to cacheSize has no effect until this runs again, which also
        // empties every slot. cacheSize must be at least 1, otherwise drawRichText finds no slot
        // and indexes with -1.
        m_cacheLines   = new String[cacheSize][][];
        m_cacheFlags   = new int[cacheSize][][];
        m_cacheColors  = new int[cacheSize][][];
        m_cacheColors2 = new int[cacheSize][][];
        m_cacheWidths   = new int[cacheSize];
        m_cacheText    = new String[cacheSize];
        // Only m_cacheParam gets its inner arrays here; the other per-slot entries stay null until
        // a slot is wrapped.
        m_cacheParam   = new int[cacheSize][2];
        m_cacheDone    = new boolean[cacheSize];
        m_cacheTime    = new long[cacheSize];
    }

    // Start the wrap at the beginning of the text.
    private static int wrapText(final Graphics graphics, final TextFont font,
            String text, final int liWidth, final int liCacheId,
            final int underColor, final int poiColor)
    {
        // First pass: start at position 0 with no earlier lines to carry over.
        return wrapText(graphics, font, text, liWidth, 0, liCacheId, underColor, poiColor, null, null, null, null);
    }

    // nStartWord is the text position this pass starts from; arrLines,
    // arrColor, arrColor2 and arrFlags2 are the lines wrapped by a previous
    // pass. On an error the wrap is retried from the last stored position,
    // once the failed pass has got past its own start.
    private static int wrapText(final Graphics graphics, final TextFont font,
            String text, int liWidth, int nStartWord, int liCacheId,
            int underColor, int poiColor, String[][] arrLines, int[][] arrColor, int[][] arrColor2, int[][] arrFlags2)
    {
        // The supported markup tags, and their index in the tags array.
        final String[] strTags = {"br", "p", "b", "c", "u", "e"};
        // These constants must equal each tag's index in strTags. The tag search stops at the
        // first prefix match, so "br" has to stay before "b" or "<br>" would be read as a bold
        // tag.
        final int br = 0;
        final int p  = 1;
        final int b  = 2;
        final int c  = 3;
        final int u  = 4;
        final int e  = 5;

        // where this pass starts, to tell whether it got any further before a failure
        final int nFirstWord = nStartWord;
        // number of lines stored so far
        int liME = 0;
        // lj          : the start of the next word in the text
        // ln          : a space ended the previous word
        // lbW         : the word continues the current chunk after a space
        // lk          : the line is full and has to be stored
        // lbM         : indent the first chunk of the paragraph
        // bTagFound   : inside an <e> block, where '<' does not start a tag
        // incFontSize : underline flag (0x20) for the following words
        int lj = 0;
        boolean ln = false;
        boolean lbW = false;
        boolean lk = false;
        boolean lbM = false;
        boolean bTagFound = false;
        boolean incFontSize = false;
        // the width of the current line so far
        int nLL = 0;

        // lnJustify: 1 left, 2 right, 4 centred
        int lnJustify = 1;
        // lnFont: 8 plain, 16 bold
        int lnFont = 8;
        // the text chunk collected for the current word slot
        String strW = "";

        // the words of the current line with their colours and flags
        String[] arrW = null;
        int[] arrColorFields = null;
        int[] arrColorFields2 = null;
        int[] arrFlags = null;

        // index of the current word slot within the line
        int lnLeft    = 0;
        int nColor = underColor;
        int nColor2 = poiColor;

        font.setFont(graphics, AppConfig.boldFont);
        // The width of "Q" in bold serves as a per-character width to size the line array. With
        // 500 characters left, liWidth 120 and "Q" 8 pixels wide, that is 120 / 8 = 15 characters
        // per line and 500 / 15 + 10 = 43 line slots. liWidth has to be at least that character
        // width, or the integer division below is by zero; that happens before the try block, so
        // the exception reaches the caller.
        int nCharWidth = font.measureText("Q");

        // The estimated number of lines in the wrap array.
        final int wraplen = (text.length() - nStartWord) / (liWidth / nCharWidth) + 10;
        String[][] fullArrLines = null;
        int[][] fullArrColor = null;
        int[][] fullArrColor2 = null;
        int[][] fullArrFlags = null;
        // Without earlier lines a fresh array is used; on a retry the earlier lines are copied to
        // the front and room for the remaining text is added after them.
        if(arrLines == null || arrColor == null || arrColor2 == null || arrFlags2 == null)
        {
            // allocate the array for lines wrapped.
            fullArrLines  = new String[wraplen][];
            fullArrColor  = new int[wraplen][];
            fullArrColor2 = new int[wraplen][];
            fullArrFlags  = new int[wraplen][];
        }
        else
        {
            // Reallocate the array (copy the old values in the new array)
            fullArrLines  = new String[wraplen + arrLines.length][];
            fullArrColor  = new int[wraplen + arrLines.length][];
            fullArrColor2 = new int[wraplen + arrLines.length][];
            fullArrFlags  = new int[wraplen + arrLines.length][];
            // New lines are appended after the whole earlier array, including its unused null
            // slots.
            liME = arrLines.length;
            System.arraycopy(arrLines, 0, fullArrLines, 0, arrLines.length);
            System.arraycopy(arrColor, 0, fullArrColor, 0, arrLines.length);
            System.arraycopy(arrColor2, 0, fullArrColor2, 0, arrLines.length);
            System.arraycopy(arrFlags2, 0, fullArrFlags, 0, arrLines.length);
        }

        // Any exception in this block, such as running past the estimated number of lines, ends
        // the pass and starts the retry in the catch below.
        try
        {
            for(int i = nStartWord; i < text.length(); i++)
            {
                // Inside an <e> block '<' is plain text, and the block ends only at the "</e>"
                // that starts here.
                if(bTagFound && text.indexOf("</" + strTags[e] + ">", i) == i)
                {
                    bTagFound = false;
                }
                // a tag starts here, or the current line is full
                if((text.charAt(i) == '<' && !bTagFound) || lk)
                {
                    // An empty chunk takes no slot: this cancels the slot increment made by the
                    // previous tag, so consecutive tags do not leave empty words. At the start of
                    // a line this makes lnLeft -1 until the next tag brings it back to 0.
                    if(strW.equals("") && !lk)
                    {
                        --lnLeft;
                    }
                    else
                    {
                        // lk is set when a word did not fit; the line built so far is then stored
                        // instead of adding a chunk, and no tag is read on this pass.
                        if(!lk)
                        {
                            // increase the size of the line by one to insert
                            // the current chunk.
                            String[] ls2Array = arrW;
                            int[] lpArrayColor = arrColorFields;
                            int[] lpArrayColor2 = arrColorFields2;
                            int[] lpArrayFlags = arrFlags;
                            // While arrW is null, reading its length throws and the catch starts a
                            // one-slot line instead. The chunk goes into slot lnLeft; an index
                            // outside the grown line reaches the outer catch and the pass is
                            // retried.
                            try
                            {
                                arrW = new String[ls2Array.length + 1];
                                arrColorFields = new int[ls2Array.length + 1];
                                arrColorFields2 = new int[ls2Array.length + 1];
                                arrFlags = new int[ls2Array.length + 1];
                            }
                            catch(Exception ee)
                            {
                                arrW = new String[1];
                                arrColorFields = new int[1];
                                arrColorFields2 = new int[1];
                                arrFlags = new int[1];
                            }
                            for(int ii = 0; ii < arrW.length - 1; ++ii)
                            {
                                arrW[ii] = ls2Array[ii];
                                arrColorFields[ii] = lpArrayColor[ii];
                                arrColorFields2[ii] = lpArrayColor2[ii];
                                arrFlags[ii] = lpArrayFlags[ii];
                            }
                            arrW[lnLeft] = strW;
                            arrColorFields[lnLeft] = nColor;
                            arrColorFields2[lnLeft] = nColor2;
                            if(incFontSize)
                            {
                                // Flag layout per word: bits 0x1, 0x2 and 0x4 hold the alignment,
                                // 0x8 plain or 0x10 bold, and 0x20 underline. drawRichText reads
                                // the alignment from the first word of a line only.
                                arrFlags[lnLeft] = lnJustify | lnFont | 0x20;
                            }
                            else
                            {
                                arrFlags[lnLeft] = lnJustify | lnFont;
                            }
                            // nStartWord marks where a retry of this wrap resumes.
                            nStartWord = i - strW.length();
                        }
                        else
                        {
                            // write the line to the line-cache
                            fullArrLines[liME] = arrW;
                            fullArrColor[liME] = arrColorFields;
                            fullArrColor2[liME] = arrColorFields2;
                            fullArrFlags[liME] = arrFlags;

                            // start a new line
                            arrW = null;
                            nLL = 0;
                            ++liME;
                            lnLeft = 0;
                        }
                        strW = "";
                    }
                    if(!lk)
                    {
                        for(int j = 0; j < strTags.length; j++)
                        {
                            // opening tags
                            if(text.indexOf("<" + strTags[j], i) == i)
                            {
                                switch(j)
                                {
                                case br:
                                    if(arrW != null)
                                    {
                                        // write the line to the line-cache
                                        fullArrLines[liME] = arrW;
                                        fullArrColor[liME] = arrColorFields;
                                        fullArrColor2[liME] = arrColorFields2;
                                        fullArrFlags[liME] = arrFlags;
                                        arrW = null;
                                    }
                                    lnLeft = 0;
                                    nLL = 0;
                                    ++liME;
                                    break;
                                case p:
                                    // Everything between "<p" and the next '>' is searched for
                                    // "right", "center" and "true", anywhere in the tag. "true"
                                    // indents the first chunk of the paragraph by three spaces.
                                    // Opening a paragraph resets font and colours but leaves the
                                    // underline flag as it is.
                                    if(text.substring(i + 2, text.indexOf(">", i))
                                            .indexOf("right") >= 0)
                                    {
                                        lnJustify = 2;
                                    }
                                    else
                                    {
                                        if(text.substring(i + 2, text.indexOf(">", i))
                                                .indexOf("center") >= 0)
                                        {
                                            lnJustify = 4;
                                        }
                                        else
                                        {
                                            lnJustify = 1;
                                        }
                                    }
                                    if(text.substring(i + 2, text.indexOf(">", i))
                                            .indexOf("true") >= 0)
                                    {
                                        lbM = true;
                                    }
                                    lnFont = 8;
                                    nColor = underColor;
                                    nColor2 = poiColor;
                                    if(arrW == null)
                                    {
                                        arrW = new String[lnLeft + 1];
                                    }
                                    else
                                    {
                                        // write the line to the line-cache
                                        fullArrLines[liME] = arrW;
                                        fullArrColor[liME] = arrColorFields;
                                        fullArrColor2[liME] = arrColorFields2;
                                        fullArrFlags[liME] = arrFlags;
                                        arrW = null;
                                    }
                                    // liME advances only when a line was just written here, so a
                                    // <p> at the very start or right after a stored line adds no
                                    // empty line.
                                    if(i > 0 && fullArrLines[liME] != null)
                                    {
                                        ++liME;
                                    }
                                    nLL = 0;
                                    lnLeft = 0;
                                    break;
                                case b:
                                    lnFont = 16;
                                    ++lnLeft;
                                    break;
                                case c:
                                    // The comma only counts when it lies inside this tag. Colour
                                    // values start at i + 3, after "<c" and one separator
                                    // character: "<c 0xFF0000,3>" gives 0xFF0000 when focused and
                                    // m_colors[3], if that index exists, when not. Without a comma
                                    // both colours take the single value.
                                    if(text.indexOf(",", i) > -1 && text.indexOf(",", i) < text.indexOf(">", i))
                                    {
                                        nColor = parseColor(text.substring(i + 3,
                                                                           text.indexOf(",", i)), underColor);
                                        nColor2 = parseColor(text.substring(text.indexOf(",", i) + 1,
                                                                           text.indexOf(">", i)), poiColor);
                                    }
                                    else
                                    {
                                        nColor = nColor2 = parseColor(text.substring(i + 3,
                                                                                    text.indexOf(">", i)), underColor);
                                    }
                                    ++lnLeft;
                                    break;
                                case u:
                                    incFontSize = true;
                                    ++lnLeft;
                                    break;
                                case e:
                                    ++lnLeft;
                                    bTagFound = true;
                                    break;
                                default:
                                    break;
                                }
                                // i jumps to the tag's '>' so the loop's i++ continues after it;
                                // a tag without '>' ends the text. Setting j ends the tag search,
                                // so only one tag is applied per '<'.
                                i = text.indexOf(">", i);
                                if(i < 0)
                                {
                                    i = text.length();
                                }
                                lj = i + 1;
                                j = strTags.length;
                            }
                            // closing tags
                            else if(text.indexOf("</" + strTags[j] + ">", i) == i)
                            {
                                switch(j)
                                {
                                case p:
                                    lnJustify = 1;
                                    lnFont  = 8;
                                    nColor = underColor;
                                    nColor2 = poiColor;
                                    incFontSize = false;
                                    if(arrW == null)
                                    {
                                        // lnLeft is -1 only when the last chunk slot was taken
                                        // back for an empty chunk; decrementing liME cancels the
                                        // increment below, so no line is counted.
                                        if(lnLeft >= 0)
                                        {
                                            arrW = new String[lnLeft];
                                        }
                                        else
                                        {
                                            --liME;
                                        }
                                    }
                                    else
                                    {
                                        // write the line to the line-cache
                                        fullArrLines[liME] = arrW;
                                        fullArrColor[liME] = arrColorFields;
                                        fullArrColor2[liME] = arrColorFields2;
                                        fullArrFlags[liME] = arrFlags;
                                        arrW = null;
                                    }
                                    ++liME;
                                    nLL = 0;
                                    lnLeft = 0;
                                    break;
                                case b:
                                    lnFont  = 8;
                                    ++lnLeft;
                                    break;
                                case c:
                                    nColor = underColor;
                                    nColor2 = poiColor;
                                    ++lnLeft;
                                    break;
                                case u:
                                    incFontSize = false;
                                    ++lnLeft;
                                    break;
                                case e:
                                    bTagFound = false;
                                    ++lnLeft;
                                    break;
                                default:
                                    break;
                                }
                                // Leaves i on the closing tag's '>': "</b>" at position 10 gives
                                // 10 + 1 + 2 = 13, and lj becomes 14.
                                i = text.indexOf("</" + strTags[j] + ">", lj) + strTags[j].length() + 2;
                                lj = i + 1;
                            }
                        }
                    }
                    lk = false;
                }
                // Beginning of a new word.
                else if((lj == i || ln) && (text.indexOf("<", lj) >= 0 || i < text.length()))
                {
                    switch(lnFont)
                    {
                    case 8:
                        font.setFont(graphics, AppConfig.font);
                        break;
                    case 16:
                        font.setFont(graphics, AppConfig.boldFont);
                        break;
                    default:
                        break;
                    }
                    int ll = 0;
                    // ln means the character at i is the space that ended the previous word. It is
                    // skipped, and lbW joins the next word to the current chunk with a space.
                    if(ln)
                    {
                        i++;
                        lj = i;
                        ln = false;
                        lbW = true;
                    }

                    // find the end of the word
                    for(int k = i; k <= text.length(); k++)
                    {
                        // A word ends at a space, at the end of the text, at '<' outside an <e>
                        // block, or at "</e>" inside one. Setting k to the length ends the scan.
                        if (k == text.length())
                        {
                            ll = k;
                        }
                        else if(text.charAt(k) == ' ')
                        {
                            ln = true;
                            ll = k;
                            k  = text.length();
                        }
                        else if(text.indexOf("</" + strTags[e] + ">", k) == k && bTagFound)
                        {
                            ll = k;
                            k  = text.length();
                        }
                        else if(text.charAt(k) == '<' && !bTagFound)
                        {
                            ll = k;
                            k  = text.length();
                        }
                    }

                    // The leading space is always measured, even for the first word of a line, and
                    // a word that exactly reaches liWidth still wraps.
                    if(font.measureText(" " + text.substring(lj, ll)) + nLL >= liWidth)
                    {
                        // a single word wider than the line is split with a hyphen
                        if (lnLeft == 0 && strW.equals(""))
                        {
                            // Only a word that does not fit on an empty line is split; otherwise
                            // the word moves whole to the next line.
                            int liJ = lj;
                            if(lbM)
                            {
                                while(font.measureText("   " + text.substring(lj, liJ) + "-") < liWidth)
                                {
                                    ++liJ;
                                }
                                // Two characters are dropped from the first prefix that no longer
                                // fits, leaving room for the hyphen. If "abcdefgh-" is the first
                                // prefix to reach the width, the chunk is "abcdef-" and the next
                                // line resumes at "g".
                                strW = "   " + text.substring(lj, liJ - 2) + "-";
                                lbM = false;
                            }
                            else
                            {
                                while(font.measureText(text.substring(lj, liJ) + "-") < liWidth)
                                {
                                    ++liJ;
                                }
                                strW = text.substring(lj, liJ - 2) + "-";
                            }
                            lj = liJ - 2;
                        }
                        if (arrW != null)
                        {
                            // increase the size of the line by one to insert
                            // the current chunk.
                            String[] ls2Array = arrW;
                            int[] lpArrayColor = arrColorFields;
                            int[] lpArrayColor2 = arrColorFields2;
                            int[] lpArrayFlags = arrFlags;
                            try
                            {
                                arrW = new String[ls2Array.length + 1];
                                arrColorFields = new int[ls2Array.length + 1];
                                arrColorFields2 = new int[ls2Array.length + 1];
                                arrFlags = new int[ls2Array.length + 1];
                            }
                            catch(Exception ee)
                            {
                                arrW = new String[1];
                                arrColorFields = new int[1];
                                arrColorFields2 = new int[1];
                                arrFlags = new int[1];
                            }
                            for(int ii = 0; ii < arrW.length - 1; ++ii)
                            {
                                arrW[ii] = ls2Array[ii];
                                arrColorFields[ii] = lpArrayColor[ii];
                                arrColorFields2[ii] = lpArrayColor2[ii];
                                arrFlags[ii] = lpArrayFlags[ii];
                            }
                            arrW[lnLeft]   = strW;
                            arrColorFields[lnLeft] = nColor;
                            arrColorFields2[lnLeft] = nColor2;
                            if(incFontSize)
                            {
                                arrFlags[lnLeft] = lnJustify | lnFont | 0x20;
                            }
                            else
                            {
                                arrFlags[lnLeft] = lnJustify | lnFont;
                            }
                            nStartWord = i - strW.length();
                        }
                        else
                        {
                            arrW = new String[]{strW};
                            arrColorFields = new int[]{nColor};
                            arrColorFields2 = new int[]{nColor2};
                            if(incFontSize)
                            {
                                arrFlags = new int[]{lnJustify | lnFont | 0x20};
                            }
                            else
                            {
                                arrFlags = new int[]{lnJustify | lnFont};
                            }
                            nStartWord = i - strW.length();
                        }

                        // the line is stored on the next pass
                        lk  = true;
                        // The loop's i++ makes i equal lj - 2, where the lk branch stores the full
                        // line. Next comes lj - 1, where a pending space moves on to lj; without
                        // one, the word starts again at lj through lj == i. For lj = 40 the next
                        // iterations are 38, 39 and 40, so the word is measured again on the empty
                        // line.
                        i = lj - 3;
                    }
                    else
                    {
                        // add the word to the current chunk
                        if(lbW)
                        {
                            if(nLL != 0)
                            {
                                strW += " " + text.substring(lj, ll);
                                nLL += font.measureText(" " + text.substring(lj, ll));
                            }
                            else
                            {
                                strW += text.substring(lj, ll);
                                nLL += font.measureText(text.substring(lj, ll));
                            }
                        }
                        else if(lbM)
                        {
                            strW = "   " + text.substring(lj, ll);
                            nLL += font.measureText("   " + text.substring(lj, ll));
                            lbM = false;
                        }
                        else
                        {
                            strW = text.substring(lj, ll);
                            nLL += font.measureText(text.substring(lj, ll));
                        }
                        // The loop's i++ then lands on ll, the space, '<' or end that closed the
                        // word.
                        lj = i = ll - 1;
                    }
                    // Only the word right after a skipped space is joined with a separating space.
                    lbW = false;
                }
            }

            // Text left after the last tag or word becomes the final chunk of the last line.
            if(!(strW.equals("")))
            {
                // increase the size of the line by one to insert the
                // remaining chunk.
                String[] ls2Array = arrW;
                int[] lpArrayColor = arrColorFields;
                int[] lpArrayColor2 = arrColorFields2;
                int[] lpArrayFlags = arrFlags;
                try
                {
                    arrW = new String[ls2Array.length + 1];
                    arrColorFields = new int[ls2Array.length + 1];
                    arrColorFields2 = new int[ls2Array.length + 1];
                    arrFlags = new int[ls2Array.length + 1];
                }
                catch(Exception ee)
                {
                    arrW = new String[1];
                    arrColorFields = new int[1];
                    arrColorFields2 = new int[1];
                    arrFlags = new int[1];
                }
                for(int ii = 0; ii < arrW.length - 1; ++ii)
                {
                    arrW[ii] = ls2Array[ii];
                    arrColorFields[ii] = lpArrayColor[ii];
                    arrColorFields2[ii] = lpArrayColor2[ii];
                    arrFlags[ii] = lpArrayFlags[ii];
                }
                arrW[lnLeft] = strW;
                arrColorFields[lnLeft] = nColor;
                arrColorFields2[lnLeft] = nColor2;
                if(incFontSize)
                {
                    arrFlags[lnLeft] = lnJustify | lnFont | 0x20;
                }
                else
                {
                    arrFlags[lnLeft] = lnJustify | lnFont;
                }
            }

            // write the last line to the line-cache.
            fullArrLines[liME] = arrW;
            fullArrColor[liME] = arrColorFields;
            fullArrColor2[liME] = arrColorFields2;
            fullArrFlags[liME] = arrFlags;
            m_cacheLines[liCacheId]   = null;
            m_cacheColors[liCacheId]  = null;
            m_cacheColors2[liCacheId] = null;
            m_cacheFlags[liCacheId]   = null;
            // store the wrapped lines in the cache slot
            m_cacheLines[liCacheId]   = fullArrLines;
            m_cacheColors[liCacheId]  = fullArrColor;
            m_cacheColors2[liCacheId] = fullArrColor2;
            m_cacheFlags[liCacheId]   = fullArrFlags;
            // The last line is counted only if it holds words; the return value is the number of
            // line slots used, not the array length.
            if(arrW!=null)
            {
                ++liME;
            }
        }
        catch(Exception ex)
        {
            // Resumes from nStartWord with the lines stored so far. The new pass sizes its arrays
            // for the remaining text after the copied ones, so running out of line slots gets more
            // room. Tag state such as font, alignment and colours starts from the defaults again.
            // A pass that failed before getting past its own start would only fail again, so the
            // wrap then ends with the lines stored so far.
            if(nStartWord > nFirstWord)
            {
                liME = wrapText(graphics, font, text, liWidth, nStartWord, liCacheId, underColor, poiColor, fullArrLines, fullArrColor, fullArrColor2, fullArrFlags);
            }
            else
            {
                m_cacheLines[liCacheId]   = fullArrLines;
                m_cacheColors[liCacheId]  = fullArrColor;
                m_cacheColors2[liCacheId] = fullArrColor2;
                m_cacheFlags[liCacheId]   = fullArrFlags;
            }
        }
        return liME;
    }

    // get a color from the color-tag (name, hex-value or lookup-table-value)
    private static int parseColor(String colorString, int defaultColor)
    {
        int color = defaultColor;
        try
        {
            // "0x" selects hexadecimal, and any other number is an index into m_colors. Anything
            // that throws, such as a non-number, an index outside m_colors or a hex value above
            // 0x7FFFFFFF, falls through to a case-insensitive name lookup. If no name matches,
            // defaultColor is returned; if several match, the last one wins.
            if(colorString.startsWith("0x"))
            {
                color = Integer.parseInt(colorString.substring(2), 16);
            }
            else
            {
                color = m_colors[Integer.parseInt(colorString)];
            }
        }
        catch(Exception ex)
        {
            for(int i = 0;i < Defaults.colorNames.length;i++)
            {
                if(colorString.toUpperCase().equals(Defaults.colorNames[i].toUpperCase()))
                {
                    color = Defaults.colorValues[i];
                }
            }
        }
        return color;
    }

    /**
     * Draw the rich text (formatted) text.  Uses the cache of wrapped text
     * so that the text is only wrapped the first time it is displayed.
     *
     * @param graphics the graphics context
     * @param font the font renderer
     * @param text the text to wrap and display
     * @param liX the x offset
     * @param liY the y offset
     * @param liW the available width (margin and scrollbar are subtracted)
     * @param liLH added to the y offset before drawing
     * @param liUnderColor the default colour used when focused
     * @param liPoiColor the default colour used when not focused
     * @param bFocused true to draw with the focused colours
     * @return the number of wrapped lines, or 1 while wrapping is unfinished
     */
    public static int drawRichText(final Graphics graphics, final TextFont font,
                                    String text, final int liX, int liY, int liW, final int liLH,
                                    final int liUnderColor, final int liPoiColor, final boolean bFocused)
    {
        liY += liLH;
        // With liW 240, scrollbarWidth 6 and margin 4, lines are wrapped to 230 pixels starting at
        // liX + 4. This inner width is part of the cache key.
        int liInternalX = liX + AppConfig.margin;
        int liInternalW = liW - AppConfig.scrollBarWidth - AppConfig.margin;
        // the cache slot used for this text
        int liCacheId   = -1;
        int nME         = 0;
        // need this for the LRU algorithm
        long lu = System.currentTimeMillis();

        // The key is the untrimmed text, the inner width and both default colours. Slots fill in
        // order, so the first empty slot is taken at once and a match ends the scan. Otherwise the
        // slot with the oldest access time is reused once the last slot has been checked.
        for(int n = 0; n < m_cacheText.length; n++)
        {
            // if there is an existing entry in position n
            if(m_cacheText[n] != null)
            {
                // if we found the index to use...
                if(m_cacheText[n].equals(text) && m_cacheWidths[n] == liInternalW &&
                        m_cacheParam[n][0] == liUnderColor && m_cacheParam[n][1] == liPoiColor)
                {
                    liCacheId = n;
                    // need this for the LRU algorithm
                    m_cacheTime[liCacheId] = System.currentTimeMillis();
                    n = m_cacheText.length;

                    // if wrapping is complete, count the lines; otherwise
                    // return one.
                    if(m_cacheDone[liCacheId])
                    {
                        // check from the bottom up for the last stored line
                        for(int m = m_cacheLines[liCacheId].length - 1; m >= 0; m--)
                        {
                            // The line arrays are sized by estimate, so the count is the index of
                            // the last non-null line plus one; m = 0 ends the loop.
                            if(m_cacheLines[liCacheId][m] != null)
                            {
                                nME = m + 1;
                                m = 0;
                            }
                        }
                    }
                    else
                    {
                        nME = 1;
                    }
                }
                else
                {
                    // remember the least recently used slot
                    if(lu > m_cacheTime[n])
                    {
                        // lu starts at the current time, so a slot touched within the same
                        // millisecond is never chosen; if all were, the check below falls back to
                        // slot 0.
                        lu = m_cacheTime[n];
                        liCacheId = n;
                    }
                }
                // if no slot was chosen, fall back to the first one
                if(n == (m_cacheText.length - 1) && liCacheId < 0)
                {
                    liCacheId = 0;
                }
                // no match found: wrap the text into the chosen slot
                if((m_cacheText.length == n + 1) && liCacheId >= 0)
                {
                    // set the cache key information
                    m_cacheWidths[liCacheId] = liInternalW;
                    // Reached only after the last slot was checked without a match. The key is
                    // stored before the text is trimmed.
                    m_cacheText[liCacheId] = text;
                    m_cacheParam[liCacheId][0] = liUnderColor;
                    m_cacheParam[liCacheId][1] = liPoiColor;

                    // trim the text so that leading or trailing spaces are not a concern
                    text = text.trim();

                    // set the time for the LRU algorithm
                    m_cacheTime[liCacheId] = System.currentTimeMillis();
                    // If wrapText throws, the slot keeps this key with m_cacheDone false, and
                    // later calls with the same key return 1 and draw nothing.
                    m_cacheDone[liCacheId] = false;

                    // wrap the text into the cache slot
                    nME = wrapText(graphics, font, text, liInternalW, liCacheId, liUnderColor, liPoiColor);
                    m_cacheDone[liCacheId] = true;
                }
            }
            else
            {
                liCacheId = n;

                // set the cache key information
                m_cacheWidths[liCacheId] = liInternalW;
                m_cacheText[liCacheId] = text;
                m_cacheParam[liCacheId][0] = liUnderColor;
                m_cacheParam[liCacheId][1] = liPoiColor;

                // trim the text so that leading or trailing spaces are not a concern
                text = text.trim();

                // set the time for the LRU algorithm
                m_cacheTime[liCacheId] = System.currentTimeMillis();
                m_cacheDone[liCacheId] = false;

                // wrap the text into the cache slot
                nME = wrapText(graphics, font, text, liInternalW, liCacheId, liUnderColor, liPoiColor);
                m_cacheDone[liCacheId] = true;
                n = m_cacheText.length;
            }
        }

        if(m_cacheDone[liCacheId])
        {
            for(int i = 0; i < m_cacheLines[liCacheId].length; i++)
            {
                // Once liY reaches maxHeight no further line is drawn; liY stops advancing, so the
                // rest of the loop does nothing.
                if(liY < AppConfig.maxHeight)
                {
                    // Drawing keeps the slot's access time current for the LRU choice.
                    m_cacheTime[liCacheId] = System.currentTimeMillis();
                    if(m_cacheLines[liCacheId][i] != null)
                    {
                        // draw the cached line.
                        int liLineWidth = 0;
                        int liDrawX;
                        int liStyle;
                        // if the line is right-justified, the words are drawn
                        // in reverse order from the right margin.
                        if((m_cacheFlags[liCacheId][i][0] & 2) == 2)
                        {
                            // Right-aligned words are anchored at their right edge
                            // (Graphics.RIGHT, 8) at liInternalW - liDrawX, which starts at
                            // liInternalX + liInternalW. Each drawn word moves the next edge left
                            // by its width: with x 4 and width 230 the first edge is at 234, and a
                            // 30-pixel word moves the next to 204.
                            liDrawX = -liInternalX;
                            liStyle = 2;
                        }
                        else if((m_cacheFlags[liCacheId][i][0] & 4) == 4)
                        {
                            // measure the line to centre it
                            for(int j = 0; j < m_cacheLines[liCacheId][i].length; ++j)
                            {
                                if((m_cacheFlags[liCacheId][i][j] & 0x10) == 16)
                                {
                                    font.setFont(graphics, AppConfig.boldFont);
                                }
                                else
                                {
                                    font.setFont(graphics, AppConfig.font);
                                }
                                liLineWidth += font.measureText(m_cacheLines[liCacheId][i][j]);
                            }
                            // With x 4, width 230 and a 100-pixel line, drawing starts at 4 + 115
                            // - 50 = 69.
                            liDrawX = liInternalX + liInternalW / 2 - liLineWidth / 2;
                            liStyle = 4;
                        }
                        else
                        {
                            liDrawX = liInternalX;
                            liStyle = 1;
                        }

                        for(int k = 0; k < m_cacheLines[liCacheId][i].length; k++)
                        {
                            // right-justified lines are drawn from the last word
                            int l;
                            if(liStyle == 2)
                            {
                                l = m_cacheLines[liCacheId][i].length - 1 - k;
                            }
                            else
                            {
                                l = k;
                            }

                            // set the colour based on whether the text is focused
                            if(bFocused)
                            {
                                graphics.setColor(m_cacheColors[liCacheId][i][l]);
                            }
                            else
                            {
                                graphics.setColor(m_cacheColors2[liCacheId][i][l]);
                            }

                            // bold (0x10) and underline (0x20) select the font
                            if((m_cacheFlags[liCacheId][i][l] & 0x10) == 16)
                            {
                                // Bold with underline selects largeFont, underline alone altFont.
                                if((m_cacheFlags[liCacheId][i][l] & 0x20) == 32)
                                {
                                    font.setFont(graphics, AppConfig.largeFont);
                                }
                                else
                                {
                                    font.setFont(graphics, AppConfig.boldFont);
                                }
                            }
                            else if((m_cacheFlags[liCacheId][i][l] & 0x20) == 32)
                            {
                                font.setFont(graphics, AppConfig.altFont);
                            }
                            else
                            {
                                font.setFont(graphics, AppConfig.font);
                            }

                            if(liStyle == 2)
                            {
                                font.drawText(graphics,
                                                                   m_cacheLines[liCacheId][i][m_cacheLines[liCacheId][i].length - 1 - k],
                                                                   liInternalW - liDrawX, liY + AppConfig.textOffsetY,
                                                                   AppConfig.textAnchor | Graphics.RIGHT);
                                liDrawX += font.measureText(m_cacheLines[liCacheId][i][m_cacheLines[liCacheId][i].length - 1 - k]);
                            }
                            else
                            {
                                font.drawText(graphics,
                                                                   m_cacheLines[liCacheId][i][k],
                                                                   liDrawX, liY + AppConfig.textOffsetY,
                                                                   AppConfig.textAnchor | Graphics.LEFT);
                                liDrawX += font.measureText(m_cacheLines[liCacheId][i][k]);
                            }
                        }
                    }
                    // Every slot below maxHeight advances liY by one line, including null ones.
                    liY += ActiveLoader.lineHeight;
                }
            }
        }
        return nME;
    }
}
