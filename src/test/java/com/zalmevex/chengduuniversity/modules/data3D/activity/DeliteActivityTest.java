/*
 * Opens DeliteActivity with title, id and text extras and reads its textView once it holds text.
 * There are three cases: text passed in is shown as given, an empty text with id "1" is fetched
 * from CampusServer, and id "3" with empty text yields the fallback message.
 */
package com.zalmevex.chengduuniversity.modules.data3D.activity;

import static com.zalmevex.chengduuniversity.modules.start.StartActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.zalmevex.chengduuniversity.R;
import com.zalmevex.stub.server.CampusServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeliteActivityTest {

    private String shown(String id, String delite) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliteActivity.class)
                .putExtra("title", "图书馆").putExtra("id", id).putExtra("delite", delite);
        TextView text = (TextView) Robolectric.buildActivity(DeliteActivity.class, intent).setup().get().findViewById(R.id.textView);
        // Any filling of the text may arrive later, so this polls through
        // StartActivityTest.waitFor until something is shown.
        waitFor(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    @Test
    public void showsThePassedTextOrFetchesItByIdOrSaysThereIsNone() throws Exception {
        assertEquals("食堂二楼", shown("0", "食堂二楼"));
        CampusServer.start();
        assertEquals("图书馆：馆藏图书两百余万册，设有自习室与电子阅览室。", shown("1", ""));
        assertEquals("暂无简介", shown("3", ""));
    }
}
