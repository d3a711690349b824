/*
 * Writes reference names into a full text and finds them again, and splits a full text at the
 * presentable-part delimiter, using the chars and strings held in TextMarkupConfig.
 * markUpReferenceName wraps a name in the start and end chars and escapes any end char inside it.
 * Both findReferenceName overloads search backward from the fragment start for the start char,
 * then pass the work to findReferenceNameRange. trySelectPresentableTextPart uses the marker only
 * for texts of at least solidDocMaxSize chars, and presentableTextUsage decides whether the text
 * is cut at the delimiter or kept whole together with the delimiter index.
 */
package com.e1c.lucene.text;

import com.e1c.base.text.TextRange;
import com.e1c.base.text.TextSegment;
import com.e1c.core.text.CountWhile;
import com.e1c.fts.api.model.FtsPresentableTextUsage;
import com.e1c.lucene.text.api.ITextMarkupTools;
import com.e1c.lucene.text.api.PresentableTextPart;

import java.util.Objects;

public class TextMarkupTools implements ITextMarkupTools
{
  protected final TextMarkupConfig cfg;

  protected final FtsPresentableTextUsage presentableTextUsage;
  protected final int solidDocMaxSize;
  
  /**
   * solidDocMaxSize is not checked. The one-argument constructor passes Integer.MAX_VALUE, so the
   * marker branch is reached only by a text of exactly that length.
   */
  public TextMarkupTools(
      TextMarkupConfig cfg
    , FtsPresentableTextUsage presentableTextUsage
    , int solidDocMaxSize)
  {
    this.cfg = Objects.requireNonNull(cfg);
    this.solidDocMaxSize = solidDocMaxSize;
    this.presentableTextUsage = Objects.requireNonNull(presentableTextUsage);
  }
  
  public TextMarkupTools(TextMarkupConfig cfg)
  { this(cfg, FtsPresentableTextUsage.UseBothParts, Integer.MAX_VALUE);
  }

  @Override
  public TextSegment findReferenceName(String originalText, int fragmentStart, int fragmentEnd)
  {
    // A reversed fragment, or one running past the text, gives null instead of an exception. The
    // segment returned holds only the name, without the start and end chars.
    if (fragmentStart > fragmentEnd 
        || fragmentEnd > originalText.length())
      return null;
    
    int iStart = originalText.lastIndexOf(cfg.refNameStartChar, fragmentStart);
    TextRange range = findReferenceNameRange(originalText, iStart, fragmentEnd);
    if (range == null)
      return null;

    return TextSegment.of(originalText, range.start, range.end);
  }
  
  @Override
  public TextRange findReferenceName(StringBuilder originalText, int fragmentStart, int fragmentEnd)
  {
    if (fragmentStart > fragmentEnd 
        || fragmentEnd > originalText.length())
      return null;
    
    // StringBuilder.lastIndexOf takes a String, so the start char is turned into a one-char string
    // here.
    int iStart = originalText.lastIndexOf("" + cfg.refNameStartChar, fragmentStart);
    return findReferenceNameRange(originalText, iStart, fragmentEnd);
  }
  
  @Override
  public String markUpReferenceName(String refName, String whiteSpace)
  {
    StringBuilder sb = new StringBuilder(refName.length() + whiteSpace.length() + 4);
    sb.append(cfg.refNameStartChar);
    
    if (refName.indexOf(cfg.refNameEndChar) < 0)
    {
      sb.append(refName);
    } 
    else
    {
      char endChar = cfg.refNameEndChar;
      for (
        int i = 0, e = refName.length(); 
        i < e;
        i++)
      {
        char ch = refName.charAt(i);
        // Each end char inside the name is followed by the escape char, so findReferenceNameRange
        // reads past it. With '#' as the escape char, 'A:B' and whitespace ' ' give the start
        // char, then 'A:#B:', then ' '.
        if (ch == endChar)
        {
          sb.append(endChar);
          sb.append(cfg.refNameEscapeChar);
        } else
        {
          sb.append(ch);
        }
      }
    }

    sb.append(cfg.refNameEndChar);
    sb.append(whiteSpace);
    return sb.toString();
  }
  
