/*
 * Runs SearchExample.main on a temporary folder and checks its printed output for a query that
 * finds one hit and one that finds none.
 */
package com.e1c.lucene.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class SearchExampleTest {

	static String run(String folder, String query) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured in a buffer and System.out restored in finally, so a throwing main
		// leaves later output untouched.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			SearchExample.main(new String[] { folder, query });
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void printsHitsWithHighlightedFragmentsAndNoneForOtherWords() throws Exception {
		String folder = Files.createTempDirectory("example").toString();
		String found = run(folder, "хранилище price:[100 TO 2000]");
		// The expected fragment marks склада in <b> tags although the query word is хранилище.
		assertTrue(found, found.contains("Found: 1") && found.contains("продажу товаров со <b>склада</b>"));
		assertTrue(run(folder, "самолет").contains("Found: 0"));
	}
}
