/*
 * Checks VersionUtil's two readers of DataInfo lists: getWebInfos reads the list from the local
 * CampusServer's URL, and getFileInfos reads a JSON array from a file, returning null when the
 * file is absent.
 */
package com.zalmevex.zutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.zalmevex.mapview.util.datautil.MapDataUtil20.DataInfo;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionUtilTest {
    @After
    public void tearDown() {
        CampusServer.stop();
    }

    @Test
    public void readsVersionListFromServerAndFile() throws Exception {
        CampusServer.start();
        ArrayList<DataInfo> web = VersionUtil.getWebInfos(
                "http://maps.campus.example/appMap_getMapData?type=list&name=x&dataKeys=ALL,1020");
        assertEquals(3, web.size());
        // The first entry's subKeys join both floors' keys with ';'.
        assertEquals("ALL,1020,102010;ALL,1020,102020", web.get(0).subKeys);
        assertEquals("2F", web.get(2).name);
        assertEquals(1, web.get(2).version);
        // The relative path resolves against the working directory, so the test must run from the
        // project root.
        assertEquals(new File("stubs/server/map/1020-2F.txt").length(), web.get(2).length);

        File file = File.createTempFile("versions", ".list");
        file.deleteOnExit();
        // A single-element array; only its version is checked.
        Files.writeString(file.toPath(), "[{\"type\":\"data\",\"key\":\"K\",\"name\":\"n\",\"length\":5,\"version\":7}]\n");
        assertEquals(7, VersionUtil.getFileInfos(file.toString()).get(0).version);
        // A missing file yields null rather than an empty list or an exception.
        assertNull(VersionUtil.getFileInfos(file + ".missing"));
    }
}
