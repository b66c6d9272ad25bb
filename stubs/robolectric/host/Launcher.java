package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in cloud, then the app under Robolectric from its launcher activity
 * (the process starts with the manifest's application), printing each screen that shows and its
 * texts, then the script's commands one by one (Session lists them):
 *   mvn -q test -Dtest=Launcher -Dscript="register 13912345678 Abc123; cloud gateway 13912345678 gw1 Home;
 *       login 13912345678 Abc123; tap dialog_agree"
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Session session = Session.start(Session::inBuild, System.out);
        try {
            for (String line : System.getProperty("script", "").split(";")) {
                if (!line.trim().isEmpty()) {
                    System.out.println("> " + line.trim());
                    session.run(line);
                }
            }
        } finally {
            session.close();
        }
    }
}
