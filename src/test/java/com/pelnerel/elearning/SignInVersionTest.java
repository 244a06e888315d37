package com.pelnerel.elearning;

import static com.pelnerel.elearning.SignInTest.click;
import static com.pelnerel.elearning.SignInTest.lastStarted;
import static com.pelnerel.elearning.SignInTest.shown;
import static com.pelnerel.elearning.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelnerel.elearning.appstepper.StepperActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.StandInServer;

/** The version check after sign-in when the server's latest version is the installed one (32). */
public class SignInVersionTest extends ServerTestBase {

    @BeforeClass
    public static void serveInstalledVersion() throws Exception {
        server.stop();
        File data = new File(System.getProperty("stubs.data", "stubs/server/data"));
        Path copy = Files.createTempDirectory("version32");
        String companies = Files.readString(new File(data, "companies.json").toPath(), StandardCharsets.UTF_8);
        Files.writeString(copy.resolve("companies.json"), companies.replace("\"latestAppVersion\": \"33\"", "\"latestAppVersion\": \"32\""));
        Files.copy(new File(data, "courses-democorp.json").toPath(), copy.resolve("courses-democorp.json"));
        server = StandInServer.start(0, copy.toFile());
        System.setProperty("elearning.host", server.url());
    }

    @Test
    public void sameVersionSignsInWithoutUpdateOffer() {
        MainActivity a = SignInTest.start();
        type(a, R.id.companyEditText, "DemoCorp");
        type(a, R.id.userIdEditText, "1001");
        click(a, R.id.loginButton);
        waitFor(() -> shown(a, R.id.passwordLayout));
        type(a, R.id.passwordEditText, "Welcome@1");
        click(a, R.id.loginButton);
        waitFor(a::isFinishing);
        assertEquals(StepperActivity.class.getName(), lastStarted(a).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }
}
