package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertEquals;

import com.jalrodex.yunkuaichong.common.YkcApp;

import org.junit.Test;

import backend.Backend;

/** Settings from the page: a server url for the page (reloads it), or the web package's source. */
public class SettingsTest extends AppTest {
    @Test
    public void serverUrlAndWebPackageSourceReloadThePage() {
        openMain();
        String packaged = "file:" + YkcApp.getInstance().getH5Url() + "/VUE-APP/index.html";
        String dev = Backend.baseUrl() + "/dev/index.html";
        js("loadLocalUrl", "\"" + dev + "\"");
        assertEquals(dev, phone.web().getUrl());

        // not the local package but this address, once no server url is set
        String remote = Backend.baseUrl() + "/remote/index.html";
        js("loadH5Local", "\"" + remote + "\"");
        assertEquals(dev, phone.web().getUrl());
        js("loadLocalUrl", "\"\"");
        assertEquals(remote, phone.web().getUrl());

        js("loadH5Local", "\"1\"");
        js("loadLocalUrl", "\"1\"");
        assertEquals(packaged, phone.web().getUrl());
    }
}
