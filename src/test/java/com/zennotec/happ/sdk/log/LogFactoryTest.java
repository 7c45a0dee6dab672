/*
 * Checks how LogFactory reads assets/log4a.properties: the root level, each appender's own level,
 * per-tag levels and which appenders get loaded. withLog4a writes the given lines into a temporary
 * zip, adds the zip to a new AssetManager and wraps the application so that getAssets returns it;
 * LogFactory.getLog then builds the log from that context. Levels are checked with isLoggable, and
 * lines that were actually written are counted through ShadowLog.
 */
package com.zennotec.happ.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.zennotec.happ.sdk.log.android.AndroidLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogFactoryTest {

    /**
     * The appender's value is this class name, so the factory builds an AndroidLog for it.
     */
    private static final String ANDROID_LOG = AndroidLog.class.getName();

    /** log4a.properties sets the root level, an appender's own level and each tag's level. */
    @Test
    public void log4aPropertiesSetTheRootAppenderAndTagLevels() throws Exception {
        ILog log = LogFactory.getLog(withLog4a("log4a.rootLogger=warn,android", "log4a.appender.android=" + ANDROID_LOG,
                "log4a.logger.Chatty=error", "log4a.logger.Detail=debug"));
        assertTrue(log instanceof AndroidLog);
        // Tag "Any" has no level of its own, so the root warn applies and INFO is refused.
        assertFalse(log.isLoggable("Any", LogLevel.INFO));
        assertTrue(log.isLoggable("Any", LogLevel.WARN));
        // Chatty's own error level applies to it, so WARN is refused for Chatty.
        assertFalse(log.isLoggable("Chatty", LogLevel.WARN));
        assertTrue(log.isLoggable("Chatty", LogLevel.ERROR));
        // A tag's own level can go below the root's, so DEBUG passes for Detail.
        assertTrue(log.isLoggable("Detail", LogLevel.DEBUG));

        ILog own = LogFactory.getLog(withLog4a("log4a.rootLogger=warn,android", "log4a.appender.android=" + ANDROID_LOG,
                "log4a.appender.android.level=debug", "log4a.appender.android.tracable=false"));
        // With the appender's level at debug, DEBUG passes even though the root is warn.
        assertTrue(own.isLoggable("Any", LogLevel.DEBUG));
    }

    /**
     * Each appender named in rootLogger gets a message by its own level; one not named there is
     * left out.
     */
    @Test
    public void eachAppenderNamedInTheRootLoggerWritesByItsOwnLevel() throws Exception {
        ILog log = LogFactory.getLog(withLog4a("log4a.rootLogger=info,all,errors", "log4a.appender.all=" + ANDROID_LOG,
                "log4a.appender.all.level=debug", "log4a.appender.errors=" + ANDROID_LOG, "log4a.appender.errors.level=error",
                "log4a.appender.unnamed=" + ANDROID_LOG));
        log.d("Group", "debug line");
        log.e("Group", "error line");
        // Three lines: "all" writes both the debug and the error line, "errors" writes only the
        // error line, and "unnamed" writes nothing because it is missing from rootLogger.
        assertEquals(3, ShadowLog.getLogsForTag("Group").size());
        // Only the "all" appender lets the debug line through.
        assertEquals(1, ShadowLog.getLogsForTag("Group").stream().filter(item -> item.msg.equals("debug line")).count());
    }

    /** An appender named after a comma and a space ("debug, android") is loaded at that level. */
    @Test
    public void anAppenderNamedAfterACommaAndASpaceIsLoaded() throws Exception {
        // The space after the comma must not stop "android" from matching the appender key.
        ILog log = LogFactory.getLog(withLog4a("log4a.rootLogger=debug, android", "log4a.appender.android=" + ANDROID_LOG));
        assertTrue(log.isLoggable("Any", LogLevel.DEBUG));
    }

    /** A log given no tag levels (init with a null map) takes its default level for every tag. */
    @Test
    public void aLogGivenNoTagLevelsTakesItsDefaultLevel() {
        AndroidLog log = new AndroidLog();
        log.init(null, null);
        assertTrue(log.isLoggable("Any", LogLevel.INFO));
        // The default level lets INFO through but not DEBUG.
        assertFalse(log.isLoggable("Any", LogLevel.DEBUG));
    }

    /** A context whose assets hold a log4a.properties of these lines. */
    private static Context withLog4a(String... lines) throws Exception {
        File apk = File.createTempFile("log4a", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry sits under assets/ in the zip, which is where the AssetManager looks for
            // asset files.
            zip.putNextEntry(new ZipEntry("assets/" + LogConfigConsts.LOG_FILE));
            zip.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        // AssetManager's no-argument constructor is not in the public SDK, so it is reached by
        // reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        // addAssetPath is a hidden method, so it is called by reflection, with the zip's path as
        // the asset source.
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        // Only getAssets is overridden; every other call goes to the application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