  protected TextRange findReferenceNameRange(CharSequence originalText, int iStart, int fragmentEnd)
  {
    final int 
        idx = iStart;
    if (idx < 0)
      return null;
    
    // Scanning starts after the start char. The leading chars that isNotStartCharForName accepts
    // are skipped, and if there are refNameMaxLength or more of them, no name is reported.
    iStart++;
    
    int nSkip = CountWhile.isTrue(originalText, iStart, fragmentEnd, this::isNotStartCharForName);
    if (nSkip >= cfg.refNameMaxLength)
      return null;

    iStart += nSkip;
    
    // The scan covers at most refNameMaxLength chars and never goes past fragmentEnd. An end char
    // followed by the escape char stays part of the name, while an end char at the last scanned
    // position ends it. Example: 'S Foo: x' with S the start char at 0 gives iStart 2 after one
    // skipped space, ':' at 5, and the range [2,5).
    int iEnd = Math.min(fragmentEnd, iStart + cfg.refNameMaxLength);
    char endChar = cfg.refNameEndChar;
    int len = 0;
    for (int i = iStart; i < iEnd; i++)
    {
      char ch = originalText.charAt(i);
      if (ch == endChar)
      {
        char next = 0; 
        if (i + 1 < iEnd)
          next = originalText.charAt(i+1);
        if (next != cfg.refNameEscapeChar)
        {
          len = i-iStart;
          break;
        }
      }
    }

    // len stays 0 both when no unescaped end char is found and when the end char comes right after
    // the skipped prefix, so both cases give null.
    if (len == 0)
      return null;

    return TextRange.of(iStart, iStart + len);
  }
  
  /**
   * The two hard-coded chars equal the default refNameEscapeChar and refNameStartChar. Changing
   * those values in the config does not change this test.
   */
  protected final boolean isNotStartCharForName(char ch)
  { 
    return Character.isWhitespace(ch)
        || ch == '\u200d'
        || ch == '\u200b'
        || ch <= 0x20;
  }
  
  /** Finds the expected 'presentable text part' in the full text string.
   */
  @Override
  public PresentableTextPart trySelectPresentableTextPart(String text)
  {
    final String delim = cfg.presentableTextPartDelimiter;
    final String marker = cfg.presentableTextPartMarker;

    if (delim.isEmpty())
    {
      return new PresentableTextPart(text, -1);
    }

    if (text.endsWith(delim))
    {
      return new PresentableTextPart(text, -1);
    }

    if (text.length() >= solidDocMaxSize
        && !marker.isEmpty())
    {
      // For long texts the split point is the first delimiter after the last marker, not the last
      // delimiter in the text. With no marker, or no delimiter after it, the text stays whole.
      int i = text.lastIndexOf(marker);
      if (i < 0)
      {
        return new PresentableTextPart(text, -1);
      }

      i = text.indexOf(delim, i);
      if (i > 0)
      {
        if (presentableTextUsage == FtsPresentableTextUsage.UseOnlyPresentablePart)
        {
          text = text.substring(0, i);
          return new PresentableTextPart(text, -1);
        } else 
        {
          return new PresentableTextPart(text, i);
        }
      } else 
      {
        return new PresentableTextPart(text, -1);
      }
    } 

    // Example: in 'Title<D>body' with delimiter <D> at 5, UseOnlyPresentablePart gives 'Title' and
    // -1; any other usage gives the full text and 5.
    int i = text.lastIndexOf(delim);
    if (i < 0)
    {
      return new PresentableTextPart(text, -1);
    }

    if (presentableTextUsage == FtsPresentableTextUsage.UseOnlyPresentablePart)
    {
      text = text.substring(0, i);
      return new PresentableTextPart(text, -1);
    } else 
    {
      return new PresentableTextPart(text, i);
    }
  }
}
