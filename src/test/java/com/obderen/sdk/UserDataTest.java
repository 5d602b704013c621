/*
 * Checks UserData in two ways. It checks which values reach StandInServer's /v2/user/data path
 * along with the package name, and that an empty UserData sends no request. It also checks the
 * rules each field applies on setValue: zip code digit forms, keyword cleanup and length limit,
 * and a children count against true or false.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obderen.stubs.StandInServer;

import org.junit.Test;

import java.util.Map;

public class UserDataTest extends StandInSupport {

    @Test
    public void userDataIsSentWithDeviceParameters() throws Exception {
        UserData userData = new UserData();
        userData.getZipCode().setValue("12345-6789");
        userData.getKeywords().setValue("games;puzzles");
        // An age set as unknown must be sent as the literal "unknown".
        userData.getAge().setUnknownValue();

        obderen.sendUserData(host, userData);
        waitFor(() -> !StandInServer.received("/v2/user/data").isEmpty());
        Map<String, String> sent = StandInServer.received("/v2/user/data").get(0).params;
        assertEquals("12345-6789", sent.get("zipCode"));
        assertEquals("games;puzzles", sent.get("keywords"));
        assertEquals("unknown", sent.get("age"));
        assertEquals(app.getPackageName(), sent.get("packageName"));
    }

    @Test
    public void emptyUserDataSendsNothing() throws Exception {
        obderen.sendUserData(host, new UserData());
        // With nothing to wait for, the looper is idled for 20 rounds of 25 ms (about 500 ms),
        // giving any stray request time to arrive before the log is checked.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StandInServer.received().isEmpty());
    }

    @Test
    public void zipCodeKeepsOnlyFiveOrNineDigits() {
        UserData.ZipCode zip = new UserData().getZipCode();
        // Nine digits without a dash are kept as given. "1234" (four digits) and "12345-678" (five
        // plus three digits) are invalid.
        zip.setValue("123456789");
        assertEquals("123456789", zip.getValue());
        zip.setValue("1234");
        assertFalse(zip.isValidValue());
        zip.setValue("12345-678");
        assertFalse(zip.isValidValue());
    }

    @Test
    public void keywordsDropDuplicatesBlanksAndWhatPassesTheLimit() {
        UserData.Keywords keywords = new UserData().getKeywords();
        keywords.setValue("a;b;a; ;;c");
        assertEquals("a;b;c", keywords.getValue());

        String sixty = new String(new char[60]).replace('\0', 'x');
        String fifty = new String(new char[50]).replace('\0', 'y');
        // Joined, the keywords are 60 + 1 + 50 + 1 + 1 = 113 characters, and only the 60-character
        // one is kept. So the limit lies from 60 up to below 111, and the one-letter z after the
        // 50-character keyword is dropped as well.
        keywords.setValue(sixty + ";" + fifty + ";z");
        assertEquals(sixty, keywords.getValue());

        // Blanks alone leave no keyword, so the value is invalid.
        keywords.setValue(" ; ");
        assertFalse(keywords.isValidValue());
    }

    @Test
    public void childrenCountTakesPrecedenceUntilFalseClearsIt() {
        UserData userData = new UserData();
        // A count of 0 is sent as "0", not as false. setValue(false) replaces a count, and a later
        // setValue(true) gives "true" rather than the earlier 3.
        userData.getChildren().setNumberOfChildren(0);
        assertEquals("0", userData.getPropertyMap().get("children"));
        userData.getChildren().setNumberOfChildren(3);
        assertEquals("3", userData.getPropertyMap().get("children"));
        userData.getChildren().setValue(false);
        assertEquals("false", userData.getPropertyMap().get("children"));
        userData.getChildren().setValue(true);
        assertEquals("true", userData.getPropertyMap().get("children"));
    }
}
