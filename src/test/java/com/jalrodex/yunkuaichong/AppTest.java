package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import start.Phone;
import wendu.dsbridge.DWebView;

/** The app under Robolectric against the backend replacement, driven through the Phone host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Phone phone;
    /** Each value the bridge handed to the page's callbacks. */
    protected final List<Object> pageGot = new ArrayList<>();

    @Before
    public void startPhone() throws IOException {
        // the models copy BASE_URL when they load: the backend keeps its port across restarts
        System.setProperty("ykc.baseUrl", Backend.start());
        phone = new Phone();
    }

    /** A later run: consent given before, the splash skipped, the main screen in front. */
    protected MainActivity openMain() {
        PreferencesUtil.saveBoolean(phone.app, "20220406", false);
        phone.launch();
        assertTrue(phone.waitFor(20000, () -> {
            View skip = phone.front() == null ? null : phone.front().findViewById(R.id.tv_loading_skip);
            if (skip != null && skip.isShown()) skip.performClick();
            return phone.front() instanceof MainActivity;
        }));
        return (MainActivity) phone.front();
    }

    /** The dialog's message, then its shown buttons (OK, cancel). */
    protected List<String> dialogTexts() {
        AlertDialog d = (AlertDialog) phone.dialog();
        assertNotNull("no dialog", d);
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        for (int b : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (d.getButton(b).isShown()) texts.add(d.getButton(b).getText().toString());
        }
        return texts;
    }

    /** The page's script calls the bridge; returns the synchronous answer (JSON text). */
    protected String js(String method, String argJson) {
        DWebView web = phone.web();
        web.setBridgeListener((id, value) -> pageGot.add(value));
        String answer = web.call(method, argJson);
        phone.pump();
        return answer;
    }
}
