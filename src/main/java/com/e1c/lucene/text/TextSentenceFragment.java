/*
 * Picks a fragment of at most maxSize chars from a text segment, preferring to start at a sentence
 * or clause and to end at a sentence or word bound. findFragment finds a start with the static
 * regexes through startOfMatch and endOfMatch. It then extends the end over successive bounds
 * until the length reaches about two thirds of maxSize. trimSentenceRightBound and nextRightBound
 * pull an over-long end back to a word end, and the two trim methods move one edge of a segment
 * off the middle of a word.
 */
package com.e1c.lucene.text;

import com.e1c.base.text.TextSegment;
import com.e1c.core.text.Str;
import com.e1c.fts.api.text.ITextSentenceFragment;
import com.e1c.meta.Stateless;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Stateless
public class TextSentenceFragment implements ITextSentenceFragment
{
  public final static ITextSentenceFragment Instance = new TextSentenceFragment();
  
  protected TextSentenceFragment() {}

  public TextSegment findFragment(String text, int start, int maxSize) 
  {
    return findFragment(TextSegment.cure(text, start, text.length()), maxSize);
  }
  
  @Override
  public TextSegment findFragment(TextSegment segment, int maxSize) 
  {
    if (maxSize < 1)
    { 
      throw new IllegalArgumentException("The argument 'maxSize' must be greater than 0.");
    }
    
    // minimal suitable sentence length 
    int optimalLen = maxSize - maxSize / 3;

    // optimalLen is computed from the requested size before clamping: maxSize 90 gives 60. Both
    // values are then limited to the segment length, and an empty segment gives an empty result.
    maxSize = Math.max(0, Math.min(segment.length(), maxSize));
    
    if (optimalLen > maxSize) 
      optimalLen = maxSize;
    if (optimalLen <= 0 
        || maxSize == 0) 
      return TextSegment.empty(segment);

    int startSentence = -1;

    int 
        start = segment.start
      , end = segment.end;
    
    String text = segment.source;
    
    // Find start of a sentence
    if (start == 0)
    {
      // Sentence from start of a text
      startSentence = start; 
    } else 
    {
      // Away from the text start, a capitalized word is tried first. It is dropped if fewer than
      // optimalLen/3 chars remain before the segment end.
      startSentence = startOfMatch(getStartSentenceRegex(), start, end, text);
      if (startSentence > 0)
      {
        int rest = end - startSentence;
        if (rest < (optimalLen / 3))
        {
          startSentence = -1;
        }
      }
    }
    if (startSentence < start)
    {
      // The next choice is the word after a closing bracket or a comma-like mark and whitespace,
      // which needs at least optimalLen/2 chars remaining.
      startSentence = endOfMatch(getMiddleSentenceRegex(), start, end, text);
      if (startSentence > 0)
      {
        int rest = end-startSentence;
        if (rest < (optimalLen / 2))
        {
          startSentence = -1;
        }
      }
    }

    if (startSentence < start)
    {
      // Ok, what about start of a word

      startSentence = startOfMatch(getStartWordRegex(), start, end, text);

      if (startSentence < start)
      {
        // So, we have to pick out words...

        // Minimal fragment
        int newEnd = Math.min(end, start + maxSize + 1);
        
        // The window holds maxSize+1 chars, so unless the whole segment fits, trimming cuts back
        // at least once to a word end.
        return trimSentenceRightBound(text, start, newEnd, maxSize);
      }
    }

    int prevSize = 0;
    int nextStart = startSentence;

    // Sentence ends are tried first; once none is found, the loop switches to word ends for good.
    // The size is always measured from the fixed startSentence. With maxSize 90 and ends at 40 and
    // 75, the end at 40 falls below optimalLen 60, so the loop goes on and returns the fragment
    // ending at 75.
    Pattern endBound = getEndSentenceRegex();
    
    while(true)
    {
      int endSentence = endOfMatch(endBound, nextStart, end, text);

      if (endSentence < 0 && endBound != getEndWordRegex())
      {
        endBound = getEndWordRegex();
        endSentence = endOfMatch(endBound, nextStart, end, text);
      }

      if (endSentence < 0)
        break;

      int size = endSentence - startSentence;
      if (size >= optimalLen && size <= maxSize)
      {
        return new TextSegment(text, startSentence, endSentence);
      }

      // The first end past maxSize is cut back to a word bound instead of returning the previous
      // shorter fragment.
      if (size > maxSize)
      {
        return trimSentenceRightBound(text, startSentence, endSentence, maxSize);
      }

      nextStart = endSentence;
      prevSize = size;
    }

    // When no more ends are found, the longest fragment so far is used, even if it is below
    // optimalLen.
    if (prevSize > 0)
    {
      return new TextSegment(text, startSentence, startSentence + prevSize);
    }
    
    int iEnd = Math.min(end, startSentence + maxSize + 1);
    return trimSentenceRightBound(text, startSentence, iEnd, maxSize);
  }
  
  /** Tries to move left bound to the start of a word.
   */
  @Override
  public TextSegment trimLeftToWordBound(TextSegment segment)
  {
    // Only a start with letters or digits on both sides is moved. In 'hello world', a start of 2
    // moves to 6. A word start found past the end gives an empty segment at the end.
    if (segment.start == 0)
      return segment;

    boolean skip = segment.start > 0 
        && isSplitWord(segment.source, segment.start);

    if (!skip)
      return segment;

    Matcher m = getStartWordRegex().matcher(segment.source);
    if (!m.find(segment.start))
      return segment;

    int mStart = m.start();
    if (mStart > segment.end)
    {
      return TextSegment.empty(segment.source, segment.end);
    }
    return new TextSegment(segment.source, mStart, segment.end);
  }
  
