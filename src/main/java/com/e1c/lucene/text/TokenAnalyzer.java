/*
 * Sorts one query token into TokenFlags. It counts the wildcards, letters, capitals, digits,
 * dashes, apostrophes and dots in a single pass, then tests those counts in a fixed order: prefix,
 * wildcard, abbreviation, number, then word or term with Complex and Digits added.
 */
package com.e1c.lucene.text;

import com.e1c.fts.api.text.ITokenAnalyzer;
import com.e1c.fts.api.text.TokenFlags;

public class TokenAnalyzer implements ITokenAnalyzer
{
  @Override
  public TokenFlags analyseToken(String token)
  { 
    int len = token.length();
    
    // Star '*'
    int wildcards = 0;
  
    // Question '?'
    int quesions = 0;
    
    // Upper case letters;
    int upCase = 0;
    
    // Upper case of first letters;
    int startUpCase = 0;
    
    // Letters, except digits
    int letters = 0;
    
    // Symbol '-' - dash
    int wordDash = 0;
    
    // Apostrophe;
    int wordQuote = 0;
    
    // digits
    int digits = 0;
    
    // Start '.' 
    boolean dotStart = false;
    // Mid '.' 
    int dotsMid = 0;
    // Other
    int otherSymbols = 0; 
    
    // An empty token, one over 512 chars, or one containing whitespace gives None.
    if (len == 0 || len > 512)
      return TokenFlags.None;
  
    for (int i = 0; i < len; i++)
    {
      char ch = token.charAt(i);
      
      if      (ch == '*') wildcards++;
      else if (ch == '?') quesions++;
      else if (Character.isLetter(ch))
      {
        letters++;
        if (Character.isUpperCase(ch))
        {
          if (i == 0)
            startUpCase++;
          else if (isApos(token.charAt(i-1)))
            startUpCase++;
          upCase++;
        }
      } 
      else if (ch == '-')
      {
        // Only an inner dash joins words. A dash at either edge, or a leading apostrophe, counts
        // as another symbol.
        if (i > 0 && i < len-1)
          wordDash++;
        else otherSymbols++;
      }
      else if (isApos(ch))
      {
        if (i > 0)
          wordQuote++;
        else 
          otherSymbols++;
      }
      else if (ch >= '0' && ch <= '9')
      { 
        digits++;
      }
      else if (ch == '.')
      {
        // A trailing dot is not counted, so '12.' gives Term with Digits.
        if (i == 0)
          dotStart = true;
        else if (i < len-1)
          dotsMid++;
      }
      else if (Character.isWhitespace(ch))
      { 
        return TokenFlags.None;
      }
      else
      { 
        otherSymbols++;
      }
    }
    
    // 'ab*' is a Prefix, and '*' alone is a Term. Wildcards with no letter or digit fall through
    // to the checks below.
    if (quesions == 0 && wildcards == 1
        && token.charAt(len-1) == '*')
    {
      TokenFlags flags = token.length() > 1? TokenFlags.Prefix : TokenFlags.Term;
      if (wordDash > 0) flags = flags.or(TokenFlags.Complex);
      return flags;
    }
    else if ((quesions > 0 || wildcards > 0)
      && (letters > 0 || digits > 0))
    {
      TokenFlags flags = TokenFlags.Wildcard;
      if (wordDash > 0) flags = flags.or(TokenFlags.Complex);
      if (digits > 0) flags = flags.or(TokenFlags.Digits);
      return flags;
    }
  
    // 'O'Neil' is a Word, not an Abbr, because its apostrophe makes letters differ from len, while
    // 'NATO' is an Abbr.
    boolean maybeWord = (len - wordDash - wordQuote - letters) == 0;
  
    TokenFlags flags = TokenFlags.Term;
    if (maybeWord) flags = TokenFlags.Word;
  
    if (letters == len && upCase > 1) 
      return TokenFlags.Abbr;
  
    if (wordDash > 0) flags = flags.or(TokenFlags.Complex);
    if (digits > 0) 
    {
      // '3.14' gives 3 digits, which equals len 4 minus one inner dot, so it is a Number. '.5' is
      // a Number through the leading-dot case.
      int nd = len - dotsMid; 
      if (digits == nd)
        return TokenFlags.Number;
      else if (dotStart && digits == len-1)
        return TokenFlags.Number;
      else flags = flags.or(TokenFlags.Digits);
    }
  
    return flags;
  }
  
  public static boolean isApos(char ch)
  { 
    return ch == '\''
        || ch == '\u2019'
        || ch == '\u2018';
  }
}
