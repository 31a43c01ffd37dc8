/*
 * Checks that the plug-in's Gson reads its models by their serialized names, including the bundled
 * mod_config asset. It also checks that malformed input fails with the plug-in's exceptions, and
 * that ElementList keeps nulls and order in its text, equality and hash.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.teltavel.plugin.main.logic.model.EpPluginConfig;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;

import org.junit.Test;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class JsonTest {
    @Test
    public void readsTheModelsBySerializedNames() throws IOException {
        EpPluginConfig config = new Gson().fromJson("{\"force_update\": true, \"toast_update_tips\": \"new\","
                + " \"anti_addiction\": {\"on_off\": true, \"status\": \"1\","
                + " \"cycle\": [{\"day\": [\"6\", \"7\"], \"start\": \"20:00\", \"end\": \"21:00\"}]},"
                + " \"other_api\": {\"plugin_update_url\": \"u\"}}", EpPluginConfig.class);
        assertTrue(config.isForceUpdate());
        // toast_update is absent from the input, so it reads as false.
        assertFalse(config.isToastUpdate());
        assertEquals("new", config.getToastUpdateTips());
        assertEquals("1", config.getAntiAddictionSetting().getStatus());
        assertEquals("7", config.getAntiAddictionSetting().getCycle().get(0).getDay().get(1));
        // The JSON key plugin_update_url fills the field pluginAppDigestUrl.
        assertEquals("u", config.getOtherApi().pluginAppDigestUrl);

        // Reads the real asset shipped under src/main/assets, so edits to that file can break this
        // test.
        try (Reader reader = new FileReader("src/main/assets/modplugin/mod_config")) {
            PackConfig pack = new Gson().fromJson(reader, PackConfig.class);
            assertEquals("20001", pack.pluginId);
            assertEquals(1002, pack.dialogWinTypeConfig.getSecondType());
            assertTrue(pack.mainPluginConfig.getAttachClassNames().isEmpty());
            assertEquals("example guild", pack.gameGuild.name);
        }
        // Input with no content reads as null rather than throwing.
        assertNull(new Gson().fromJson("", EpPluginConfig.class));
    }

    @Test
    public void badJsonAndFailedReads() {
        // A bad literal, an unclosed object, a number where an object belongs and a second
        // document after the first all fail as PluginException.
        assertThrows(PluginException.class, () -> new Gson().fromJson("{\"force_update\": tru}", EpPluginConfig.class));
        assertThrows(PluginException.class, () -> new Gson().fromJson("{\"force_update\": true", EpPluginConfig.class));
        assertThrows(PluginException.class, () -> new Gson().fromJson("{\"anti_addiction\": 5}", EpPluginConfig.class));
        assertThrows(PluginException.class, () -> new Gson().fromJson("{} {}", EpPluginConfig.class));
        // A reader whose every read fails with IOException.
        Reader failing = new Reader() {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                throw new IOException("disk gone");
            }

            @Override
            public void close() {
            }
        };
        assertThrows(IdCardException.class, () -> new Gson().fromJson(failing, EpPluginConfig.class));
    }

    @Test
    public void elementListKeepsNullsAndOrder() {
        ElementList list = new ElementList();
        list.append(new ElementPrimitive(1));
        // A null appended is stored as NullElement.INSTANCE, so it prints as null and compares
        // equal to an explicit NullElement with the same hash.
        list.append(null);
        list.append(new ElementPrimitive("a"));
        assertEquals("[1,null,\"a\"]", list.toString());
        assertTrue(list.iterator().hasNext());

        ElementList same = new ElementList();
        same.append(new ElementPrimitive(1));
        same.append(NullElement.INSTANCE);
        same.append(new ElementPrimitive("a"));
        assertEquals(list, same);
        assertEquals(list.hashCode(), same.hashCode());

        ElementList reversed = new ElementList();
        reversed.append(new ElementPrimitive("a"));
        reversed.append(NullElement.INSTANCE);
        reversed.append(new ElementPrimitive(1));
        // Equality depends on order: the same elements reversed are not equal.
        assertFalse(list.equals(reversed));
    }
}
