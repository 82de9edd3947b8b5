package com.g1.component.datasight.matcher;

import com.g1.component.datasight.matcher.interflow.InterflowMatchObserver;
import com.g1.dcg.stage.ResourceBundle;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stores the raw settings XML as UTF-8 in the analysis bundle when the match starts. With no
 * bundle it writes nothing; write failures are only logged.
 */
public class MatchSettingsObserver implements InterflowMatchObserver {
    private static final Log log = LogFactory.getLog(MatchSettingsObserver.class);

    private final ResourceBundle bundle;
    private final String settingsXml;

    public MatchSettingsObserver(ResourceBundle bundle, String settingsXml) {
        this.bundle = bundle;
        this.settingsXml = settingsXml;
    }

    public void transMatchStarted() {
        if (bundle == null) {
            return;
        }
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(bundle.createOutputStream("SettingXML"), "UTF-8"))) {
            writer.println(settingsXml);
        } catch (IOException e) {
            log.error("Couldn't write to SettingXML file.");
        }
    }
}
