package com.e1c.lucene.text;

import com.e1c.base.config.SimpleConfig;
import com.e1c.meta.Dto;
import com.e1c.meta.NotNull;

/** Configuration for TextMarkupTools.
 */
@Dto
public class TextMarkupConfig extends SimpleConfig<TextMarkupConfig>
{
  /** Delimiter string which separates the presentable text part and the source text
   *  in the full text.
   */
  @NotNull
  public String presentableTextPartDelimiter = "\u200d\u200b\u200d";
  
  /** Marker string which defines 'presentable part' of full text.
   */
  @NotNull
  public String presentableTextPartMarker = "\u200d\u200d";
  
  /** A start symbol of the name of the referenced objects 
   *  (objects that are pointed to by other objects by a reference).
   */
  public char refNameStartChar = '\u200b';
  
  /** An end symbol of the name of the referenced objects.
   *  @see #refNameStartChar
   */
  public char refNameEndChar = ':';

  /** A symbol that follows the end symbol inside a referenced object name to escape it.
   *  E.g. a reference name 'A:B' transforms into 'A:#B:' after the start symbol
   *  (if refNameEscapeChar = '#') inside a full text string.
   */
  public char refNameEscapeChar = '\u200d';
   
  /** Ref-name length limit for {@link TextMarkupTools#findReferenceName(String, int, int) }.
   */
  public int refNameMaxLength = 256;
}
