/*
 * Reads R.java from the repository's root commit through git, matches each inner class header and
 * int field in it, and compares each value with the same field of the built R class by reflection.
 * Fields no longer defined are skipped, and more than 300 must match, so an empty or misparsed
 * file cannot pass.
 */
package com.dalratix.ydis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource the generated R defines keeps the id the first commit's R.java gave it. */
public class ResourceIdTest {

	/**
	 * Runs git in the working directory and returns its standard output; a non-zero exit fails the
	 * test.
	 */
	private static String git(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "git";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		assertEquals(0, p.waitFor());
		return out.toString("UTF-8");
	}

	@Test
	public void pinnedIdsMatchTheFirstCommit() throws Exception {
		// rev-list --max-parents=0 lists root commits; the first one listed is used.
		String first = git("rev-list", "--max-parents=0", "HEAD").trim().split("\\s+")[0];
		String old = git("show", first + ":src/main/java/com/dalratix/ydis/R.java");
		// Group 1 is a class name, which sets type for the ints after it; groups 2 and 3 are a
		// field name and its hex value, so 0x10 parses to 16.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=0x([0-9a-f]+);").matcher(old);
		String type = null;
		int checked = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
				continue;
			}
			Field f;
			try {
				f = Class.forName("com.dalratix.ydis.R$" + type).getField(m.group(2));
			} catch (ClassNotFoundException | NoSuchFieldException notDefined) {
				continue;
			}
			assertEquals(type + "." + m.group(2), Integer.parseInt(m.group(3), 16), f.getInt(null));
			checked++;
		}
		assertTrue(checked > 300);
	}
}
