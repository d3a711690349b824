/*
 * Highlighter encoder for html fragments: escapes the chars that break markup (&, <, >, ") and
 * writes a given string, e.g. "<br>", for each line break (\r\n, \n or \r).
 */
package com.e1c.lucene.text;

import org.apache.lucene.search.highlight.Encoder;

public class LightHtmlEncoder implements Encoder
{
	protected final String newLine;

	public LightHtmlEncoder(String newLine)
	{
		this.newLine = newLine;
	}

	@Override
	public String encodeText(String originalText)
	{
		if (originalText == null || originalText.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder(originalText.length() + 16);
		for (int i = 0, n = originalText.length(); i < n; i++)
		{
			char ch = originalText.charAt(i);
			switch (ch)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r':
				if (i + 1 < n && originalText.charAt(i + 1) == '\n')
					i++;
				sb.append(newLine);
				break;
			case '\n': sb.append(newLine); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