  /** Tries to move right bound to the end of a word.
   */
  @Override
  public TextSegment trimRightToWordBound(TextSegment segment)
  {
    if (segment.isEmpty()) 
      return segment;

    boolean trim = false;
    // The end is cut back when the segment reaches the source end on a word char, or when word
    // chars lie on both sides of the end. '\0' is passed to aheadChar as the default.
    if (segment.end == segment.source.length() 
        && isWordChar(segment.lastChar()))
    {
      trim = true;
    }

    if (!trim
        && isWordChar(segment.lastChar())
        && isWordChar(segment.aheadChar('\0')))
    {
      trim = true;
    }

    if (!trim)
      return segment;

    int nextBound = nextRightBound(segment.source, segment.start, segment.end);
    if (nextBound > segment.start)
    {
      return new TextSegment(segment.source, segment.start, nextBound);
    }

    return TextSegment.empty(segment);
  }
  
  protected int startOfMatch(Pattern regex, int start, int end, CharSequence text)
  { 
    Matcher m = regex.matcher(text);
    if (m.find(start))
    {
      if (m.start() >= end)
        return -1;

      return m.start();

    }
    return -1;
  }
  
  /**
   * A match ending past end, or ending at start, gives -1, so the loop in findFragment always
   * moves forward or stops.
   */
  protected int endOfMatch(Pattern regex, int start, int end, CharSequence text)
  { 
    Matcher m = regex.matcher(text);
    if (m.find(start))
    {
      int newPos = m.end();
      if (newPos > end)
        return -1;
      if (newPos == start)
        return -1;
      return newPos;
    }
    return -1;
  }
  
  protected boolean isSplitWord(CharSequence text, int start)
  { 
    if (start == 0)
      return false;
    
    if (Character.isLetterOrDigit(text.charAt(start-1))
        && Character.isLetterOrDigit(text.charAt(start)))
    {
      return true;
    }
    return false;
  }
  
  /**
   * The size may stay above maxSize if no earlier bound exists or the bound stops moving.
   */
  public TextSegment trimSentenceRightBound(String text, int start, int end, int maxSize)
  {
    int newEnd = end;
    int size = (end - start);
    while (size > maxSize)
    {
      int nextBound = nextRightBound(text, start, newEnd);

      if (nextBound == -1)
        break;

      newEnd = nextBound;
      int newSize = newEnd - start;
      if (newSize == size)
        break;
      size = newSize;
    }

    return new TextSegment(text, start, newEnd);
  }
  
  /**
   * The bound is one past the word char found before the separator, so the separator is excluded.
   * Either search landing before start gives -1.
   */
  public static int nextRightBound(CharSequence text, int start, int end)
  {
    int e = Str.lastIndexOf(text, end - 1, TextSentenceFragment::isWordSeparator);
    if (e == -1)
      return -1;

    if (e < start)
      return -1;

    e = Str.lastIndexOf(text, e, TextSentenceFragment::isWordChar);

    if (e == -1)
      return -1;

    if (e < start)
      return -1;

    return e + 1;
  }
  
  protected static boolean isWordChar(char c)
  {
    return Character.isLetterOrDigit(c) 
        || Character.isAlphabetic(c);
  }
  
  /**
   * Separators are chars up to space, plus / ( ) " ! : ; < = > ? [ \ ] { | }. Dots, commas,
   * hyphens, apostrophes and chars above '}' are not separators.
   */
  protected static boolean isWordSeparator(char c)
  {
    if (c <= 0x20)
      return true;

    if (c < ':')
    {
      return c == '/'
          || c == '('
          || c == ')'
          || c == '"'
          || c == '!';
    }

    // C > '9'

    if (c <= '?')
      return true;

    if (c <= '}')
    {
      if (c >= '{')
        return true;
      return c >= '[' && c <= ']';
    }

    // C > '}'
    return false;
  }
  
  public Pattern getStartWordRegex()
  { return startWordRegex;
  }
  
  public Pattern getEndWordRegex()
  { return endWordRegex;
  }
  
  public Pattern getStartSentenceRegex()
  { return startSentenceRegex;
  }
  
  public Pattern getMiddleSentenceRegex()
  { return middleSentenceRegex;
  }
  
  public Pattern getEndSentenceRegex()
  { return endSentenceRegex;
  }

  /**
   * The sentence-end pattern needs whitespace or a line end after the mark, so '3.14' is not
   * treated as a sentence end.
   */
  static protected Pattern 
      startWordRegex = Pattern.compile(
        "(?<=^|\\s[" + "(" + "{" + "\"" + "\\[" + "<" + "|" + "/" + "\\\\" + "]?)(\\w)"
        , Pattern.UNICODE_CHARACTER_CLASS
        | Pattern.MULTILINE)
    , endWordRegex   = Pattern.compile(
        "(\\w)(?=\\s+|\\W+$)"
        , Pattern.UNICODE_CHARACTER_CLASS
        | Pattern.MULTILINE)
    
    , startSentenceRegex  = Pattern.compile("(?<=^|\\s)(\\p{Lu}\\p{Ll}*)(?=[ ]\\p{Ll}|\\W|$)"
        , Pattern.UNICODE_CHARACTER_CLASS
        | Pattern.MULTILINE)
    
    , middleSentenceRegex = Pattern.compile(
        "([\\],:;!?)}]\\s+)(?=\\w)"
        , Pattern.UNICODE_CHARACTER_CLASS
        | Pattern.MULTILINE)
    , endSentenceRegex    = Pattern.compile(
        "[;.\"'!?](?=\\s|$)"
        , Pattern.UNICODE_CHARACTER_CLASS
        | Pattern.MULTILINE);
}
