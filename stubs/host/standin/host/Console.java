// Stand-in for a person holding the phone: starts the camera stand-in and the app in the Phone, then takes typed commands.
package standin.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.camera.CameraStandIn;

/**
 * Runs inside Robolectric as a one-test class (main() starts it through JUnit). The main thread
 * keeps the phone going between commands, so the app's timers and the camera's events work while
 * the person reads or types.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    private static final String HELP = "commands: look | tap <text> | back | home | wait <seconds> | rotate"
            + " | wifi off | wifi on | ap out | ap in | call | notification <n> | swipe | locale <tag> | start <activity>"
            + " | broadcast <action> [<key>=<value> ...] | camera cry|byebye|fail|refuse <status>|stop-stream|log | quit";
    private static int logged = 0;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Console.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception e) {
                // standard input closed
            }
            lines.add("quit");
        }, "console");
        reader.setDaemon(true);
        reader.start();

        CameraStandIn camera = new CameraStandIn().start();
        Phone phone = new Phone();
        System.out.println("The camera stand-in is on; the app starts. " + HELP);
        phone.launch();
        try {
            while (!phone.isDead()) {
                String line = lines.poll(10, TimeUnit.MILLISECONDS);
                if (line == null) {
                    phone.pump();
                    continue;
                }
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                try {
                    System.out.println(execute(line, phone, camera));
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
            if (phone.isDead()) {
                System.out.println("The app has ended (its process was killed).");
            }
        } finally {
            camera.stop();
        }
    }

    private static String execute(String line, Phone phone, CameraStandIn camera) throws Exception {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "look":
                return phone.look() + "screenshot: " + phone.screenshot(new File("target/screens")).getPath();
            case "tap":
                return phone.tap(rest) ? "tapped " + rest : "nothing showing reads \"" + rest + "\"";
            case "back":
                phone.back();
                return "back";
            case "home":
                phone.home();
                return "home";
            case "wait":
                phone.run((long) (Double.parseDouble(rest) * 1000));
                return "waited " + rest + " s";
            case "rotate":
                phone.rotate();
                return "rotated";
            case "wifi":
                if (rest.equals("off")) {
                    phone.wifiOff();
                } else {
                    phone.wifiOn();
                }
                return "Wi-Fi " + rest;
            case "ap":
                phone.accessPoint(rest.equals("in"));
                return "access point " + rest;
            case "call":
                phone.call();
                return "the phone rings";
            case "notification":
                return phone.tapNotification(Integer.parseInt(rest)) ? "tapped notification " + rest : "no notification " + rest;
            case "swipe":
                phone.swipe();
                return "the app's task was swiped away";
            case "locale":
                phone.locale(rest);
                return "locale " + rest;
            case "start":
                phone.startActivity(rest);
                return "started " + rest;
            case "broadcast":
                Map<String, String> extras = new LinkedHashMap<>();
                for (int i = 2; i < words.length; i++) {
                    String[] pair = words[i].split("=", 2);
                    extras.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
                phone.broadcast(words[1], extras);
                return "sent " + words[1];
            case "camera":
                return camera(words, camera);
            default:
                return HELP;
        }
    }

    private static String camera(String[] words, CameraStandIn camera) {
        switch (words.length > 1 ? words[1] : "") {
            case "cry":
                camera.cry();
                break;
            case "byebye":
                camera.byebye();
                break;
            case "fail":
                camera.failActions();
                break;
            case "refuse":
                camera.refuseDescription(Integer.parseInt(words[2]));
                break;
            case "stop-stream":
                camera.stopStream();
                break;
            case "log":
                List<String> received = camera.received();
                StringBuilder log = new StringBuilder();
                received.subList(logged, received.size()).forEach(action -> log.append(action).append('\n'));
                logged = received.size();
                return log + "subscribers: " + camera.subscribers();
            default:
                return HELP;
        }
        return "camera " + words[1];
    }
}
