// Stand-in host console, shared by the Fabric and Paper stand-ins: reads console lines (shared/hosts.md) one at a time.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class HostConsole {
    protected final PrintStream out;

    protected HostConsole(PrintStream out) {
        this.out = out;
    }

    /** Runs every line up to "stop" or the end of input, then stops the server. */
    public void run(BufferedReader in) throws IOException {
        // The loop handles stop itself rather than running it as a command, while on a real server
        // stop is a command that saves the worlds and disconnects players.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) exec(line);
        stop();
    }

    public void exec(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "as" -> command(words[1], line.trim().split(" ", 3)[2]);
                case "tab" -> {
                    boolean named = !words[1].startsWith("/");
                    String typed = line.stripLeading().split(" ", named ? 3 : 2)[named ? 2 : 1];
                    out.println((named ? words[1] : "console") + "> tab: " + String.join(", ", complete(named ? words[1] : null, typed)));
                }
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "quit" -> quit(words[1]);
                case "move" -> move(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), words.length > 5 ? words[5] : "overworld");
                case "wear" -> wear(words[1], Arrays.copyOfRange(words, 2, 6));
                case "look" -> look(words[1]);
                case "die" -> die(words[1]);
                case "tick" -> {
                    // Time passes only here, N ticks per line, while a real server ticks on its
                    // own about twenty times a second.
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
                }
                case "click" -> click(words[1], Integer.parseInt(words[2]));
                case "close" -> close(words[1]);
                default -> {
                    // A word without a leading slash is a usage error here, while a real server
                    // console also runs commands typed without the slash.
                    if (!words[0].startsWith("/")) throw new IllegalArgumentException(words[0]);
                    command(null, line.trim());
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            usage();
        }
    }

    protected void usage() {
        out.println("usage: /CMD | as NAME /CMD | tab [NAME] /CMD | join NAME [op] | quit NAME | move NAME X Y Z [overworld|nether|end]"
                + " | wear NAME HEAD CHEST LEGS FEET (- for none) | look NAME | die NAME | tick N | click NAME SLOT | close NAME | stop");
    }

    /** What look prints: the player's active effects and its armour from head to feet. */
    protected void show(String name, Collection<String> effects, List<String> armour) {
        out.println(name + ": effects " + (effects.isEmpty() ? "none" : String.join(", ", effects)) + " | wears " + String.join(" ", armour));
    }

    /** The console (name null) or that online player runs the command line. */
    protected abstract void command(String name, String commandLine);

    protected abstract List<String> complete(String name, String typed);

    protected abstract void join(String name, boolean op);

    protected abstract void quit(String name);

    protected abstract void move(String name, double x, double y, double z, String world);

    /** Items for head, chest, legs and feet; "-" is none. */
    protected abstract void wear(String name, String[] items);

    protected abstract void look(String name);

    protected abstract void die(String name);

    protected abstract void tick();

    protected abstract void click(String name, int slot);

    protected abstract void close(String name);

    protected abstract void stop();
}
