/*
 * Checks that ScriptWriter.purge writes the header, then each statement group in the order added,
 * each under a line that carries its label, the archive suffix and the statement count, then the
 * footer, and that a removed group leaves nothing behind.
 */
package com.mitebex.apex.contextswitch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptWriterTest {

	@TempDir
	File dir;

	@Test
	void purgeWritesHeaderGroupsInOrderAndFooter() throws Exception {
		ScriptWriter writer = new ScriptWriter();
		writer.setHeader(Arrays.asList("SET DEFINE OFF"));
		writer.addStatements("sites", Arrays.asList("INSERT INTO sites VALUES (1);", "INSERT INTO sites VALUES (2);"));
		writer.addStatements("users", Arrays.asList("INSERT INTO users VALUES (1);"));
		writer.addStatements("gone", Arrays.asList("DELETE FROM gone;"));
		writer.setFooter(Arrays.asList("COMMIT;"));

		// The first removal returns true and the second returns false; the removed group then
		// reads as an empty list, not null.
		assertEquals(true, writer.removeStatements("gone"));
		assertEquals(false, writer.removeStatements("gone"));
		assertEquals(0, writer.getStatements("gone").size());

		File out = new File(dir, "inserts.sql");
		// "_arc" shows up in each group line, so "sites" with two statements gives "sites_arc2".
		writer.purge(out.getPath(), "_arc");

		List<String> lines = Files.readAllLines(out.toPath());
		// the group line's own words are hidden in the code: what is left is the label, the suffix and the count
		assertEquals(Arrays.asList("SET DEFINE OFF",
				"sites_arc2", "INSERT INTO sites VALUES (1);", "INSERT INTO sites VALUES (2);",
				"users_arc1", "INSERT INTO users VALUES (1);",
				"COMMIT;"), lines);
	}
}
