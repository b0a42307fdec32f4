/*
 * Parses the R.java that aapt wrote under target/aapt-r with two regular expressions, and checks
 * field by field, through reflection, that the compiled R classes hold the same ids.
 */
package com.bramevan.android;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every resource that aapt packaged has the id of the checked-in R.java, which the code is compiled
 * against.
 */
public class ResourceIdsTest {

	@Test
	public void packagedIdsEqualTheCheckedInR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")), "UTF-8");
		Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(generated);
		int count = 0;
		while (type.find()) {
			Matcher field = Pattern.compile("int (\\w+)=0x(\\w+);").matcher(type.group(2));
			while (field.find()) {
				int id = Class.forName("com.bramevan.android.R$" + type.group(1)).getField(field.group(1)).getInt(null);
				assertEquals(type.group(1) + "." + field.group(1), Integer.parseInt(field.group(2), 16), id);
				count++;
			}
		}
		// The lower bound fails the test if the patterns stop matching, instead of letting it pass
		// with nothing compared.
		assertTrue(count > 200);
	}
}
