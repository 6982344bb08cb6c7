/*
 * Compares each int constant in the aapt-generated R.java under target/aapt-r with the field of
 * the same name in the compiled R class, by reflection, one nested type at a time.
 */
package com.welnero.utility.Wanderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The ids that aapt gives the resources are those of the committed R, which the code uses. */
public class ResourceIdsTest {
    @Test
    public void aaptGivesEachResourceItsCommittedId() throws Exception {
        String aapt = new String(Files.readAllBytes(Paths.get("target/aapt-r/com/welnero/utility/Wanderer/R.java")),
                StandardCharsets.UTF_8);
        // DOTALL lets a class body span lines, and the lazy match ends it at the first closing
        // brace.
        Matcher type = Pattern.compile("class (\\w+) \\{(.*?)\\}", Pattern.DOTALL).matcher(aapt);
        int count = 0;
        while (type.find()) {
            Matcher entry = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (entry.find()) {
                Class<?> committed = Class.forName(R.class.getName() + "$" + type.group(1));
                assertEquals(type.group(1) + "." + entry.group(1), (int) Integer.decode(entry.group(2)),
                        committed.getField(entry.group(1)).getInt(null));
                count++;
            }
        }
        // Fails if the patterns matched little, which would otherwise pass with almost nothing
        // compared.
        assertTrue(count > 100);
    }
}
